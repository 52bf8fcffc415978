package com.belrivik.uptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.belrivik.uptv.activity.LoginActivity;
import com.belrivik.uptv.activity.RegisterActivity;
import com.belrivik.uptvlib.Wait;
import com.google.android.tv.remote.TosActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** The app walked as its user walks it: screens are built from the intents the app starts, after the server's answers. */
public final class Steps {
    private Steps() {
    }

    /**
     * The launcher, as the start command builds it. A phone starts with FileProvider's roots unread: the support
     * library keeps them statically, so one test's storage folder is not handed on to the next.
     */
    public static LoginActivity start() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.belrivik.uptv");
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /** The app's launcher entries, as the phone's launcher lists them: the package's MAIN / LAUNCHER activities. */
    public static List<ResolveInfo> launcherEntries() {
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcherIntent(), 0);
    }

    /**
     * A launcher entry started as the phone's launcher starts it. As on a phone, one that finishes in onCreate is
     * destroyed without being started or shown.
     */
    public static <T extends Activity> ActivityController<T> launched(Class<T> type) {
        for (ResolveInfo entry : launcherEntries()) {
            if (entry.activityInfo.name.equals(type.getName())) {
                Intent main = launcherIntent().setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                ActivityController<T> screen = Robolectric.buildActivity(type, main).create();
                return screen.get().isFinishing() ? screen.destroy()
                        : screen.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
        }
        throw new AssertionError(type.getName() + " is no launcher entry");
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The screen the app starts next (waiting for the server's answers first), built and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        return built(type).get();
    }

    /** The screen the app starts next, built and shown, with its controller (to pause and resume it). */
    public static <T extends Activity> ActivityController<T> built(Class<T> type) {
        Intent intent = Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The steps run while the queries' answers are held, as on a slow network; then the answers come. */
    public static void answersHeldDuring(Runnable steps) {
        PausedExecutorService server = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(server);
        steps.run();
        server.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    public static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    public static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    public static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
    }

    /** The runtime permissions HomeActivity asks for, given as the user would. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A camera app on the phone, so the pictures' chooser offers it beside the gallery. */
    public static void cameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** From the login screen: register Léa Martin under this email; the terms screen comes next. */
    public static TosActivity register(LoginActivity login, String email, String password) {
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.loginname, "Martin");
        type(register, R.id.loginfirstname, "Léa");
        type(register, R.id.loginEmail, email);
        type(register, R.id.loginPassword, password);
        type(register, R.id.loginPasswordCheck, password);
        type(register, R.id.loginTelephone, "0612345678");
        type(register, R.id.loginDtAnniversaire, "01/02/1990");
        register.findViewById(R.id.btnRegister).performClick();
        return next(TosActivity.class);
    }

    /** From the login screen: log in with this email and password; the terms screen comes next. */
    public static TosActivity logIn(LoginActivity login, String email, String password) {
        type(login, R.id.loginEmail, email);
        type(login, R.id.loginPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(TosActivity.class);
    }

    /** A new user registered from a fresh start, terms accepted: home is the next screen, not built yet. */
    public static void registered() {
        grantPermissions();
        TosActivity terms = register(start(), newEmail(), "s3cret");
        terms.findViewById(R.id.tos_accept).performClick();
    }
}
