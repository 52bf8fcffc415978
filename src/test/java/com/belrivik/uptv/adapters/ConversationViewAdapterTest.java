/*
 * Builds conversation, mailbox, user and event rows with Robolectric from data shaped like the
 * server's and checks what each row shows. `message` turns a sender, a date and a text into JSON
 * and maps it through `ContentFactory`, so the rows are built from parsed messages rather than
 * hand-set fields. `rows` attaches a `ConversationViewAdapter` to a laid-out `RecyclerView` in a
 * fresh activity and collects its rows. `bound` instead binds one holder to several positions in
 * turn, so the last binding must overwrite everything the earlier ones set. `resource` reads back
 * which drawable resource an image was created from.
 */
package com.belrivik.uptv.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.SocialSteps;
import com.belrivik.uptv.fragment.AbstractMessageFragment;
import com.belrivik.uptvlib.ParisZone;
import com.belrivik.uptvlib.bdd.web.content.Channel;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Event;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.content.Thread;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.util.StringUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rows of a conversation or of an event's comments, as the server's messages make them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationViewAdapterTest {

    @Rule
    public final ParisZone paris = new ParisZone();

    @Test
    public void eachDayOpensASectionAndASendersNextMessageInItHasNoAvatar() throws Exception {
        List<View> rows = rows(false, message("paul", "2018-05-23T18:30:00.000Z", "Bonsoir"),
                message("paul", "2018-05-23T18:31:00.000Z", "Ça va ?"), message("lea", "2018-05-23T21:59:00.000Z", "Oui"),
                message("lea", "2018-05-23T22:01:00.000Z", "Bonne nuit"));
        // 21:59Z and 22:01Z fall on different days only where local time runs two hours ahead of
        // UTC, as Paris does in May, so these sections hold only under such a zone.
        String[] sections = {"mercredi 23 mai 2018", null, null, "jeudi 24 mai 2018"};
        // Paul's second message follows his first within the same day and loses its avatar. Léa's
        // first message shows hers, and her 22:01Z message opens a new day, so it shows its avatar
        // again.
        boolean[] avatars = {true, false, true, true};
        for (int i = 0; i < rows.size(); i++) {
            TextView section = rows.get(i).findViewById(R.id.frag_msg_section_date);
            // The section header must be visible exactly where a date is expected, and hidden on
            // the two rows that continue a day.
            assertEquals(sections[i] != null, section.getVisibility() == View.VISIBLE);
            if (sections[i] != null) assertEquals(sections[i], section.getText().toString());
            assertEquals(avatars[i], rows.get(i).findViewById(R.id.frag_msg_layout_avatar).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void answersShowTheirTextOtherAtSignsStayAndOnlyTheLastQuestionIsOfferedToGuests() throws Exception {
        // A `#1#` prefix marks question 1, and `@true@` marks an answer. The address in the third
        // message contains an at-sign but does not start with that pattern, so it must be shown
        // whole.
        Message[] messages = {message("lea", "2018-05-23T18:30:00.000Z", "#1#Quelle chaîne ?"),
                message("paul", "2018-05-23T18:31:00.000Z", "@true@TF1"),
                message("paul", "2018-05-23T18:32:00.000Z", "Écris à paul@example.org"),
                message("lea", "2018-05-23T18:33:00.000Z", "#2#Quel numéro ?")};
        // The quiz id comes from the digits between the two hash signs of the first message.
        assertEquals("1", messages[0].getData_quizz());
        List<View> guest = rows(false, messages);
        String[] shown = {"Quelle chaîne ?", "TF1", "Écris à paul@example.org", "Quel numéro ?"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], SocialSteps.text(guest.get(i), R.id.frag_msg_content));
            // For a guest only the last question (index 3) offers the quiz; the earlier question
            // at index 0 does not.
            assertEquals(i == 3, guest.get(i).findViewById(R.id.frag_msg_layout_quizz).getVisibility() == View.VISIBLE);
        }
        // With the creator flag set, no row offers the quiz, not even the last question.
        for (View row : rows(true, messages)) {
            assertFalse(row.findViewById(R.id.frag_msg_layout_quizz).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnMessageThreadUserOrEvent() throws Exception {
        User lea = new User("lea", "default.png", "Léa", "Martin");
        Friend paul = new Friend(), jean = new Friend();
        paul.setId("paul");
        paul.setPicturePath("paul.png");
        jean.setId("jean");
        lea.setFriends(new ArrayList<>(List.of(paul, jean)));
        // Paul and Jean are Léa's friends but Marc is not, and the third message is Marc's.
        ConversationViewAdapter_origin messages = new ConversationViewAdapter_origin(lea, new ArrayList<>(List.of(message("paul", "2018-05-23T18:30:00.000Z", "Bonsoir"),
                message("lea", "2018-05-23T18:31:00.000Z", "Oui"), message("marc", "2018-05-23T18:32:00.000Z", "Salut"))), null);
        // Ending on position 1, Léa's own message, the bubble must be the blue one even though the
        // holder first showed Paul's.
        View row = bound(messages, 0, 1);
        assertEquals(R.drawable.chat_bulle_blue, shadowOf(row.findViewById(R.id.frag_msg_layout_content).getBackground()).getCreatedFromResId());
        // Ending on Marc's message, the row must show the green bubble, the right-hand arrow and
        // the right-hand avatar with the default image.
        row = bound(messages, 0, 1, 2);
        assertEquals(R.drawable.chat_bulle_green, shadowOf(row.findViewById(R.id.frag_msg_layout_content).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.frag_msg_img_arrow_right).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.frag_msg_avatar_right).getVisibility());
        assertEquals(R.drawable.avatar_550x550px, resource(row, R.id.frag_msg_avatar_right));

        // The three threads give a named two-person thread, an unnamed one with Jean, and a
        // three-person thread named "Match".
        lea.setThreads(new ArrayList<>(List.of(thread("Soirée", "2018-05-23T18:30:00.000Z", "lea", "paul"),
                thread("", "2018-05-24T18:30:00.000Z", "lea", "jean"), thread("Match", "2018-05-25T18:30:00.000Z", "lea", "marc", "paul"))));
        // The holder ends on the unnamed thread with Jean, who has no picture set, so the default
        // avatar must replace whatever the first thread showed.
        row = bound(new MailBoxViewAdapter(lea, null), 0, 1);
        assertEquals(R.drawable.avatar_550x550px, resource(row, R.id.frag_conv_avatar));
        row = bound(new MailBoxViewAdapter(lea, null), 1, 2);
        assertEquals("Match", SocialSteps.text(row, R.id.frag_conv_fullname));
        // The "Match" thread has three participants and its badge reads 3.
        assertEquals("3", SocialSteps.text(row, R.id.badge_counter_text));
        // The expected date goes through `getLastDate` itself, so this checks the row uses that
        // formatting rather than a fixed text.
        assertEquals(StringUtils.getLastDate("2018-05-25T18:30:00.000Z"), SocialSteps.text(row, R.id.frag_conv_lastdate));

        User marc = new User("marc", "marc.png", "Marc", "Dupont"), anne = new User("anne", "default.png", "Anne", "Petit");
        anne.setSelected(true);
        // Marc is bound first, then Anne. Her selection must tick the box, and her default picture
        // must give the generic icon in place of anything left from Marc.
        row = bound(new UsersViewAdapter(new ArrayList<>(List.of(marc, anne)), null, true), 0, 1);
        assertTrue(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        assertEquals(R.drawable.icone_avatar, resource(row, R.id.frag_conv_avatar));

        // `dinner` has no programme, so after `film` the description must be cleared to an empty
        // string rather than keep the film's text.
        Event film = new Event(), dinner = new Event();
        Program programme = new Program("film", "2018-05-23T20:50:00", "2018-05-23T22:30:00", "Film");
        programme.setChannel(new Channel("channel1", 1, "TF1"));
        film.setProgram(programme);
        row = bound(new EventViewAdapter(new ArrayList<>(List.of(film, dinner)), null), 0, 1);
        assertEquals("", SocialSteps.text(row, R.id.frag_prog_descripton));
    }

    /** A message as the server sends it. */
    private static Message message(String sender, String date, String content) throws Exception {
        // The message's `_id` reuses the date, and every sender gets a `default.png` picture and
        // an empty last name.
        return ContentFactory.mapJsonMessage(new JSONObject().put("_id", date).put("date", date).put("timestamp", "0").put("content", content)
                .put("sender", new JSONObject().put("_id", sender).put("name", new JSONObject().put("firstname", sender).put("lastname", "")).put("fullname", sender).put("picturePath", "default.png")));
    }

    /** The rows Léa's screen lays out; creator: the screen is the event's owner's. */
    private static List<View> rows(boolean creator, Message... messages) {
        // Each call gets its own activity, so no row state is shared between calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConversationViewAdapter adapter = new ConversationViewAdapter(new User("lea", "default.png", "Léa", "Martin"),
                new ArrayList<>(List.of(messages)), new AbstractMessageFragment(), activity);
        // The flag is set before the adapter is attached, so the first binding already sees it.
        adapter.setEventOrThreadCreator(creator);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.listConversation);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Putting the list on screen lets it lay out and create the rows that `SocialSteps.rows`
        // then reads.
        activity.setContentView(list);
        return SocialSteps.rows(list, R.id.listConversation, messages.length);
    }
    private static Thread thread(String name, String date, String... participants) {
        Thread thread = new Thread();
        thread.setThreadName(name);
        thread.setLastMessageDate(date);
        thread.setParticipants(new ArrayList<>(Arrays.asList(participants)));
        return thread;
    }

    /** The row of one holder, bound to these positions in turn, as a list that recycles it does. */
    private static <H extends RecyclerView.ViewHolder> View bound(RecyclerView.Adapter<H> adapter, int... positions) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // View type 0 is passed for every adapter, and the `FrameLayout` only serves as the parent
        // to inflate against.
        H holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        // Rebinding the same holder position after position is what a scrolling list does when it
        // recycles a row.
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int resource(View row, int image) {
        // Compares resources, not images: it returns the id that the image view's current drawable
        // was created from.
        return shadowOf(((ImageView) row.findViewById(image)).getDrawable()).getCreatedFromResId();
    }
}
