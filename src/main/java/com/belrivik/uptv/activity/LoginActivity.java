/*
 * Login form that checks the email, sends the credentials with QueryLoginUser, then fetches the
 * profile with QueryGetUser using the userId from the login answer. onGetUserFinish stores that
 * profile locally together with the typed email and password, opens TosActivity and closes this
 * screen. The loading panel is shown while the login request runs and hidden at the start of each
 * callback. The register button swaps this screen for RegisterActivity, and the forgot-password
 * button has no action.
 */
package com.belrivik.uptv.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.query.QueryGetUser;
import com.belrivik.uptvlib.bdd.web.query.QueryLoginUser;
import com.belrivik.uptvlib.bdd.web.query.onLogin;
import com.google.android.tv.remote.TosActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ce composant correspond a la partie de login du client.
 */

public class LoginActivity extends AbstractUpTvActivity implements
        onLogin
{

    // UI references.

    EditText inputEmail;
    EditText inputPassword;
    Button btnLogin;
    Button btnRegister;
    Button btnforgetpwd;
    LinearLayout layoutEmail;
    LinearLayout layoutPassword;
    boolean errorEmail = false;
    boolean errorPassword = false;
    public static final String PARAM_LOGIN_MODE = "mode";
    RelativeLayout animLoadingIcone;

    private boolean bModeLoginOnly = false;

    private String old_unique_id = "";

    /**
     * la fonction permet de lancer le programme correspond a la vue.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animLoadingIcone = findViewById(R.id.loadingPanel);

        // The panel starts hidden and only appears once a login request is sent.
        animeLoading(false);

        // Set up the login form.
        inputEmail = findViewById(R.id.loginEmail);
        inputPassword = findViewById(R.id.loginPassword);

        layoutEmail = findViewById(R.id.loginLayoutEmail);
        layoutPassword = findViewById(R.id.loginLayoutPassword);

        // Assigned here because onGetUserFinish uses it to store the user.
        mUpTvProviderUtils = UpTvProviderUtils.Factory.get(this);

        // Buttons
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        btnforgetpwd = findViewById(R.id.btnforgetpwd);

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only the email is checked before sending; the password goes as typed.
                if (checkSaisie()) {

                    animeLoading(true);

                    QueryLoginUser loginQuery = new QueryLoginUser(LoginActivity.this, LoginActivity.this);
                    // Arguments go as email, then password.
                    loginQuery.execute(inputEmail.getText().toString(), inputPassword.getText().toString());
                }

            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent appLoginIntent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(appLoginIntent);
                // Finishing means back from the registration screen does not return here.
                finish();

            }
        });
        btnforgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * la fonction anime un gif par dessus l'interface.
     * @param showAnimation la la valeur du boléen qui permet d'animer le gif .
     */
    @Override
    public void animeLoading(boolean showAnimation) {

        // Returns quietly while the panel has not yet been found.
        if (animLoadingIcone == null) return;

        if (showAnimation) {
            animLoadingIcone.setVisibility(View.VISIBLE);
        } else {
            animLoadingIcone.setVisibility(View.GONE);
        }
    }


    /**
     * la fonction s'assure de la saisie utilisateur avant de lancer le client sur l'application.
     * @return retourne vrai ou faux selon la saisie du champ utilisateur.
     */
    private boolean checkSaisie() {

        String mail = inputEmail.getText().toString();
        String password = inputPassword.getText().toString();

        String msg = getString(R.string.activity_login_wrong_value);

        try {

            // An empty or badly formed address shows the email error, focuses the field and blocks
            // the request.
            if (!isEmailValid(mail) || mail.length() == 0) {
                msg = getString(R.string.activity_login_wrong_email);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                inputEmail.requestFocus();

                return false;
            }

        } catch (Exception ex) {
            // Any exception during the check shows the generic wrong-value message and blocks the
            // request.
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * la fonction recupere l'identifiant de l'utilisateur connecte et demande ses informations.
     */
    @Override
    public void onLoginFinish(UptvBddInfo requeteResultat) {
        // The panel is hidden here, so the follow-up profile query runs without it.
        animeLoading(false);
        if (requeteResultat != null) {
            try {

                if (requeteResultat.isSuccess()) {

                    // The userId from the login answer is the only argument of the profile query.
                    String strUserId = requeteResultat.getValue("userId");

                    QueryGetUser userQuery = new QueryGetUser(this, LoginActivity.this);
                    userQuery.execute(strUserId);

                } else {
                    String serveurMessage = requeteResultat.getMessage();
                    Toast.makeText(getApplicationContext(), serveurMessage, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                animeLoading(false);
                Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * la fonction enregistre localement l'utilisateur recupere du serveur puis ouvre l'ecran suivant.
     */
    @Override
    public void onGetUserFinish(UptvBddInfo requeteResultat) {

        animeLoading(false);
        if (requeteResultat != null) {
            try {

                if (requeteResultat.isSuccess()) {
                    // Reads the first element of the "user" array; "name" and "_id" are required,
                    // while phone, birthday, picture and both name parts fall back to empty
                    // strings, and a missing required field ends in the generic failure toast.
                    JSONObject userAll = requeteResultat.getJSONArray("user").getJSONObject(0);
                    JSONObject name = userAll.getJSONObject("name");
                    String id = userAll.getString("_id");
                    String phonenumber = "";
                    if (userAll.has("phoneNumber")) {
                        phonenumber = userAll.getString("phoneNumber");
                    }
                    String birthday = "";
                    if (userAll.has("birthday")) {
                        birthday = userAll.getString("birthday");
                    }
                    String picturePath = "";
                    if (userAll.has("picturePath")) {
                        picturePath = userAll.getString("picturePath");
                    }

                    String firstName = "";
                    String lastname = "";
                    if (name.has("firstname")) {
                        firstName = name.getString("firstname");
                    }
                    if (name.has("lastname")) {
                        lastname = name.getString("lastname");
                    }

                    String email = inputEmail.getText().toString();
                    String password = inputPassword.getText().toString();

                    // clearUsers runs before insertUser; the stored email and password are the
                    // typed ones, not values from the server.
                    mUpTvProviderUtils.clearUsers(this);
                    mUpTvProviderUtils.insertUser(lastname, firstName, email, password, id, birthday, picturePath);

                    Intent intent = new Intent(this, TosActivity.class);
                    startActivity(intent);

                    // finishAffinity needs Jelly Bean; it also closes the activities below this
                    // one in the task, while older devices only finish this one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        finish();
                    }

                } else {
                    String serveurMessage = requeteResultat.getMessage();
                    Toast.makeText(getApplicationContext(), serveurMessage, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                animeLoading(false);
                Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();

            }
        }

    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

}
