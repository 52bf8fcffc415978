/*
 * Walks home's drawer through six entries, checking that each shows a fragment of the matching
 * type and that its view is on screen, then logs out. Entries and expected screens are paired by
 * index in two parallel arrays, so both must keep the same order and length. Logout must lead to
 * the login screen, finish home and clear the stored user.
 */
package com.belrivik.uptv.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.Walk;
import com.belrivik.uptv.fragment.EventFragment;
import com.belrivik.uptv.fragment.FriendFragment;
import com.belrivik.uptv.fragment.MailBoxFragment;
import com.belrivik.uptv.fragment.MediaFragment;
import com.belrivik.uptv.fragment.ProgrammeFragment;
import com.belrivik.uptv.fragment.RemoteInputFragment;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.google.android.tv.remote.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachDrawerEntryOpensItsScreenAndLogoutReturnsToLogin() {
        HomeActivity home = Walk.home().get();
        Wait.until(home::getListProgrammes); // the guide opens on the programmes Home has loaded
        NavigationView drawer = home.findViewById(R.id.nav_view);
        int[] entries = {R.id.nav_telecommande, R.id.nav_programme, R.id.nav_message, R.id.nav_evenements, R.id.nav_amis, R.id.nav_photos};
        Class<?>[] screens = {RemoteInputFragment.class, ProgrammeFragment.class, MailBoxFragment.class, EventFragment.class,
                FriendFragment.class, MediaFragment.class};
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            // Fragment transactions are posted to the main looper; idling runs them before the
            // shown fragment is read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = Platform.shown(home);
            // The expected fragment's simple name labels the failure.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(shown) && shown.getView().isShown());
        }

        drawer.getHeaderView(0).findViewById(R.id.homeUserdeconnect).performClick();
        // Logging out must start the login screen before home's own state is checked.
        Steps.next(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertNull(UpTvProviderUtils.Factory.get(home).getUser());
    }
}
