/*
 * Covers messaging in three tests through Calls and the query classes. The first covers thread
 * listing, access and deletion. The second covers posting, paging and polling of messages, with
 * attachments fetched back from the server. The third covers pushes sent by FCM_Notifier.
 * newThread creates a thread naming only the given account. thread and messages turn a list answer
 * into what the assertions need: one thread by id or null, and Message objects in server order.
 */
package com.belrivik.uptvlib.bdd.web.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrivik.uptv.messaging.FCM_Notifier;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.util.JSONParser;
import com.belrivik.uptvlib.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/** Threads (MailBoxFragment), their messages (MessageFragment, ConversationViewAdapter) and the push to participants. */
@RunWith(RobolectricTestRunner.class)
public class MessagesQueriesTest {

    private final Calls calls = new Calls();
    private final Context context = calls.context;

    @Test
    public void aThreadIsListedJoinedByAnAddedParticipantAndDeleted() throws Exception {
        Calls.Account b = calls.register("Paul");
        Calls.Account c = calls.register("Marc");
        Calls.Account a = calls.register("Léa");
        String threadId = newThread(b);

        calls.as(b);
        JSONObject listed = thread(calls.run(new QueryGetConversations(calls, context)), threadId);
        JSONArray participants = listed.getJSONArray("participants");
        // Only b was passed at creation, yet two participants are listed with a's id among them,
        // so the creating account is added by the server.
        assertEquals(2, participants.length());
        assertTrue(participants.toString().contains(a.id));
        assertEquals("", listed.getString("threadName"));
        assertNotNull(StringUtils.formateDate(listed.getString("lastMessageDate")));
        // Asking for conversations after the thread's own last message date must succeed and leave
        // the thread out.
        UptvBddInfo after = calls.run(new QueryGetConversations(calls, context), "false", listed.getString("lastMessageDate"));
        assertTrue(after.getMessage(), after.isSuccess());
        assertNull(thread(after, threadId));

        calls.as(c);
        // Before being added, c cannot read the thread's messages; the same read succeeds once a
        // has added c.
        UptvBddInfo outsider = calls.run(new QueryGetConversationMessages(calls, context), threadId);
        assertFalse(outsider.isSuccess());
        assertFalse(outsider.getMessage().isEmpty());
        calls.as(a);
        // The added ids travel in an array under the key list.
        JSONObject guests = new JSONObject().put("list", new JSONArray().put(c.id));
        assertTrue(calls.run(new QueryAddThreadParticipants(calls, context), threadId, guests).isSuccess());
        calls.as(c);
        assertTrue(calls.run(new QueryGetConversationMessages(calls, context), threadId).isSuccess());

        calls.as(a);
        assertTrue(calls.run(new QueryDeleteMailBox(calls, context), threadId).isSuccess());
        // After deletion the thread no longer appears in the deleting account's listing.
        assertNull(thread(calls.run(new QueryGetConversations(calls, context)), threadId));
    }

    @Test
    public void textPicturesAudioAndVideoArePagedPolledAndServedAtTheAppsUrls() throws Exception {
        Calls.Account b = calls.register("Paul");
        Calls.Account a = calls.register("Léa");
        String threadId = newThread(b);
        // The three short byte arrays are sent as a picture, a voice recording and a video file,
        // then fetched back and compared byte for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 7}, wav = {'R', 'I', 'F', 'F', 8}, mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

        // A null file list here and an empty one later both post a text-only message.
        assertTrue(calls.run(new QueryPostMessage(calls, context), threadId, "Bonjour", "false", null).hasKey("messageId"));
        assertTrue(calls.run(new QueryPostMessage(calls, context), threadId, "", "false",
                Calls.list(calls.file("photo.png", png))).hasKey("messageId"));
        assertTrue(calls.run(new QueryPostMessageAudio(calls, context), threadId, Calls.list(calls.file("voix.wav", wav))).hasKey("messageId"));
        assertTrue(calls.run(new QueryPostMessageVideo(calls, context), threadId, Calls.list(calls.file("clip.mp4", mp4))).hasKey("messageId"));
        // These go straight through calls.web; with the four posts above they make 24 messages. A
        // page of 20 is then filled by n0 to n19 alone, and the four earlier posts are left for
        // the previous page.
        for (int i = 0; i < 20; i++) {
            assertTrue(calls.web.postThreadMessage(threadId, "n" + i, "false", null).isSuccess());
        }

        // The first page is the newest 20; "previous" gives the four before them, oldest first.
        calls.as(b);
        UptvBddInfo page = calls.run(new QueryGetConversationMessages(calls, context), threadId);
        ArrayList<Message> newest = messages(page);
        assertEquals(20, newest.size());
        assertEquals("n19", newest.get(19).getContent());
        ArrayList<Message> older = messages(calls.run(new QueryGetConversationMessages(calls, context), threadId, page.getValue("previous")));
        assertEquals(4, older.size());
        assertEquals("Bonjour", older.get(0).getContent());
        assertEquals("Léa Testeur", older.get(0).getSender().getFullname());
        // Attachments come back under the server base URL: images through getUrlImage at mobile
        // size, audio and video by joining the audio/ and video/ prefixes to the stored paths.
        assertArrayEquals(png, Calls.fetch(UptvWebBdd.getUrl() + older.get(1).getUrlImage(Message.SIZE_MOBILE_PIC)));
        assertArrayEquals(wav, Calls.fetch(UptvWebBdd.getUrl() + "audio/" + older.get(2).getAudioPath()));
        assertArrayEquals(mp4, Calls.fetch(UptvWebBdd.getUrl() + "video/" + older.get(3).getVideoPath()));

        // Polling with "next" gives only what came after the page; new messages leave out the caller's own.
        String next = page.getValue("next");
        // The next cursor taken right after the page yields nothing until more is posted.
        assertTrue(messages(calls.run(new QueryGetConversationMessages(calls, context), threadId, next)).isEmpty());
        assertTrue(calls.run(new QueryPostMessage(calls, context), threadId, "Salut", "false", new ArrayList<>()).isSuccess());
        calls.as(a);
        assertTrue(calls.run(new QueryPostMessage(calls, context), threadId, "Encore", "false", null).isSuccess());
        calls.as(b);
        // Both later posts come back through next, b's own Salut first and a's Encore second.
        ArrayList<Message> polled = messages(calls.run(new QueryGetConversationMessages(calls, context), threadId, next));
        assertEquals(2, polled.size());
        assertEquals("Encore", polled.get(1).getContent());
        // Asking for new messages since n19's date gives one, Encore, since Salut was posted by b,
        // the caller.
        UptvBddInfo fresh = calls.run(new QueryGetNewMessages(calls, context), newest.get(19).getDate());
        assertEquals(1, fresh.getJSONArray("messages").length());
        assertEquals("Encore", ContentFactory.mapJsonMessage(fresh.getJSONArray("messages").getJSONObject(0)).getContent());
    }

    @Test
    public void thePushToAParticipantIsKeptAndOneToNobodyRefused() throws Exception {
        Calls.Account b = calls.register("Paul");

        // Sent to b's id with type message and id t42 in its data part, which the assertions below
        // read back.
        FCM_Notifier.sendPush(b.id, "UpTV", "Nouveau message", "message", "t42");

        String sent = UptvWebBdd.getUrl() + "fcm/sent?to=" + b.id;
        // The server's record of pushes sent to b is polled until a first one appears.
        JSONObject push = Wait.until(() -> JSONParser.getJSONFromUrl(sent, null).optJSONArray("pushes").optJSONObject(0));
        assertEquals("Nouveau message", push.getJSONObject("notification").getString("body"));
        assertEquals("message", push.getJSONObject("data").getString("type"));
        assertEquals("t42", push.getJSONObject("data").getString("id"));

        // With no one to send to, the server refuses and FCM_Notifier logs its message.
        FCM_Notifier.sendPush(null, "UpTV", "Nouveau message", "message", "t42");
        // This step passes once a log under the FCM_Notifier tag starts with the failure text for
        // a null recipient.
        Wait.until(() -> ShadowLog.getLogsForTag("FCM_Notifier").stream()
                .filter(log -> log.msg.startsWith("Push to null failed")).findFirst().orElse(null));
    }

    /** A one-to-one thread with that user, made as MailBoxFragment does. */
    private String newThread(Calls.Account with) throws Exception {
        // An empty threadName is sent, and the listing test expects it back as an empty string.
        JSONObject json = new JSONObject().put("participants", new JSONArray().put(with.id)).put("threadName", "");
        UptvBddInfo created = calls.run(new QueryPostThread(calls, context), json);
        assertTrue(created.getMessage(), created.isSuccess());
        // The new thread's id is read from _id of the thread object in the answer.
        return created.getJSONObject("thread").getString("_id");
    }

    /**
     * Searches the threads array by _id and returns null when the id is absent, which the tests
     * use to assert that a thread is not listed.
     */
    private static JSONObject thread(UptvBddInfo list, String id) throws JSONException {
        JSONArray threads = list.getJSONArray("threads");
        for (int i = 0; i < threads.length(); i++) {
            if (threads.getJSONObject(i).getString("_id").equals(id)) return threads.getJSONObject(i);
        }
        return null;
    }

    /**
     * Maps each entry of the messages array in the order the server sent it, which the index-based
     * assertions depend on.
     */
    private static ArrayList<Message> messages(UptvBddInfo page) throws JSONException {
        ArrayList<Message> list = new ArrayList<>();
        JSONArray messages = page.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) list.add(ContentFactory.mapJsonMessage(messages.getJSONObject(i)));
        return list;
    }
}
