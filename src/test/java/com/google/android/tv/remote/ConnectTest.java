/*
 * Drives HomeActivity through Platform against StandInTv devices to check finding TVs, pairing,
 * connecting, reconnecting and disconnecting as the user sees them. Which TVs exist is set by a
 * system property followed by StandInTv.reset(). tearDown clears both, so each test starts with
 * the default two TVs. The checks read the shown fragment, views, the saved device info and each
 * TV's connection state.
 */
package com.google.android.tv.remote;

import static com.google.android.tv.remote.Platform.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.fragment.RemoteInputFragment;
import com.google.android.tv.support.remote.core.Device;
import com.google.android.tv.support.remote.core.StandInTv;
import com.google.android.tv.support.remote.widget.DeviceListFragment;
import com.google.android.tv.support.remote.widget.PairingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Jobs 19 and 20 in HomeActivity: finding TVs, pairing, connecting, reconnecting, disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private Platform platform;

    @Before
    public void setUp() {
        platform = new Platform();
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.tv.names");
        StandInTv.reset();
    }

    @Test
    public void theListShowsTheTvsFoundByNameAndTheOverlaysWhenNoTvOrNoNetwork() {
        HomeActivity home = platform.home();
        assertTrue(shown(home) instanceof DeviceListFragment);
        // Names are listed sorted, not in the order given: the property below lists Salon,
        // Chambre, Bureau and the list shows Bureau, Chambre, Salon.
        assertEquals(Arrays.asList("Chambre TV", "Salon TV"), Platform.tvs(home));

        System.setProperty("standin.tv.names", "Salon TV,Chambre TV,Bureau TV");
        StandInTv.reset();
        platform.menu(home, R.id.menu_action_refresh);
        assertEquals(Arrays.asList("Bureau TV", "Chambre TV", "Salon TV"), Platform.tvs(home));

        System.setProperty("standin.tv.names", "");
        StandInTv.reset();
        platform.menu(home, R.id.menu_action_refresh);
        // With an empty name list the no-devices overlay shows and the hubs view is hidden.
        assertTrue(home.findViewById(R.id.no_devices_error_overlay).isShown());
        assertFalse(home.findViewById(R.id.hubs).isShown());

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taking the active network away makes the next refresh show the no-wifi overlay instead,
        // with the no-devices overlay gone rather than just hidden.
        shadowOf(network).setActiveNetworkInfo(null);
        platform.menu(home, R.id.menu_action_refresh);
        assertTrue(home.findViewById(R.id.no_wifi_error_overlay).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.no_devices_error_overlay).getVisibility());
    }

    @Test
    public void aWrongPinFailsAndTheRightOneConnectsTheStatusShownMeanwhile() {
        HomeActivity home = platform.home();
        StandInTv tv = StandInTv.get("Salon TV");
        platform.pick(home, "Salon TV");
        // The connecting status is read before settle, while the connection is still under way.
        assertEquals(home.getString(R.string.status_connecting), Steps.text(home, R.id.connection_status));
        platform.settle();
        assertTrue(shown(home) instanceof PairingFragment);

        // A wrong PIN returns to the list, saves no device and leaves the TV unconnected; picking
        // the TV again starts pairing afresh.
        platform.pin(home, "0000");
        assertTrue(shown(home) instanceof DeviceListFragment);
        assertNull(RemotePreferences.getDeviceInfo(home));
        assertFalse(tv.isConnected());

        platform.pick(home, "Salon TV");
        platform.settle();
        // The right PIN leads to the remote screen, a connected TV, a title naming it and its info
        // saved.
        platform.pin(home, "1234");
        assertTrue(shown(home) instanceof RemoteInputFragment);
        assertTrue(tv.isConnected());
        assertEquals(home.getString(R.string.action_bar_title_connected_to, "Salon TV"), home.getSupportActionBar().getTitle());
        assertEquals(tv.getInfo(), RemotePreferences.getDeviceInfo(home));
    }

    @Test
    public void aTvThatDropsTheConnectionIsReconnectedOnTheRemoteInItsSavedMode() {
        // The control mode is saved before the activity opens, so the remote comes up with the
        // trackpad.
        RemotePreferences.setControlMode(RuntimeEnvironment.getApplication(), HomeActivity.TOUCHPAD);
        HomeActivity home = platform.remote("Salon TV");
        assertTrue(home.findViewById(R.id.trackpad).isShown());
        StandInTv tv = StandInTv.get("Salon TV");
        tv.dropConnection();
        // Moving time on by the device's network delay lets the drop take effect. The remote
        // screen stays rather than falling back to the list, and settle then brings the connection
        // back in the same mode.
        platform.advance(Device.NETWORK_DELAY_MS);
        assertFalse(tv.isConnected());
        assertTrue(shown(home) instanceof RemoteInputFragment);
        platform.settle();
        assertTrue(tv.isConnected());
        assertTrue(home.findViewById(R.id.trackpad).isShown());
    }

    @Test
    public void aLaterStartReconnectsToTheSavedTvAndDisconnectForgetsIt() {
        StandInTv tv = StandInTv.get("Salon TV");
        // A paired TV with saved info is what a later start finds, so home opens straight on the
        // remote screen.
        tv.setPaired(true);
        RemotePreferences.saveDeviceInfo(RuntimeEnvironment.getApplication(), tv.getInfo());
        HomeActivity home = platform.home();
        assertTrue(shown(home) instanceof RemoteInputFragment);
        assertTrue(tv.isConnected());
        // One connection however often the service is started.
        assertEquals(1, platform.service(ClientListenerService.class).getControllerNumber());

        platform.menu(home, R.id.menu_action_infos_connexion);
        assertEquals(home.getString(R.string.status_connected_to, "Salon TV"), Steps.text(home, R.id.connection_status));
        // Disconnecting from the connection-info screen returns to the list, ends the connection
        // and clears the saved device.
        home.findViewById(R.id.connection_disconnect).performClick();
        platform.settle();
        assertTrue(shown(home) instanceof DeviceListFragment);
        assertFalse(tv.isConnected());
        assertNull(RemotePreferences.getDeviceInfo(home));
    }
}
