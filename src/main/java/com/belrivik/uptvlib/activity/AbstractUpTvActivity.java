/*
 * Base activity for the app's screens: it sets the layout a subclass names, tells a first run or
 * the first run after an update apart from a normal start using a version code kept in shared
 * preferences, and gives access to the local content store. The same two UpTvProviderUtils handles
 * back getLocalUser and subclasses. It also has helpers to size the window as a popup, show and
 * hide a spinner dialog and a loading view, check an e-mail format and close the task.
 */
package com.belrivik.uptvlib.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrivik.uptvlib.R;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.content.User;

public abstract class AbstractUpTvActivity extends AppCompatActivity {
    /**
     * Static, so every subclass instance shares it; it holds the result of the last
     * checkAppStart(Context) call.
     */
    private static AppStart appStart;
    ProgressDialog progressDialog;
    private UpTvProviderUtils connexionDBlocal;
    /**
     * Not assigned here; a subclass must set it, and animeLoading does nothing while it is null.
     */
    public RelativeLayout animLoadingIcone;
    private static final String LAST_APP_VERSION = "last_app_version";

    public static final int LOGGIN_REQUEST = 1001;

    /**
     * Set in onCreate from the application context; it is a separate instance from
     * connexionDBlocal, which getConnexionDBlocal builds lazily from the activity.
     */
    public UpTvProviderUtils mUpTvProviderUtils;

    /**
     * Enum qui donne les valeurs possible du statut du demarrage de l'application
     */
    public enum AppStart {
        FIRST_TIME, FIRST_TIME_VERSION, NORMAL
    }

    /**
     * Fonction qui gère le statu du demarrage de l'application
     *
     * @param context
     */
    public AppStart checkAppStart(Context context) {
        // The stored code is -1 until a version has been written, which is what marks the very
        // first launch.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Den der App gespeicherte Versionsnummer / Von der App zum ersten mal
        // gestartet : -1
        int lastVersionCode = sharedPreferences.getInt(LAST_APP_VERSION, -1);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int currentVersionCode = packageInfo.versionCode;
            // The comparison runs before the current code is written back, so it sees the code
            // saved on the previous call; any later call in the same installation returns NORMAL,
            // so only the first call after an install or update reports it.
            appStart = checkAppStart(currentVersionCode, lastVersionCode);
            // Die aktuelle Versionsnummer in die SharedPreferences schreiben
            editor.putInt(LAST_APP_VERSION, currentVersionCode);
            editor.apply();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("checkAppStart", "Unable to determine current app version from pacakge manager. Defenisvely assuming normal app start.");
        }
        return appStart;
    }

    /**
     * Example: stored 3 and installed 4 gives FIRST_TIME_VERSION, stored 4 and installed 4 gives
     * NORMAL, and a downgrade (stored 5, installed 4) is also treated as NORMAL.
     */
    public AppStart checkAppStart(int currentVersionCode, int lastVersionCode) {
        if (lastVersionCode == -1) {
            // Zum ersten mal gestartet
            return AppStart.FIRST_TIME;
        } else if (lastVersionCode < currentVersionCode) {
            // Der Benutzer hat ein Update der App installiert und sie zum
            // ersten mal gestartet
            return AppStart.FIRST_TIME_VERSION;
        } else if (lastVersionCode > currentVersionCode) {
            // Rarely happens, but ….
            Log.w("CheckAppStart", "Current version code (" + currentVersionCode + ") is less then the one recognized on last startup (" + lastVersionCode + "). Defenisvely assuming normal app start.");
            return AppStart.NORMAL;
        } else {
            return AppStart.NORMAL;
        }
    }


    /**
     * methode pour initialiser les composants de l'activite
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class calls setContentView itself, so a subclass only supplies getLayoutResId
        // and can look up its views right after super.onCreate.
        setContentView(getLayoutResId());

        try {
            int apiVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failure is only printed, leaving mUpTvProviderUtils null, so subclasses that use
            // it must allow for that.
            mUpTvProviderUtils = UpTvProviderUtils.Factory.get(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * methode pour acceder au layout(dans layolt.xml) defini pour l'activite
     *
     * @return id du layout
     */
    protected abstract int getLayoutResId();

    /**
     * animer une composant
     *
     * @param animer
     */
    public void animeLoading(boolean animer) {
        if (animLoadingIcone == null) return;
        if (animer) {
            animLoadingIcone.setVisibility(View.VISIBLE);
        } else {
            animLoadingIcone.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                super.attachBaseContext(newBase);
            } else {
                super.attachBaseContext(newBase);
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.attachBaseContext(newBase);
        }
    }

    public User getLocalUser() {
        return getConnexionDBlocal().getUser();
    }

    /**
     * Created on first use and then reused for the life of this activity.
     */
    public UpTvProviderUtils getConnexionDBlocal() {
        if (connexionDBlocal == null)
            connexionDBlocal = UpTvProviderUtils.Factory.get(this);
        return connexionDBlocal;
    }

    /**
     * Each ratio scales its own axis: a 1080x1920 screen with 0.8 and 0.5 gives an 864x960 window.
     */
    public void setActivityAsPopup(double ratioW, double ratioH) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        getWindow().setLayout((int) (width * ratioW), (int) (height * ratioH));
    }

    /**
     * Height is fixed at 70% of the screen and width follows from ratio as height/width: on a
     * 1920-high screen, ratio 1.5 gives 896x1344.
     */
    public void setActivityAsPopup(double ratio) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        getWindow().setLayout((int) (height * 0.7 / ratio), (int) (height * 0.7));
    }

    /**
     * The whole sequence must match the platform's e-mail pattern; a partial match returns false.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * Every call builds a new dialog and overwrites progressDialog, so the user can also dismiss
     * it by tapping outside or pressing back.
     */
    public void startProcessDialog(String msg) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgressStyle(R.style.ProgressBar);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only the dialog from the latest startProcessDialog call.
     */
    public void stopProcessDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * From API 16, finishAffinity also closes the activities below this one in the task that share
     * its affinity; older versions close only this one.
     */
    public void finishActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            finishAffinity();
        else
            finish();
    }
}
