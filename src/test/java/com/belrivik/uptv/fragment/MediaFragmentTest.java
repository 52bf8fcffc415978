/*
 * Checks the photos screen. Pictures returned from a chooser are uploaded, and their URLs are sent
 * as one JSON message on the cast namespace to StandInChromecast. Once the session ends, the
 * message is only written to the log under the tag "sendMessage() -> ". The pick helper plays the
 * gallery side of the chooser. Calls.fetch downloads each URL so the served bytes can be compared
 * with the picked files.
 */
package com.belrivik.uptv.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.Walk;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.google.android.gms.cast.framework.StandInChromecast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaFragmentTest {

    /**
     * Resetting before each test keeps messages and session state from one test out of the next.
     */
    @Before
    public void noSession() {
        StandInChromecast.reset();
    }

    @Test
    public void picturesAreUploadedThenShownOnTheChromecastOrOnlyLoggedWithoutASession() throws Exception {
        HomeActivity home = Walk.home().get();
        String namespace = home.getString(R.string.cast_namespace);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_photos, 0);
        // Idling runs the work posted by the route and navigation taps, so the photos fragment is
        // shown before pick is called.
        shadowOf(Looper.getMainLooper()).idle();

        // Different sizes and colours give the two files different bytes, so the order of the URLs
        // can be checked.
        Uri red = Walk.picture(Uri.fromFile(new File(home.getCacheDir(), "red.jpg")), 64, 48, Color.RED);
        Uri blue = Walk.picture(Uri.fromFile(new File(home.getCacheDir(), "blue.jpg")), 48, 64, Color.BLUE);
        pick(home, red, blue);
        // The lambda returns null while no message has arrived, then the first message.
        StandInChromecast.Message shown = Walk.until(() -> StandInChromecast.messages().isEmpty() ? null : StandInChromecast.messages().get(0));
        assertEquals(namespace, shown.namespace);
        JSONArray urls = new JSONObject(shown.message).getJSONArray("urls");
        assertEquals(2, urls.length());
        // The URLs follow the pick order, and each serves exactly the uploaded file.
        assertArrayEquals(bytes(red), Calls.fetch(urls.getString(0)));
        assertArrayEquals(bytes(blue), Calls.fetch(urls.getString(1)));
        assertEquals("2 photo(s) envoyée(s) au téléviseur", Steps.text(home, R.id.frag_media_state));

        // No session: the upload still happens, the message is only logged.
        StandInChromecast.endSession();
        // The order is reversed here so the logged URLs can be told apart from the first upload.
        pick(home, blue, red);
        Walk.until(() -> Steps.text(home, R.id.frag_media_state).startsWith("2 photo(s) envoyée(s)")
                && !ShadowLog.getLogsForTag("sendMessage() -> ").isEmpty() ? true : null);
        JSONArray logged = new JSONObject(ShadowLog.getLogsForTag("sendMessage() -> ").get(0).msg).getJSONArray("urls");
        assertArrayEquals(bytes(blue), Calls.fetch(logged.getString(0)));
        assertArrayEquals(bytes(red), Calls.fetch(logged.getString(1)));
        assertEquals(1, StandInChromecast.messages().size());
    }

    /** Taps "pick", then the gallery gives back these pictures. */
    private static void pick(HomeActivity home, Uri... pictures) {
        home.findViewById(R.id.frag_media_pick).performClick();
        Intent chooser = Walk.started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The first picture seeds the ClipData, so pictures must hold at least one Uri; the rest
        // are added as items in order.
        ClipData picked = ClipData.newRawUri("", pictures[0]);
        for (int i = 1; i < pictures.length; i++) picked.addItem(new ClipData.Item(pictures[i]));
        Intent result = new Intent();
        result.setClipData(picked);
        // Robolectric delivers the result as if the chooser had returned RESULT_OK with these
        // clips.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, result);
        // The state line reports the count being sent as soon as the result arrives, before any
        // upload ends.
        assertTrue(Steps.text(home, R.id.frag_media_state).startsWith("Envoi de " + pictures.length));
    }

    private static byte[] bytes(Uri file) throws Exception {
        return Files.readAllBytes(new File(file.getPath()).toPath());
    }
}
