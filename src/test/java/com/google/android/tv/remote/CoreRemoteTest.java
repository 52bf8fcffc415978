package com.google.android.tv.remote;

import static com.google.android.tv.remote.Platform.press;
import static com.google.android.tv.remote.Platform.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.fragment.RemoteInputFragment;
import com.belrivik.uptvlib.Wait;
import com.google.android.tv.support.remote.core.StandInTv;
import com.google.android.tv.support.remote.widget.DeviceListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** Jobs 30, 31 and 32 in the stand-alone CoreRemoteActivity: its drawer, About and licences, bug reports. */
@RunWith(RobolectricTestRunner.class)
public class CoreRemoteTest {

    private Platform platform;
    private StandInTv tv;
    private CoreRemoteActivity core;

    @Before
    public void setUp() {
        platform = new Platform();
        tv = StandInTv.get("Salon TV");
        core = platform.core();
    }

    private void connect() {
        tv.setPaired(true);
        platform.pick(core, "Salon TV");
        platform.settle();
        assertTrue(shown(core) instanceof RemoteInputFragment);
    }

    private void drawer(int item) {
        core.findViewById(item).performClick();
        platform.settle();
    }

    @Test
    public void theDrawerSwitchesTheModesAndTheRemoteWorksAsInHome() {
        connect();
        assertTrue(core.findViewById(R.id.dpad).isShown());
        press(core.findViewById(R.id.btn_red));
        press(core.findViewById(R.id.uptv_btn));
        assertEquals(KeyEvent.KEYCODE_PROG_RED, tv.keyEvents().get(0).getKeyCode());
        assertEquals(1, tv.intents().size());

        drawer(R.id.drawer_touchpad);
        assertTrue(core.findViewById(R.id.trackpad).isShown());
        drawer(R.id.drawer_gamepad);
        assertTrue(core.findViewById(R.id.gamepad).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, core.getRequestedOrientation());
        drawer(R.id.drawer_dpad);
        assertTrue(core.findViewById(R.id.dpad).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, core.getRequestedOrientation());
        // Left, the remote goes on behind its notification, also when the TV drops and it
        // reconnects; back, it binds again and drops it.
        ClientListenerService service = platform.service(ClientListenerService.class);
        platform.leave();
        tv.dropConnection();
        platform.settle();
        assertFalse(shadowOf(service).isForegroundStopped());
        platform.back();
        assertTrue(shadowOf(service).isForegroundStopped());
        // The remote's own menu picks the mode as the drawer does.
        platform.menu(core, R.id.menu_action_remote_gamepad);
        assertTrue(core.findViewById(R.id.gamepad).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, core.getRequestedOrientation());
        assertEquals(CoreRemoteActivity.GAMEPAD, RemotePreferences.getControlMode(core));

        drawer(R.id.drawer_about);
        assertTrue(shown(core) instanceof AboutFragment);
        drawer(R.id.drawer_connection);
        assertTrue(shown(core) instanceof ConnectionFragment);
        core.findViewById(R.id.connection_disconnect).performClick();
        platform.settle();
        assertTrue(shown(core) instanceof DeviceListFragment);
        assertFalse(tv.isConnected());
        assertNull(RemotePreferences.getDeviceInfo(core));
    }

    @Test
    public void aboutShowsTheVersionTheTermsLinksAndTheLicences() throws Exception {
        drawer(R.id.drawer_about);
        assertTrue(Steps.text(core, R.id.about_version).endsWith("1.0"));
        TextView links = core.findViewById(R.id.about_links);
        URLSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class);
        assertEquals(3, spans.length);
        assertEquals(TosUtils.getURL(core, TosUtils.TERMS_OF_SERVICE), spans[0].getURL());
        spans[0].onClick(links);
        Intent browser = shadowOf(core).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(spans[0].getURL(), browser.getDataString());

        core.findViewById(R.id.about_licenses).performClick();
        WebView notice = Wait.until(() -> {
            platform.settle();
            WebView page = core.findViewById(R.id.license);
            return page != null && page.isShown() ? page : null;
        });
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("Licences open source"));
        core.onBackPressed();
        platform.settle();
        assertTrue(shown(core) instanceof AboutFragment);
        core.onBackPressed();
        platform.settle();
        assertTrue(shown(core) instanceof DeviceListFragment);

        ActivityController<LicenseActivity> licences = Robolectric.buildActivity(LicenseActivity.class).create();
        WebView page = ReflectionHelpers.getField(licences.get(), "mWebView");
        // The web engine, which Robolectric lacks, finishes each page it is given.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        licences.start().resume().visible();
        // Once the page is drawn, the notice's dialog replaces the spinner.
        Dialog dialog = Wait.until(() -> {
            platform.settle();
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown.isShowing() && !(shown instanceof ProgressDialog) ? shown : null;
        });
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Licences open source"));
        dialog.dismiss();
        platform.settle();
        assertTrue(licences.get().isFinishing());

        // Closed before the notice is read, it shows no notice later.
        ActivityController<LicenseActivity> closed = Robolectric.buildActivity(LicenseActivity.class).create();
        WebView closedPage = ReflectionHelpers.getField(closed.get(), "mWebView");
        shadowOf(closedPage).performSuccessfulPageLoadClientCallbacks();
        closed.destroy();
        Wait.until(() -> {
            platform.settle();
            return shadowOf(closedPage).getLastLoadDataWithBaseURL();
        });
        platform.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = core.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The bug report's notification, as the notification manager holds it. */
    private Notification bugReport() {
        NotificationManager manager = (NotificationManager) core.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationsHelper.BUG_REPORT_NOTIFICATION_ID);
    }

    private String bugReportTitle() {
        return bugReport().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aTvInDeveloperModeTakesABugReportWhoseFilesAreStoredAndNotified() throws Exception {
        connect();
        View entry = core.findViewById(R.id.drawer_bug_report);
        assertEquals(View.GONE, entry.getVisibility());
        tv.developerStatus(true);
        platform.settle();
        assertEquals(View.VISIBLE, entry.getVisibility());

        drawer(R.id.drawer_bug_report);
        assertEquals(List.of("take"), tv.bugReportCalls());
        assertFalse(entry.isEnabled());
        tv.bugReportStatus(0);
        platform.settle();
        assertEquals(core.getString(R.string.title_capturing), bugReportTitle());

        byte[] data = {1, 2, 3};
        byte[] screenshot = {4, 5};
        tv.bugReportStatus(2);
        tv.asset("bugreport/data", data);
        tv.asset("bugreport/screenshot", screenshot);
        tv.bugReportStatus(3);
        File root = BugreportStorageProvider.getBugReportRoot(core);
        Wait.until(() -> {
            platform.settle();
            return core.getString(R.string.title_success).equals(bugReportTitle()) ? root : null;
        });
        File[] files = root.listFiles((dir, name) -> name.endsWith(".zip"));
        assertArrayEquals(data, Files.readAllBytes(files[0].toPath()));
        assertArrayEquals(screenshot, Files.readAllBytes(new File(root, files[0].getName().replace(".zip", ".png")).toPath()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, core.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(core, BugreportStorageProvider.class)));
        assertTrue(entry.isEnabled());

        // Its notification shares the files through a chooser, each readable through the provider.
        shadowOf(core.getApplication()).clearNextStartedActivities();
        bugReport().contentIntent.send();
        platform.settle();
        Intent chooser = shadowOf(core.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(files[0].getName(), files[0].getName().replace(".zip", ".png")),
                List.of(shared.get(0).getLastPathSegment(), shared.get(1).getLastPathSegment()));
        assertEquals("com.belrivik.uptv.bugreport", shared.get(0).getAuthority());
        assertArrayEquals(data, read(shared.get(0)));
        assertArrayEquals(screenshot, read(shared.get(1)));

        // A second one, cancelled from its notification: the TV reports the failure.
        drawer(R.id.drawer_bug_report);
        tv.bugReportStatus(0);
        platform.settle();
        bugReport().contentIntent.send();
        platform.settle();
        assertEquals(List.of("take", "take", "cancel"), tv.bugReportCalls());
        tv.bugReportStatus(1);
        platform.settle();
        assertEquals(core.getString(R.string.title_failed), bugReportTitle());
        Notification failed = bugReport();
        assertEquals(HomeActivity.class.getName(), shadowOf(failed.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(failed.contentIntent).isActivityIntent());

        // A third, with a screenshot only, is saved; a fourth, cancelled once the TV is disconnected, is left to it.
        drawer(R.id.drawer_bug_report);
        tv.bugReportStatus(2);
        tv.asset("bugreport/screenshot", screenshot);
        tv.bugReportStatus(3);
        Wait.until(() -> {
            platform.settle();
            return core.getString(R.string.title_success).equals(bugReportTitle()) ? root : null;
        });
        drawer(R.id.drawer_bug_report);
        tv.bugReportStatus(0);
        drawer(R.id.drawer_connection);
        core.findViewById(R.id.connection_disconnect).performClick();
        platform.settle();
        bugReport().contentIntent.send();
        platform.settle();
        assertEquals(List.of("take", "take", "cancel", "take", "take"), tv.bugReportCalls());
    }
}
