/*
 * Runs a whole quiz between two accounts through the app's screens and the server calls made by
 * `calls()`, with `as` choosing whose session acts. The setup uploads Paul's avatar and creates an
 * event by Léa that Paul is invited to and joins. Léa's phone then posts a question from
 * `QuizzActivity`, and Paul's phone answers it, first by closing without an answer and then with
 * the right one. Léa's score screen then counts the answer, recounts after two more answers are
 * posted directly, and resets. `comments` opens an account's only event on its comments, and
 * `particles` counts the pink star images anywhere under a view.
 */
package com.belrivik.uptv.fragment;

import static com.belrivik.uptv.SocialSteps.*;
import static com.belrivik.uptvlib.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.activity.QuizzActivity;
import com.belrivik.uptv.activity.QuizzScoreActivity;
import com.belrivik.uptvlib.bdd.web.query.QueryAddEventGuests;
import com.belrivik.uptvlib.bdd.web.query.QueryPostAvatar;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEvent;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEventJoin;
import com.belrivik.uptvlib.bdd.web.query.QueryPostMessage;
import com.belrivik.uptvlib.util.DUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scores' avatars are decoded
public class EventCommentFragmentTest {

    /**
     * This is the text expected in the first row of the question picker and later in the posted
     * question's row.
     */
    private static final String QUESTION = "Quelle chaîne porte le numéro 1 ?";

    /** Job 18: A, the event's creator, asks question 1; B answers it; A's scores count each answer once, then reset. */
    @Test
    public void theCreatorAsksAGuestAnswersAndTheScoresCountAndReset() throws Exception {
        Account a = account("Léa"), b = account("Paul");
        friends(a, b);
        as(b);
        // Paul gets a real picture, read from the server seed's thumbnail, so that his row on the
        // score screen has an image to decode.
        calls().run(new QueryPostAvatar(calls(), calls().context), b.id, DUtils.convertUriToDataString(calls().context,
                calls().file("b.png", Files.readAllBytes(Paths.get("stubs/server/seed/thumbnail.png")))));
        as(a);
        // The event is created without a programme id, and its id is read from the reply's
        // `eventId`.
        String event = calls().run(new QueryPostEvent(calls(), calls().context), "", "Quiz du soir", "false", "").getValue("eventId");
        calls().run(new QueryAddEventGuests(calls(), calls().context), event, new JSONObject().put("list", new JSONArray().put(b.id)));
        as(b);
        calls().run(new QueryPostEventJoin(calls(), calls().context), event);

        // The quiz menu appears for the event's creator.
        HomeActivity home = comments(a);
        assertNotNull(menu(home).findItem(R.id.menu_action_quizz));
        clickMenu(home, R.id.menu_action_quizz);
        QuizzActivity questions = opened(home, QuizzActivity.class, 0);
        // The question picker is expected to show five rows.
        List<View> rows = rows(questions.getWindow().getDecorView(), R.id.recyclerview_list, 5);
        assertEquals(QUESTION, text(rows.get(0), R.id.list_item_question));
        rows.get(0).findViewById(R.id.list_item_table).performClick();
        // `answer` hands the picker's result back to the home activity, which posts the chosen
        // question.
        answer(home, questions);
        // Two seconds pass so that the posted question can reach the comment list.
        pass(2000);
        View asked = row(shown(home, EventCommentFragment.class).getView(), R.id.listConversation, R.id.frag_msg_content, QUESTION);
        // On the creator's own phone, the question does not offer an answer.
        assertFalse(asked.findViewById(R.id.frag_msg_layout_quizz).isShown());
        // Made anew as the system makes it (default constructor, saved arguments): the same event, its creator's menu.
        Fragment again = Fragment.instantiate(home, EventCommentFragment.class.getName(), shown(home, EventCommentFragment.class).getArguments());
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content, again).commitNow();
        // `row` finds the question again in the recreated fragment, so the list reloads from the
        // saved arguments alone.
        row(again.getView(), R.id.listConversation, R.id.frag_msg_content, QUESTION);
        assertEquals("Quiz du soir", home.getSupportActionBar().getTitle());
        assertNotNull(menu(home).findItem(R.id.menu_action_quizz));

        // Paul is a guest, so he gets no quiz menu.
        home = comments(b);
        assertNull(menu(home).findItem(R.id.menu_action_quizz));
        View question = row(shown(home, EventCommentFragment.class).getView(), R.id.listConversation, R.id.frag_msg_content, QUESTION);
        // On a guest's phone, the pointing-hand image on the question is animated.
        assertNotNull(question.findViewById(R.id.frag_msg_hand_quizz).getAnimation());
        question.findViewById(R.id.frag_msg_btn_quizz).performClick();
        QuizzActivity answers = opened(home, QuizzActivity.class, 0);
        // The dialog count is taken before answering, so a sent answer would show as an extra
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        answers.findViewById(R.id.quizz_action).performClick(); // closed without answering: nothing sent
        answer(home, answers);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        question.findViewById(R.id.frag_msg_btn_quizz).performClick();
        answers = opened(home, QuizzActivity.class, 0);
        // The answer picker lists three choices, with the right one, "TF1", first.
        View right = rows(answers.getWindow().getDecorView(), R.id.recyclerview_list, 3).get(0);
        assertEquals("TF1", text(right, R.id.list_item_question));
        right.findViewById(R.id.list_item_table).performClick();
        answer(home, answers);
        // Waits until the latest dialog has closed, which here follows sending the answer.
        until(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
        pass(1200);
        // A right answer leaves at least one pink star on screen after 1.2 seconds.
        assertTrue(particles(home.getWindow().getDecorView()) > 0);

        home = comments(a);
        clickMenu(home, R.id.menu_action_quizz_score);
        QuizzScoreActivity scores = opened(home, QuizzScoreActivity.class, 0);
        View paul = row(scores.getWindow().getDecorView(), R.id.recyclerview_list, R.id.frag_msg_fullname, b.fullname());
        // One right answer counts as one point.
        assertEquals("1.0 points", text(paul, R.id.frag_msg_content));
        until(() -> ((ImageView) paul.findViewById(R.id.frag_msg_avatar)).getDrawable()); // the avatar's address
        as(b);
        // Two more answers go straight to the quiz thread, one wrong and one right, without Paul's
        // screen.
        calls().run(new QueryPostMessage(calls(), calls().context), EventCommentFragment.QUIZZ_THREAD_ID, "@false@France 2", "false", null);
        calls().run(new QueryPostMessage(calls(), calls().context), EventCommentFragment.QUIZZ_THREAD_ID, "@true@TF1", "false", null);
        as(a);
        // Toasts are counted first, so the wait below ends only on a new toast.
        int toasts = ShadowToast.shownToastCount();
        scores.findViewById(R.id.profil_raz).performClick(); // counts from the last answers seen
        until(() -> ShadowToast.shownToastCount() > toasts ? true : null);
        // The reset reports the two answers posted since.
        assertEquals("Nombre de message ->2", ShadowToast.getTextOfLatestToast());
        rows = rows(scores.getWindow().getDecorView(), R.id.recyclerview_list, 1);
        assertEquals(1, rows.size());
        // After the reset a single row remains, showing 2.0 points.
        assertEquals("2.0 points", text(rows.get(0), R.id.frag_msg_content));
        scores.findViewById(R.id.profil_raz).performClick();
        // A second reset must leave the score list empty.
        until(() -> rows(scores.getWindow().getDecorView(), R.id.recyclerview_list, 0).isEmpty() ? true : null);
    }

    /** The account's phone, on the comments of its only event. */
    private static HomeActivity comments(Account account) {
        // Logs in on the events screen.
        HomeActivity home = login(account, R.id.nav_evenements);
        // Every account here has exactly one event, so the first row is opened.
        rows(shown(home, EventFragment.class).getView(), R.id.listEvents, 1).get(0).findViewById(R.id.frag_event_content).performClick();
        shown(home, EventCommentFragment.class);
        // Idling lets the comment screen finish its pending work before the caller reads it.
        idle();
        return home;
    }

    private static int particles(View view) {
        int count = 0;
        // A star counts only if the image has a drawable and that drawable was created from
        // `star_pink`.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.star_pink) count++;
        if (view instanceof ViewGroup) {
            // Recurses into every child, so stars nested at any depth are counted.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += particles(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
