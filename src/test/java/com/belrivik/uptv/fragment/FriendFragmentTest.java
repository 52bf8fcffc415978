/*
 * Exercises the friends screen end to end. B and C send A join requests through the query layer,
 * and A's FriendFragment accepts one, declines the other and removes the accepted friend. A then
 * searches users through UsersActivity and sends C a request, which C's own session shows as
 * waiting. Rows are found by their text and ids, and each asynchronous step is followed by an
 * until poll. The calls().run checks read back-end state under whichever account as() last
 * selected.
 */
package com.belrivik.uptv.fragment;

import static com.belrivik.uptv.SocialSteps.*;
import static com.belrivik.uptvlib.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.activity.UsersActivity;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.query.QueryGetFriends;
import com.belrivik.uptvlib.bdd.web.query.QueryPostFriendJoin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendFragmentTest {

    /** Job 16: A accepts B's request, declines C's, removes B, then finds C by e-mail and asks; C sees it waiting. */
    @Test
    public void requestsAreAcceptedDeclinedFriendsRemovedAndUsersSearchedAndAsked() throws Exception {
        Account a = account("Léa"), b = account("Paul"), c = account("Marc");
        // Each asker acts as itself and posts a join carrying A's id, so A opens the screen with
        // two pending requests.
        for (Account asker : new Account[]{b, c}) {
            as(asker);
            calls().run(new QueryPostFriendJoin(calls(), calls().context), new JSONObject().put("id", a.id));
        }

        HomeActivity home = login(a, R.id.nav_amis);
        View list = shown(home, FriendFragment.class).getView();
        View paul = row(list, R.id.listFriends, R.id.frag_conv_fullname, b.fullname());
        assertTrue(paul.findViewById(R.id.frag_event_waiting).isShown());
        paul.findViewById(R.id.frag_event_buttonAccept).performClick();
        row(list, R.id.listFriends, R.id.frag_conv_fullname, c.fullname()).findViewById(R.id.frag_event_buttonDecline).performClick();
        // The lambda returns null to keep waiting. Once exactly one row is left (B accepted, C's
        // request gone) it returns that row list, which until hands back.
        List<View> rows = until(() -> rows(list, R.id.listFriends, 0).size() == 1 ? rows(list, R.id.listFriends, 1) : null);
        assertFalse(rows.get(0).findViewById(R.id.frag_event_waiting).isShown());
        // B never opened a session in this test, so the accepted friend's state icon is expected
        // to be the offline drawable.
        assertEquals(R.drawable.icone_state_offline,
                shadowOf(((ImageView) rows.get(0).findViewById(R.id.frag_conv_state)).getDrawable()).getCreatedFromResId());
        // Acceptance must also reach the user model the activity holds, not only the list.
        assertEquals(b.id, home.getUserUptv().getFriends().get(0).getId());
        rows.get(0).findViewById(R.id.frag_event_buttonSuppr).performClick();
        until(() -> rows(list, R.id.listFriends, 0).isEmpty() ? true : null);

        clickMenu(home, R.id.menu_action_add_friend);
        UsersActivity search = opened(home, UsersActivity.class, HomeActivity.SEARCH_REQUEST_FRIENDS);
        // The term built from A's id is expected to match no user, so the search reports none in a
        // toast.
        Steps.type(search, R.id.activity_users_search, "personne-" + a.id);
        search.findViewById(R.id.activity_users_btn_search).performClick();
        until(() -> search.getString(R.string.activity_users_none).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        Steps.type(search, R.id.activity_users_search, c.email);
        search.findViewById(R.id.activity_users_btn_search).performClick();
        row(search.getWindow().getDecorView(), R.id.listUsers, R.id.frag_conv_fullname, c.fullname()).performClick();
        // Tapping a found user finishes the search; answer then passes its result to the home
        // activity.
        until(() -> search.isFinishing() ? true : null);
        answer(home, search);
        assertEquals(home.getString(R.string.frag_evt_send_invitation), ShadowToast.getTextOfLatestToast());
        as(a);
        // Back on A's account the friend list is empty: B was removed and the request to C is
        // still pending.
        assertTrue(ContentFactory.mapJsonFriends(calls().run(new QueryGetFriends(calls(), calls().context))).isEmpty());

        HomeActivity homeC = login(c, R.id.nav_amis);
        View waiting = row(shown(homeC, FriendFragment.class).getView(), R.id.listFriends, R.id.frag_conv_fullname, a.fullname());
        assertTrue(waiting.findViewById(R.id.frag_event_waiting).isShown());
    }
}
