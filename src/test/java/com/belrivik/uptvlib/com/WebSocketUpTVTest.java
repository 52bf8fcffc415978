/*
 * Checks WebSocketUpTV against a plain TCP peer on the loopback address: the task sends its bytes,
 * and whatever comes back, or the error, ends up as the text of the TextView it was given. In the
 * first test the peer reads exactly the four bytes sent and answers in two writes with a pause
 * between. The test then waits for the view to show the whole answer. The second test points the
 * task at a port just released to see the error text.
 */
package com.belrivik.uptvlib.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belrivik.uptvlib.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebSocketUpTVTest {

    /** The answer comes in two reads of the 1024-byte buffer, the split falling inside "ç". */
    @Test
    public void showsThePeersWholeAnswerToTheBytesSentEvenWithAnAccentAcrossTwoReads() throws Exception {
        // 1023 minus 2 gives 1021 x's; with re after them the first 1023 bytes are ASCII, so ç,
        // two bytes in UTF-8, starts at byte 1023 and the first 1024-byte write ends in the middle
        // of it.
        String padding = "x".repeat(1023 - "re".length());
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread echo = new Thread(() -> {
                try (Socket socket = peer.accept()) {
                    InputStream in = socket.getInputStream();
                    byte[] asked = new byte[4];
                    int read = 0;
                    // A read may return fewer bytes than asked, so the loop goes on until all four
                    // are in.
                    while (read < asked.length) {
                        read += in.read(asked, read, asked.length - read);
                    }
                    OutputStream out = socket.getOutputStream();
                    byte[] answer = (padding + "reçu " + new String(asked, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    out.write(answer, 0, 1024);
                    out.flush();
                    // The pause lets the first write be taken alone before the rest arrives,
                    // giving the task two separate reads.
                    Thread.sleep(200);
                    out.write(answer, 1024, answer.length - 1024);
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
            echo.start();
            TextView view = new TextView(RuntimeEnvironment.getApplication());
            new WebSocketUpTV("127.0.0.1", peer.getLocalPort(), view).execute((Object) "PING".getBytes(StandardCharsets.UTF_8));

            assertEquals(padding + "reçu PING", Wait.until(() -> view.getText().length() > 0 ? view.getText().toString() : null));
        }
    }

    @Test
    public void showsTheErrorOfAnUnreachableAddress() throws Exception {
        // Binding port 0 and closing at once leaves a port with no listener, so the task's
        // connection is refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        new WebSocketUpTV("127.0.0.1", closed, view).execute((Object) new byte[]{1});

        String shown = Wait.until(() -> view.getText().length() > 0 ? view.getText().toString() : null);
        assertTrue(shown, shown.startsWith("IOException: java.net.ConnectException"));
    }
}
