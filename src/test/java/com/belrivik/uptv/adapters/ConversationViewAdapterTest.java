package com.belrivik.uptv.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.SocialSteps;
import com.belrivik.uptv.fragment.AbstractMessageFragment;
import com.belrivik.uptvlib.ParisZone;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.User;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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
        String[] sections = {"mercredi 23 mai 2018", null, null, "jeudi 24 mai 2018"};
        boolean[] avatars = {true, false, true, true};
        for (int i = 0; i < rows.size(); i++) {
            TextView section = rows.get(i).findViewById(R.id.frag_msg_section_date);
            assertEquals(sections[i] != null, section.getVisibility() == View.VISIBLE);
            if (sections[i] != null) assertEquals(sections[i], section.getText().toString());
            assertEquals(avatars[i], rows.get(i).findViewById(R.id.frag_msg_layout_avatar).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void answersShowTheirTextOtherAtSignsStayAndOnlyTheLastQuestionIsOfferedToGuests() throws Exception {
        Message[] messages = {message("lea", "2018-05-23T18:30:00.000Z", "#1#Quelle chaîne ?"),
                message("paul", "2018-05-23T18:31:00.000Z", "@true@TF1"),
                message("paul", "2018-05-23T18:32:00.000Z", "Écris à paul@example.org"),
                message("lea", "2018-05-23T18:33:00.000Z", "#2#Quel numéro ?")};
        assertEquals("1", messages[0].getData_quizz());
        List<View> guest = rows(false, messages);
        String[] shown = {"Quelle chaîne ?", "TF1", "Écris à paul@example.org", "Quel numéro ?"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], SocialSteps.text(guest.get(i), R.id.frag_msg_content));
            assertEquals(i == 3, guest.get(i).findViewById(R.id.frag_msg_layout_quizz).getVisibility() == View.VISIBLE);
        }
        for (View row : rows(true, messages)) {
            assertFalse(row.findViewById(R.id.frag_msg_layout_quizz).getVisibility() == View.VISIBLE);
        }
    }

    /** A message as the server sends it. */
    private static Message message(String sender, String date, String content) throws Exception {
        return ContentFactory.mapJsonMessage(new JSONObject().put("_id", date).put("date", date).put("timestamp", "0").put("content", content)
                .put("sender", new JSONObject().put("_id", sender).put("name", new JSONObject().put("firstname", sender).put("lastname", "")).put("fullname", sender).put("picturePath", "default.png")));
    }

    /** The rows Léa's screen lays out; creator: the screen is the event's owner's. */
    private static List<View> rows(boolean creator, Message... messages) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConversationViewAdapter adapter = new ConversationViewAdapter(new User("lea", "default.png", "Léa", "Martin"),
                new ArrayList<>(List.of(messages)), new AbstractMessageFragment(), activity);
        adapter.setEventOrThreadCreator(creator);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.listConversation);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        return SocialSteps.rows(list, R.id.listConversation, messages.length);
    }
}
