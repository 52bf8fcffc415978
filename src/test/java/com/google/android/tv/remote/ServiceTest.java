/*
 * Robolectric tests of ClientListenerService, driven through Platform: its foreground notification
 * after the screen is left, what Wi-Fi on and off do to it, a start with no screen, and messages
 * to and from the watch. Each test gets a new Platform and looks up tv by name. State is read from
 * the service's shadow, from tv, and from the watch's received messages. Where platform.service
 * returns null, the tests take that to mean the service is gone.
 */
package com.google.android.tv.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.KeyEvent;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;
import com.google.android.gms.wearable.StandInWatch;
import com.google.android.tv.support.remote.core.StandInTv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Jobs 28 and 29: the service on its own, its notification, Wi-Fi and the watch. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private Platform platform;
    private StandInTv tv;

    @Before
    public void setUp() {
        platform = new Platform();
        tv = StandInTv.get("Salon TV");
    }

    @Test
    public void leavingShowsTheNotificationWhoseCloseStopsTheRemoteAndWifiRestartsAndStopsIt() throws Exception {
        platform.remote("Salon TV");
        platform.leave();
        ClientListenerService service = platform.service(ClientListenerService.class);
        // After leaving, the last foreground notification must carry the status_connected_to text
        // with the TV name, and its content intent must open HomeActivity.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.status_connected_to, "Salon TV"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Back, the screen binds again and drops the notification; left again, it shows it.
        platform.back();
        assertTrue(shadowOf(service).isForegroundStopped());
        platform.leave();
        // Still left, the TV drops and the app reconnects by itself: the notification stays.
        tv.dropConnection();
        platform.settle();
        assertTrue(tv.isConnected());
        // The notification is read again after the reconnect, and it must still be in the
        // foreground with the connected text.
        assertFalse(shadowOf(service).isForegroundStopped());
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.status_connected_to, "Salon TV"),
                notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the PendingIntent of the notification's first action must leave no service and
        // no TV connection.
        notification.actions[0].actionIntent.send();
        platform.settle();
        assertNull(platform.service(ClientListenerService.class));
        assertFalse(tv.isConnected());

        // Wi-Fi on alone brings the connection back without a screen, and Wi-Fi off then ends both
        // the connection and the service.
        platform.wifi(true);
        assertTrue(tv.isConnected());
        platform.wifi(false);
        assertNull(platform.service(ClientListenerService.class));
        assertFalse(tv.isConnected());
    }

    @Test
    public void aStartWithNoScreenForgetsATvThatAsksForAPin() {
        // The device info is saved first so that the Wi-Fi start has a TV to reach; afterwards the
        // saved info must be cleared, with no connection and no service left.
        RemotePreferences.saveDeviceInfo(RuntimeEnvironment.getApplication(), tv.getInfo());
        platform.wifi(true);
        assertNull(RemotePreferences.getDeviceInfo(RuntimeEnvironment.getApplication()));
        assertFalse(tv.isConnected());
        assertNull(platform.service(ClientListenerService.class));
    }

    private static List<String> watchReceived() {
        // Each message becomes its toString form, so the tests compare against strings made of a
        // path and its bracketed data.
        List<String> messages = new ArrayList<>();
        for (StandInWatch.Message message : StandInWatch.received()) {
            messages.add(message.toString());
        }
        return messages;
    }

    @Test
    public void theWatchIsToldOfTheConnectionAndItsKeysReachTheTv() {
        HomeActivity home = platform.remote("Salon TV");
        // containsAll is used rather than equality: other messages may arrive as well, and only
        // these two must be among them.
        assertTrue(watchReceived().containsAll(List.of("/control-notification [1]", "/start []")));

        // ByteBuffer writes big-endian by default, so the message is the key code's four bytes
        // followed by the one byte 3.
        byte[] up = ByteBuffer.allocate(5).putInt(KeyEvent.KEYCODE_DPAD_UP).put((byte) 3).array(); // key code, then tap
        StandInWatch.send("/send_key_event", up);
        platform.settle();
        // One message from the watch must give two key events on the tv, and the first of them
        // must carry the DPAD_UP code.
        assertEquals(2, tv.keyEvents().size());
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, tv.keyEvents().get(0).getKeyCode());

        // Disconnected, the watch is told so, and its keys go nowhere, nor does a try key.
        platform.menu(home, R.id.menu_action_infos_connexion);
        home.findViewById(R.id.connection_disconnect).performClick();
        platform.settle();
        platform.service(ClientListenerService.class).sendTryKey();
        List<String> received = watchReceived();
        // Only the latest watch message is checked, and after the disconnect it must be the
        // control notification with [2].
        assertEquals("/control-notification [2]", received.get(received.size() - 1));
        StandInWatch.send("/send_key_event", up);
        platform.settle();
        // The count stays at the 2 from before, so neither sendTryKey nor the watch key sent after
        // the disconnect reached the tv.
        assertEquals(2, tv.keyEvents().size());
    }
}
