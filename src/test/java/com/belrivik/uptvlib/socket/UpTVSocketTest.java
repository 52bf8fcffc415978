/*
 * Sets up a thread with one message through the web calls, then talks to UpTVSocket's socket.io
 * client. It registers listeners for the authentication and last-messages replies and connects. It
 * then checks that an unknown token is refused, that a's token is accepted with a's user, and that
 * the last-messages reply ends with the message posted just before. Each reply is caught into an
 * AtomicReference that Wait.until polls. The finally block disconnects and removes the listeners
 * whatever the outcome.
 */
package com.belrivik.uptvlib.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.query.Calls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import io.socket.client.Socket;

/** The socket.io client of UpTVSocket against the stand-in server on uptv.example:5221. */
@RunWith(RobolectricTestRunner.class)
public class UpTVSocketTest {

    @Test
    public void authenticatedWithATokenItGetsTheUsersLastMessage() throws Exception {
        Calls calls = new Calls();
        Calls.Account b = calls.register("Paul");
        Calls.Account a = calls.register("Léa");
        UptvBddInfo thread = calls.web.newThread(new JSONObject().put("participants", new JSONArray().put(b.id)).put("threadName", ""));
        String threadId = thread.getJSONObject("thread").getString("_id");
        String messageId = calls.web.postThreadMessage(threadId, "Par la socket", "false", null).getValue("messageId");

        AtomicReference<JSONObject> auth = new AtomicReference<>(), last = new AtomicReference<>();
        Socket socket = UpTVSocket.getInstance();
        socket.on(UpTVSocket.AUTHENTICATION_RES, args -> auth.set((JSONObject) args[0]));
        socket.on(UpTVSocket.GETLASTMESSAGES_RES, args -> last.set((JSONObject) args[0]));
        socket.connect();
        try {
            socket.emit(UpTVSocket.AUTHENTICATION, new JSONObject().put("token", "inconnu"));
            assertFalse(Wait.until(auth::get).getBoolean("success"));
            // Clearing the holder keeps the next wait from returning the earlier refusal at once.
            auth.set(null);
            socket.emit(UpTVSocket.AUTHENTICATION, new JSONObject().put("token", a.token));
            JSONObject authenticated = Wait.until(auth::get);
            assertTrue(authenticated.getBoolean("success"));
            assertEquals(a.id, authenticated.getJSONObject("user").getString("_id"));

            socket.emit(UpTVSocket.GETLASTMESSAGES, new JSONObject());
            JSONArray messages = Wait.until(last::get).getJSONArray("messages");
            // The posted message is expected as the last element of the array.
            Message message = ContentFactory.mapJsonMessage(messages.getJSONObject(messages.length() - 1));
            assertEquals(messageId, message.getId());
            assertEquals("Par la socket", message.getContent());
            assertEquals("Léa Testeur", message.getSender().getFullname());
        } finally {
            socket.disconnect();
            // off() without arguments removes every listener on the socket, including the two
            // added here.
            socket.off();
        }
    }
}
