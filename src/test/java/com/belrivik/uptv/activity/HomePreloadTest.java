/*
 * Opens home three times, as a notification would, once for each value of the param1 extra, and
 * checks the preload and the chosen screen each time. Every instance must load the two friends
 * made at the start and programmes spread over 26 channels. It must show the mailbox for "message"
 * and the events screen for both "event" and "event_msg". Params and screens are paired by index.
 */
package com.belrivik.uptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Walk;
import com.belrivik.uptv.fragment.EventFragment;
import com.belrivik.uptv.fragment.MailBoxFragment;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.google.android.tv.remote.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomePreloadTest {

    @Test
    public void homeLoadsTheUsersFriendsAndTheDaysProgrammesThenParam1OpensTheMailboxOrTheEvents() throws Exception {
        HomeActivity first = Walk.home().get();
        List<Calls.Account> friends = Walk.befriend("Paul", "Marc");

        String[] params = {"message", "event", "event_msg"};
        Class<?>[] screens = {MailBoxFragment.class, EventFragment.class, EventFragment.class};
        for (int i = 0; i < params.length; i++) {
            // As a notification opens it.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(first, HomeActivity.class).putExtra("param1", params[i])).setup().get();
            List<Program> programmes = Wait.until(home::getListProgrammes);
            List<Friend> loaded = Wait.until(() -> home.getUserUptv().getFriends());
            Set<String> ids = new HashSet<>();
            // Compared by id as sets, so the order friends load in does not matter.
            for (Friend friend : loaded) ids.add(friend.getId());
            assertEquals(Set.of(friends.get(0).id, friends.get(1).id), ids);
            Set<Integer> channels = new HashSet<>();
            for (Program programme : programmes) channels.add(programme.getChannel().getNumber());
            // Counts distinct channel numbers, so several programmes on one channel count once.
            assertEquals(26, channels.size());
            Fragment shown = Platform.shown(home);
            assertTrue(params[i], screens[i].isInstance(shown) && shown.getView().isShown());
            assertNull(ShadowToast.getTextOfLatestToast()); // no call failed
        }
    }
}
