/*
 * Checks the mailbox and the friend picker it opens. The first test starts a one-to-one and a
 * group conversation from FriendsActivity, deletes the group and checks what B's session lists.
 * The second checks that HomeActivity ignores picker and search results that are cancelled, empty,
 * or arrive after the mailbox stopped being shown. Results go back through answer, which hands a
 * finished activity's result to the home activity. Back-end state is read through calls().run
 * under the account set by as().
 */
package com.belrivik.uptv.fragment;

import static com.belrivik.uptv.SocialSteps.*;
import static com.belrivik.uptvlib.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.FriendsActivity;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.activity.UsersActivity;
import com.belrivik.uptvlib.bdd.web.query.QueryGetConversations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailBoxFragmentTest {

    /** Job 14: A starts a conversation with B and a group one with B and C, deletes the group; B sees A's. */
    @Test
    public void newConversationsWithFriendsPickedAreListedAndOneDeleted() throws Exception {
        Account a = account("Léa"), b = account("Paul"), c = account("Marc");
        friends(a, b);
        friends(a, c);

        HomeActivity home = login(a, R.id.nav_message);
        MailBoxFragment mailbox = shown(home, MailBoxFragment.class);
        mailbox.getView().findViewById(R.id.frag_mailbox_new).performClick();
        FriendsActivity pick = opened(home, FriendsActivity.class, HomeActivity.REQUEST_FRIENDS);
        // The row is looked up first so that the clicks below happen only once the friend list has
        // loaded.
        View paul = row(pick.getWindow().getDecorView(), R.id.listFriends, R.id.frag_conv_fullname, b.fullname());
        clickMenu(pick, R.id.menu_action_valider); // no friend picked yet
        assertEquals(pick.getString(R.string.fragment_Friends_new_conversation), ShadowToast.getTextOfLatestToast());
        // With nobody picked, validating shows a hint toast and keeps the picker open.
        assertFalse(pick.isFinishing());
        paul.performClick();
        clickMenu(pick, R.id.menu_action_valider);
        answer(home, pick);
        shown(home, MessageFragment.class);

        // Back from the conversation returns to the mailbox, whose view is fetched anew because
        // the fragment was replaced.
        home.onBackPressed();
        mailbox = shown(home, MailBoxFragment.class);
        mailbox.getView().findViewById(R.id.frag_mailbox_new).performClick();
        pick = opened(home, FriendsActivity.class, HomeActivity.REQUEST_FRIENDS);
        // Waiting for both rows matters here: invite-all can only pick friends already listed.
        rows(pick.getWindow().getDecorView(), R.id.listFriends, 2);
        clickMenu(pick, R.id.menu_action_invit_all);
        answer(home, pick);
        shown(home, MessageFragment.class);
        home.onBackPressed();
        View list = shown(home, MailBoxFragment.class).getView();
        // A group row is titled with the other members' first names joined by a comma and a space.
        View group = row(list, R.id.listMailBox, R.id.frag_conv_fullname, b.firstname + ", " + c.firstname);
        assertEquals("3", text(group, R.id.badge_counter_text));
        assertEquals(R.drawable.icone_conversation_groupe,
                shadowOf(((ImageView) group.findViewById(R.id.frag_conv_avatar)).getDrawable()).getCreatedFromResId());
        row(list, R.id.listMailBox, R.id.frag_conv_fullname, b.fullname());
        group.findViewById(R.id.frag_conv_buttonSuppr).performClick();
        // Deleting the group leaves only the one-to-one row.
        until(() -> rows(list, R.id.listMailBox, 0).size() == 1 ? true : null);

        HomeActivity homeB = login(b, R.id.nav_message);
        MailBoxFragment mailboxB = shown(homeB, MailBoxFragment.class);
        List<View> threads = rows(mailboxB.getView(), R.id.listMailBox, 1);
        // B's list holds the one-to-one thread only, so the deletion reached B's side too.
        assertEquals(1, threads.size());
        assertEquals(a.fullname(), text(threads.get(0), R.id.frag_conv_fullname));
        assertTrue(text(threads.get(0), R.id.frag_conv_lastdate).length() > 0);
    }
    /** HomeActivity acts on its two request codes only for RESULT_OK and while the screen that asked is shown. */
    @Test
    public void pickedFriendsAndSentRequestsCountOnlyForTheScreenThatAsked() throws Exception {
        Account a = account("Léa"), b = account("Paul");
        friends(a, b);
        HomeActivity home = login(a, R.id.nav_message);
        // The button is kept so the picker can be reopened later without looking it up again.
        View newConversation = shown(home, MailBoxFragment.class).getView().findViewById(R.id.frag_mailbox_new);
        newConversation.performClick();
        // With AsyncTasks run on this paused executor, the picker's friend query never completes,
        // so its list stays empty.
        PausedExecutorService server = new PausedExecutorService(); // the friends' answer held
        ShadowPausedAsyncTask.overrideExecutor(server);
        FriendsActivity pick = opened(home, FriendsActivity.class, HomeActivity.REQUEST_FRIENDS);
        clickMenu(pick, R.id.menu_action_invit_all); // before the friends are listed: none picked
        assertFalse(pick.isFinishing());
        // Restoring the default executor lets later tasks run; the held one is left unrun.
        ShadowPausedAsyncTask.overrideExecutor(null);
        pick.onBackPressed();
        // A back press yields a cancelled result, which must not open a conversation.
        answer(home, pick);
        newConversation.performClick();
        pick = opened(home, FriendsActivity.class, HomeActivity.REQUEST_FRIENDS);
        row(pick.getWindow().getDecorView(), R.id.listFriends, R.id.frag_conv_fullname, b.fullname()).performClick();
        clickMenu(pick, R.id.menu_action_valider);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_amis, 0);
        // Idling the main looper commits the fragment switch before the result is answered.
        idle();
        answer(home, pick); // the mailbox is no longer shown
        shown(home, FriendFragment.class);
        as(a);
        // Neither ignored result created a thread for A.
        assertEquals(0, calls().run(new QueryGetConversations(calls(), calls().context)).getJSONArray("threads").length());

        clickMenu(home, R.id.menu_action_add_friend);
        UsersActivity search = opened(home, UsersActivity.class, HomeActivity.SEARCH_REQUEST_FRIENDS);
        search.onBackPressed();
        answer(home, search);
        // A search closed with back sends no request, so the invitation toast must not appear.
        assertFalse(home.getString(R.string.frag_evt_send_invitation).equals(ShadowToast.getTextOfLatestToast()));
    }
}
