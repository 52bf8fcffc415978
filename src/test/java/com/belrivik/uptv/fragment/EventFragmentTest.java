/*
 * Follows one event from four phones: Léa creates it on a programme from today's guide and invites
 * Paul and Marc, then posts 21 comments. Marc declines and loses the event. Paul accepts, reads
 * the comments in two pages, sees a new comment arrive, posts his own, invites Zoé and then leaves
 * the event. Zoé's phone then shows the invitation as waiting. `as` switches the acting account
 * for both server calls and the phone, so each step runs in the right session. `events` reads an
 * account's events straight from the server.
 */
package com.belrivik.uptv.fragment;

import static com.belrivik.uptv.SocialSteps.*;
import static com.belrivik.uptvlib.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.activity.FriendsActivity;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Event;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.query.QueryAddEventGuests;
import com.belrivik.uptvlib.bdd.web.query.QueryGetEvenements;
import com.belrivik.uptvlib.bdd.web.query.QueryGetProgrammes;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEvent;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEventComment;
import com.belrivik.uptvlib.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventFragmentTest {

    /** Job 17: B joins A's event, reads and posts comments, invites D and leaves; C declines; D sees the invitation. */
    @Test
    public void guestsJoinDeclineCommentInviteAndLeave() throws Exception {
        Account a = account("Léa"), b = account("Paul"), c = account("Marc"), d = account("Zoé");
        // Only Paul and Zoé are friends, which is why Paul can later pick Zoé from his friends
        // list.
        friends(b, d);
        as(a);
        Date now = new Date();
        // Fetches programmes from now to one day ahead and takes the first one mapped, so the
        // event has a real programme and start time.
        Program programme = ContentFactory.mapJsonPrograms(calls().run(new QueryGetProgrammes(calls(), calls().context),
                StringUtils.FormatDateAddDay(now, 0, 0, 0), StringUtils.FormatDateAddDay(now, 1, 0, 1)), now).get(0);
        String event = calls().run(new QueryPostEvent(calls(), calls().context), programme.getId(), "Soirée télé", "false", "").getValue("eventId");
        // Both guests are invited in one call through the `list` array.
        calls().run(new QueryAddEventGuests(calls(), calls().context), event, new JSONObject().put("list", new JSONArray().put(b.id).put(c.id)));
        // Posts 21 comments, one more than the first page loads, so loading the previous page has
        // exactly one comment to add.
        for (int i = 1; i <= 21; i++) calls().run(new QueryPostEventComment(calls(), calls().context), event, "commentaire " + i);

        HomeActivity homeC = login(c, R.id.nav_evenements);
        View invitation = row(shown(homeC, EventFragment.class).getView(), R.id.listEvents, R.id.frag_prog_title, "Soirée télé");
        // The invitation names the event's creator.
        assertEquals(a.fullname() + " vous invite", text(invitation, R.id.frag_event_invited));
        invitation.findViewById(R.id.frag_event_buttonDecline).performClick();
        // Once declined, the event disappears from Marc's list.
        until(() -> rows(shown(homeC, EventFragment.class).getView(), R.id.listEvents, 0).isEmpty() ? true : null);

        HomeActivity home = login(b, R.id.nav_evenements);
        View list = shown(home, EventFragment.class).getView();
        View row = row(list, R.id.listEvents, R.id.frag_prog_title, "Soirée télé");
        // The description starts with the programme's start time.
        assertTrue(text(row, R.id.frag_prog_descripton).startsWith(programme.getHeureDebut()));
        // Before Paul accepts, the badge reads 1; accepting raises it to 2, and the test waits for
        // that.
        assertEquals("1", text(row, R.id.badge_counter_text));
        row.findViewById(R.id.frag_event_buttonAccept).performClick();
        row = until(() -> {
            View joined = row(list, R.id.listEvents, R.id.frag_prog_title, "Soirée télé");
            return text(joined, R.id.badge_counter_text).equals("2") ? joined : null;
        });
        // Once Paul has joined, the waiting marker is hidden.
        assertFalse(row.findViewById(R.id.frag_event_waiting).isShown());

        row.findViewById(R.id.frag_event_content).performClick();
        EventCommentFragment comments = shown(home, EventCommentFragment.class);
        View thread = comments.getView();
        // The first load shows 20 comments.
        until(() -> rows(thread, R.id.listConversation, 20).size() == 20 ? true : null);
        comments.onLoadPrevious(); // pulled down
        // After loading the previous page, the oldest comment, "commentaire 1", heads a list of
        // 21.
        until(() -> text(rows(thread, R.id.listConversation, 21).get(0), R.id.frag_msg_content).equals("commentaire 1") ? true : null);
        as(a);
        calls().run(new QueryPostEventComment(calls(), calls().context), event, "Ça commence !");
        as(b); // B's phone again
        // Two seconds pass so that Léa's comment can reach Paul's open list.
        pass(2000);
        row(thread, R.id.listConversation, R.id.frag_msg_content, "Ça commence !");
        // The dialog count before sending shows whether anything was posted.
        int dialogs = ShadowDialog.getShownDialogs().size();
        thread.findViewById(R.id.frag_conv_btn_send).performClick(); // nothing typed: nothing posted
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        TextView field = thread.findViewById(R.id.frag_conv_message);
        field.setText("J'arrive");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND); // the keyboard's send key
        pass(2000);
        // The comment sent from the keyboard is listed under Paul's name.
        assertEquals(b.fullname(), text(row(thread, R.id.listConversation, R.id.frag_msg_content, "J'arrive"), R.id.frag_msg_fullname));

        // The image button opens the friend picker for inviting.
        thread.findViewById(R.id.frag_conv_image).performClick();
        FriendsActivity pick = opened(home, FriendsActivity.class, 0);
        row(pick.getWindow().getDecorView(), R.id.listFriends, R.id.frag_conv_fullname, d.fullname()).performClick();
        clickMenu(pick, R.id.menu_action_valider);
        answer(home, pick);
        // The toast confirms that the invitation was sent.
        until(() -> home.getString(R.string.frag_evt_send_invitation).equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        // Posted, then left before the answer: the events are shown.
        Steps.answersHeldDuring(() -> {
            field.setText("À tout de suite");
            field.onEditorAction(EditorInfo.IME_ACTION_SEND);
            home.onBackPressed();
        });
        // Idling lets the held answer and the back navigation settle before the events list is
        // read.
        idle();
        row = row(shown(home, EventFragment.class).getView(), R.id.listEvents, R.id.frag_prog_title, "Soirée télé");
        // The delete button on the event row is how Paul leaves the event.
        row.findViewById(R.id.frag_event_buttonSuppr).performClick();
        // Waits until the server lists no events for Paul.
        until(() -> events(b).isEmpty() ? true : null);

        HomeActivity homeD = login(d, R.id.nav_evenements);
        View invited = row(shown(homeD, EventFragment.class).getView(), R.id.listEvents, R.id.frag_prog_title, "Soirée télé");
        // Zoé, invited by Paul, sees the event as waiting for her answer.
        assertTrue(invited.findViewById(R.id.frag_event_waiting).isShown());
    }

    private static List<Event> events(Account who) {
        // The acting account is switched to `who` and stays switched, so callers must call `as`
        // again afterwards.
        as(who);
        UptvBddInfo info = calls().run(new QueryGetEvenements(calls(), calls().context));
        try {
            return ContentFactory.mapJsonEvents(info, who.id);
        } catch (Exception e) {
            // Wraps the mapping's checked exception as a test failure, so the helper can be used
            // inside a lambda.
            throw new AssertionError(e);
        }
    }
}
