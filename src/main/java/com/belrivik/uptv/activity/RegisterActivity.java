/*
 * Collects registration fields, checks them locally, registers the account with the server and
 * then stores the created user locally before opening TosActivity. The register button runs
 * checkSaisie, shows the loading panel and starts QueryRegisterUser; onRegisterFinish takes the
 * returned userId and starts QueryGetUser; onGetUserFinish maps the returned JSON user, replaces
 * the stored users with it using the email and password still in the form, starts TosActivity and
 * closes this activity. A date picker fills the birthday field as dd/MM/yyyy, and the telephone
 * field is prefilled through DUtils. The "later" link closes the screen without registering.
 */
package com.belrivik.uptv.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.query.QueryGetUser;
import com.belrivik.uptvlib.bdd.web.query.QueryRegisterUser;
import com.belrivik.uptvlib.bdd.web.query.onLogin;
import com.belrivik.uptvlib.bdd.web.query.onRegister;
import com.belrivik.uptvlib.util.DUtils;
import com.google.android.tv.remote.TosActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AbstractUpTvActivity implements onRegister, onLogin {

    //EditText
    EditText inputName;
    EditText inputFirstName;
    EditText inputEmail;
    EditText inputPassword;
    EditText inputPasswordCheck;
    EditText inputTelephone;
    EditText inputDtAnniversaire;

    //error
    boolean errorTelephone = false;
    boolean errorFullFirstName = false;
    boolean errorEmail = false;
    boolean errorPassword = false;

    //Button
    Button btnRegister;
    TextView btnLater;
    TextView logincharte;

    private static String KEY_SUCCESS = "success";


    // LinearLayout
    LinearLayout layoutName;
    LinearLayout layoutEmail;
    LinearLayout layoutPassword;
    RelativeLayout animLoadingIcone;

    /**
     * Has the same name as the provider field the other activities use without declaring it, so
     * inside this class every use refers to this private one, which onCreate assigns.
     */
    private UpTvProviderUtils mUpTvProviderUtils;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mUpTvProviderUtils = UpTvProviderUtils.Factory.get(getApplicationContext());

        animLoadingIcone = findViewById(R.id.loadingPanel);
        animeLoading(false);
        inputFirstName = findViewById(R.id.loginfirstname);
        inputName = findViewById(R.id.loginname);
        inputEmail = findViewById(R.id.loginEmail);
        inputPassword = findViewById(R.id.loginPassword);
        inputPasswordCheck = findViewById(R.id.loginPasswordCheck);
        inputTelephone = findViewById(R.id.loginTelephone);
        inputDtAnniversaire = findViewById(R.id.loginDtAnniversaire);
        // Shared by the picker listener and the click handler: it starts at the current date and
        // keeps the last picked date, so the dialog reopens on it.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored as
                // given; the formatter then writes the month one-based and two digits wide.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
                inputDtAnniversaire.setText(sdf.format(myCalendar.getTime()));
            }

        };

        inputDtAnniversaire.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(RegisterActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //layout
        layoutName = findViewById(R.id.loginLayoutName);
        layoutEmail = findViewById(R.id.loginLayoutEmail);
        layoutPassword = findViewById(R.id.loginLayoutPassword);

        // Overwrites the value assigned above, now from the activity instead of the application
        // context; this is the instance onGetUserFinish later uses.
        mUpTvProviderUtils = UpTvProviderUtils.Factory.get(this);

        inputTelephone.setText(DUtils.getMy10DigitPhoneNumber(getApplicationContext()));
        inputName.requestFocus();

        // Buttons
        btnRegister = findViewById(R.id.btnRegister);
        btnLater = findViewById(R.id.btnLater);
        logincharte = findViewById(R.id.logincharte);

        // Must run after logincharte is looked up just above, since it writes into that view.
        setLoginCharteLogin();

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkSaisie checks names, email and passwords only; the telephone and birthday
                // fields are sent exactly as typed.
                if (checkSaisie()) {
                    animeLoading(true);
                    QueryRegisterUser query = new QueryRegisterUser(RegisterActivity.this,
                            RegisterActivity.this);
                    // Arguments go in this order: last name from inputName, first name, email,
                    // password, telephone, birthday.
                    query.execute(inputName.getText().toString(), inputFirstName.getText().toString(),
                            inputEmail.getText().toString(), inputPassword.getText().toString(),
                            inputTelephone.getText().toString(),
                            inputDtAnniversaire.getText().toString());
                }
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without sending anything.
                finish();
            }
        });
    }


    private void setLoginCharteLogin() {
        // Builds the notice text from two resource strings, the first colored gray and the second
        // blue; each span covers its whole string and is exclusive at both ends, so appending the
        // second string does not extend the gray color.
        Spannable word = new SpannableString(getResources().getString(R.string.activity_login_chart1));

        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_uptv_gray)), 0
                , word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        logincharte.setText(word);
        Spannable wordTwo = new SpannableString(getResources().getString(R.string.activity_login_chart2));
        wordTwo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.background_uptv_blue)), 0
                , wordTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logincharte.append(wordTwo);
    }

    /*
     Check if the email is really valid or not.
  */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /*
              Check if the phone number is really valid or not.
           */
    boolean isTelephoneValid(String phoneNumber) {
        return DUtils.isValidPhoneNumber(phoneNumber);
    }

    /*
     *   Animation qui préparent les elements quand on travaillé
     * */
    @Override
    public void animeLoading(boolean showAnimation) {
        // Returns without doing anything if called before onCreate has looked up the loading panel
        // view.
        if (animLoadingIcone == null) {
            return;
        }
        if (showAnimation) {
            animLoadingIcone.setVisibility(View.VISIBLE);
        } else {
            animLoadingIcone.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a specific toast, focuses the
     * faulty field and returns false. For example, with the name filled and the first name empty,
     * the wrong_fullfirstname message is shown and the first name field gets focus.
     */
    private boolean checkSaisie() {

        String fullname = inputName.getText().toString();
        String fullfirstname = inputFirstName.getText().toString();
        String email = inputEmail.getText().toString();
        String password = inputPassword.getText().toString();
        String passwordcheck = inputPasswordCheck.getText().toString();
        String telephone = inputTelephone.getText().toString();
        String datenaissance = inputDtAnniversaire.getText().toString();
        // Generic message, shown only if an exception is thrown before any specific message has
        // replaced it.
        String messageError = getString(R.string.activity_login_wrong_value);
        try {
            if (fullname.length() == 0) {
                messageError = getString(R.string.activity_login_wrong_fullname);
                Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_SHORT).show();
                inputName.requestFocus();
                return false;
            }
            if (fullfirstname.length() == 0) {
                messageError = getString(R.string.activity_login_wrong_fullfirstname);
                Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_SHORT).show();
                inputFirstName.requestFocus();
                return false;
            }

            if (!isEmailValid(email) || email.length() == 0) {
                messageError = getString(R.string.activity_login_wrong_email);
                Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_SHORT).show();
                inputEmail.requestFocus();
                return false;
            }


            if (password.length() == 0) {
                messageError = getString(R.string.activity_login_wrong_password);
                Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_SHORT).show();
                inputPassword.requestFocus();
                return false;
            }
            if (passwordcheck.length() == 0) {
                messageError = getString(R.string.activity_login_wrong_passwordcheck);
                Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_SHORT).show();
                inputPasswordCheck.requestFocus();
                return false;
            }
            // An exact, case-sensitive comparison; it runs only once both fields are known to be
            // non-empty.
            if (!passwordcheck.equals(password)) {
                messageError = getString(R.string.activity_login_wrong_passwordequal);
                Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_SHORT).show();
                inputPasswordCheck.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /*
         * Réponse à l'enregistrement : récupère l'utilisateur créé
         * */
    @Override
    public void onRegisterFinish(UptvBddInfo result) {


        // The panel is hidden as soon as the register reply arrives and is not shown again while
        // QueryGetUser runs; a null result shows nothing to the user.
        animeLoading(false);
        if (result != null) {
            try {
                if (result.isSuccess()) {
                    //is in database
                    String userId = result.getValue("userId");
                    QueryGetUser q = new QueryGetUser(this, this);
                    q.execute(userId);

                } else {
                    // Error in login
                    String error = result.getMessage();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                animeLoading(false);
                Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoginFinish(UptvBddInfo result) {

    }

    /*
        interface sur la bdd quand l'utilisateur est connecté avec succés
    */
    @Override
    public void onGetUserFinish(UptvBddInfo result) {
        animeLoading(false);
        if (result != null) {

            try {
                if (result.isSuccess()) {
                    //is in database
                    JSONObject user = result.getJSONArray("user").getJSONObject(0);
                    JSONObject name = user.getJSONObject("name");
                    String id = user.getString("_id");
                    String email = "";
                    String phonenumber = "";
                    String birthday = "";
                    String picturepath = "";
                    String firstname = "";
                    String lastname = "";
                    String password = "";
                    if (user.has("phoneNumber"))
                        phonenumber = user.getString("phoneNumber");
                    if (user.has("birthday"))
                        birthday = user.getString("birthday");
                    if (user.has("picturePath"))
                        picturepath = user.getString("picturePath");
                    if (name.has("firstname"))
                        firstname = name.getString("firstname");
                    if (name.has("lastname"))
                        lastname = name.getString("lastname");
                    // Update user state in provider
                    email = inputEmail.getText().toString();
                    password = inputPassword.getText().toString();
                    // Stored users are cleared before the insert, so the provider is left holding
                    // the newly registered user.
                    mUpTvProviderUtils.clearUsers(this);
                    mUpTvProviderUtils.insertUser(lastname, firstname, email,
                            password, id, birthday, picturepath);

                    Intent myIntent = new Intent(this, TosActivity.class);
                    startActivity(myIntent);
                    // From API 16, finishAffinity also finishes the activities below this one in
                    // the task, so going back from TosActivity does not return to registration;
                    // older versions only finish this screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        finish();
                    }

                } else {
                    // Error in login
                    String error = result.getMessage();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                animeLoading(false);
                Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
            }
        }
    }


}
