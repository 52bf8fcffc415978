/*
 * Sends two cached files for the current user through QueryCastImage and checks that the answer
 * lists two URLs serving the same bytes in the same order. The same call sent with an empty token
 * then fails with a message.
 */
package com.belrivik.uptvlib.bdd.web.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pictures MediaFragment sends to the cast API. */
@RunWith(RobolectricTestRunner.class)
public class CastQueriesTest {

    private final Calls calls = new Calls();

    @Test
    public void castPicturesAreServedAtTheAnsweredUrls() throws Exception {
        Calls.Account me = calls.register("Léa");
        byte[] one = {(byte) 0xFF, (byte) 0xD8, 1}, two = {(byte) 0x89, 'P', 'N', 'G', 2};

        UptvBddInfo sent = calls.run(new QueryCastImage(calls, calls.context), me.id,
                Calls.list(calls.file("un.jpg", one), calls.file("deux.png", two)));
        // The urls array follows the order of the files sent.
        JSONArray urls = sent.getJSONArray("urls");
        assertEquals(2, urls.length());
        assertArrayEquals(one, Calls.fetch(urls.getString(0)));
        assertArrayEquals(two, Calls.fetch(urls.getString(1)));

        // An empty token makes the next request carry no user.
        calls.web.setUserToken("");
        UptvBddInfo anonymous = calls.run(new QueryCastImage(calls, calls.context), me.id, Calls.list(calls.file("un.jpg", one)));
        assertFalse(anonymous.isSuccess());
        assertFalse(anonymous.getMessage().isEmpty());
    }
}
