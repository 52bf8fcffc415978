/*
 * Points JSONParser's request helpers at a one-shot Peer and checks both what they send and how
 * their answer reads through UptvBddInfo. A JSON error body behind a 401 is kept as the server's
 * answer. An unreachable port, or a non-JSON 502 page, becomes a failure with a message. A
 * multipart upload carries the text parts and the bytes of the files behind the given URIs. The
 * tests read peer.request() only after the call returns, and Peer stores the request before
 * writing its answer.
 */
package com.belrivik.uptvlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void aRefusalComesBackAsTheServersAnswerAndTheTokenAndFormAreSent() throws Exception {
        try (Peer peer = new Peer("401 Unauthorized", "application/json",
                "{\"success\":false,\"message\":\"Mot de passe incorrect\"}")) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("email", "léa@example.org"));
            // The form value is URL-encoded: é becomes its UTF-8 bytes %C3%A9 and @ becomes %40,
            // as the last assertion on the body shows.
            UptvBddInfo info = new UptvBddInfo(JSONParser.putJSONFromUrl(peer.url("/api/users/7"), params, "t0k"));

            assertFalse(info.isSuccess());
            assertEquals("Mot de passe incorrect", info.getMessage());
            assertTrue(peer.request().startsWith("PUT /api/users/7 "));
            assertTrue(peer.request().contains("Authorization: Bearer t0k\r\n"));
            assertTrue(peer.request().contains("application/x-www-form-urlencoded"));
            assertTrue(peer.request().endsWith("email=l%C3%A9a%40example.org"));
        }
    }

    @Test
    public void anUnreachableServerOrAnAnswerThatIsNoJsonIsAFailureWithAMessage() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The port was freed just above, so the GET cannot connect.
        UptvBddInfo unreachable = new UptvBddInfo(JSONParser.getJSONFromUrl("http://127.0.0.1:" + closed + "/api/events", ""));
        assertFalse(unreachable.isSuccess());
        assertFalse(unreachable.getMessage().isEmpty());

        try (Peer peer = new Peer("502 Bad Gateway", "text/html", "<html>proxy</html>")) {
            UptvBddInfo notJson = new UptvBddInfo(JSONParser.deleteJSONFromUrl(peer.url("/api/friends/3"), ""));
            assertFalse(notJson.isSuccess());
            // The failure message holds the status code 502 although the body is HTML.
            assertTrue(notJson.getMessage().contains("502"));
            // An empty token sends no Authorization header at all.
            assertFalse(peer.request().contains("Authorization"));
        }
    }

    @Test
    public void anUploadSendsTheTextPartsAndTheFilesOfTheUris() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        // The file is written to the app cache so that Uri.fromFile points to real bytes the
        // upload has to read.
        Files.write(photo.toPath(), "JPEG-BYTES".getBytes(StandardCharsets.UTF_8));
        try (Peer peer = new Peer("200 OK", "application/json", "{\"success\":true,\"messageId\":\"m1\"}")) {
            ArrayList<Uri> files = new ArrayList<>(Collections.singletonList(Uri.fromFile(photo)));
            UptvBddInfo info = new UptvBddInfo(JSONParser.multipartRequest(peer.url("/api/messages/t1"),
                    Collections.singletonMap("content", "Bonjour"), files, "image", "text/plain", "t0k", context));

            assertEquals("m1", info.getValue("messageId"));
            String request = peer.request();
            assertTrue(request.contains("multipart/form-data; boundary="));
            // The text part names its field content and takes text/plain, the type passed as the
            // fifth argument.
            assertTrue(request.contains("name=\"content\"\r\nContent-Type: text/plain"));
            assertTrue(request.contains("\r\n\r\nBonjour\r\n"));
            // The file part is named after the fourth argument, image, and keeps the file's own
            // name.
            assertTrue(request.contains("name=\"image\"; filename=\"photo.jpg\""));
            assertTrue(request.contains("JPEG-BYTES"));
        }
    }
}
