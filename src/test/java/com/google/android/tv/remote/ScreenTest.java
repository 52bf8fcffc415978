/*
 * Robolectric tests that drive the HomeActivity returned by platform.remote and check both what
 * the screen shows and what the tv object records. Each test starts from a new Platform, with tv
 * looked up by the same name that setUp passes to platform.remote. Actions go through views, menu
 * items and the navigation drawer, and platform.settle() comes between an action and the asserts
 * that read its outcome. Two helpers turn screen state into values that can be compared: orb reads
 * the first circle drawn by a view, and onAir picks a programme from the activity's loaded list.
 */
package com.google.android.tv.remote;

import static com.google.android.tv.remote.Platform.press;
import static com.google.android.tv.remote.Platform.shown;
import static com.google.android.tv.remote.Platform.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.fragment.EventCommentFragment;
import com.belrivik.uptv.fragment.ProgrammeFragment;
import com.belrivik.uptv.fragment.RemoteInputFragment;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.google.android.tv.support.remote.core.StandInTv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

/** Jobs 24 to 27 on the remote in HomeActivity: text, voice, intents to the TV app, programme banner. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private Platform platform;
    private HomeActivity home;
    private StandInTv tv;

    @Before
    public void setUp() {
        platform = new Platform();
        home = platform.remote("Salon TV");
        tv = StandInTv.get("Salon TV");
    }

    @Test
    public void theTvKeyboardOpensThePhoneOneWhoseTypingEditsTheTvField() {
        InputMethodManager keyboard = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        tv.showIme("Rechercher", "");
        platform.settle();
        ImeInterceptView field = home.findViewById(R.id.ime_intercept);
        assertTrue(field.isShown());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("Rechercher", Steps.text(home, R.id.hint));

        // Typing goes through the field's own InputConnection, as a soft keyboard's would, and
        // each edit is checked on tv.text() rather than on the field.
        InputConnection typing = field.onCreateInputConnection(new EditorInfo());
        typing.commitText("Arte", 1);
        typing.deleteSurroundingText(1, 0);
        // Committing "Arte" and then deleting one character before the cursor leaves "Art" on the
        // TV.
        assertEquals("Art", tv.text());
        typing.setSelection(0, 3);
        // With all three characters of "Art" selected, committing "Canal" replaces them, so the TV
        // text becomes "Canal" and not "ArtCanal".
        typing.commitText("Canal", 1);
        assertEquals("Canal", tv.text());
        typing.performEditorAction(EditorInfo.IME_ACTION_DONE);
        // textEdits keeps the calls in order, so its last entry is the editor action, written as
        // "performEditorAction" followed by the action's int code.
        assertEquals("performEditorAction " + EditorInfo.IME_ACTION_DONE, tv.textEdits().get(tv.textEdits().size() - 1));

        // The keyboard menu item toggles: the first use hides the soft keyboard and removes the
        // intercept view from the layout, and the second shows the keyboard again.
        platform.menu(home, R.id.menu_action_keyboard);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertNull(home.findViewById(R.id.ime_intercept));
        platform.menu(home, R.id.menu_action_keyboard);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Back while the keyboard is up closes it and leaves RemoteInputFragment as the shown
        // fragment.
        home.onBackPressed();
        platform.settle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(shown(home) instanceof RemoteInputFragment);
    }

    /** The orb as drawn: its colour and its radius, as a share of the largest. */
    private static String orb(View orb) {
        Canvas canvas = new Canvas();
        orb.draw(canvas);
        ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
        // Twice the radius over the view width gives the diameter as a percentage of the width;
        // for example, a radius of 70 in a 200-wide view gives 100*70*2/200 = 70. Only the first
        // circle drawn is read, and the colour is the paint's ARGB value in hex.
        return Integer.toHexString(circle.paint.getColor()) + " " + Math.round(100 * circle.radius * 2 / orb.getWidth());
    }

    @Test
    public void theMicStartsVoiceOnTheTvAndTheOrbShowsItsSoundLevelsUntilItStops() {
        View mic = home.findViewById(R.id.mic_btn);
        // The expected colours go through the same Integer.toHexString as orb, so the strings
        // compare exactly.
        String idle = Integer.toHexString(home.getResources().getColor(R.color.background_uptv_blue));
        String listening = Integer.toHexString(home.getResources().getColor(R.color.key_red));
        assertEquals(idle + " 70", orb(mic));
        mic.performClick();
        platform.settle();
        assertEquals(1, tv.voiceStarts());
        assertEquals(listening + " 70", orb(mic));

        // A sound level of 80 grows the orb from 70 to 94 percent of the width in the listening
        // colour; stopVoice brings back the idle colour and size.
        tv.voiceLevel(80);
        platform.settle();
        assertEquals(listening + " 94", orb(mic));
        tv.stopVoice();
        platform.settle();
        assertEquals(idle + " 70", orb(mic));
    }

    @Test
    public void installSendConfigurationAndTheUptvButtonEachSendOneIntentToTheTvApp() {
        platform.menu(home, R.id.menu_action_remote_install);
        platform.menu(home, R.id.menu_action_remote_sendconf);
        View uptv = home.findViewById(R.id.uptv_btn);
        // A down, a one-pixel move and an up on the button must count as a single press, since the
        // test expects exactly three intents, one for each of the three actions, in order.
        touch(uptv, MotionEvent.ACTION_DOWN, 5, 5);
        touch(uptv, MotionEvent.ACTION_MOVE, 6, 6);
        touch(uptv, MotionEvent.ACTION_UP, 6, 6);

        List<Intent> intents = tv.intents();
        assertEquals(3, intents.size());
        assertEquals("market://details?id=com.belrivik.androidtv", intents.get(0).getDataString());
        // The second intent has to carry the stored user's email and password, under the keys
        // named by the user_email and user_password string resources.
        User user = UpTvProviderUtils.Factory.get(home).getUser();
        assertEquals("com.belrivik.androidtv.activity.SplashScreen", intents.get(1).getComponent().getClassName());
        assertEquals(user.getEmail(), intents.get(1).getStringExtra(home.getString(R.string.user_email)));
        assertEquals(user.getPassword(), intents.get(1).getStringExtra(home.getString(R.string.user_password)));
        assertEquals("com.belrivik.androidtv.activity.WebActivity", intents.get(2).getComponent().getClassName());
        assertTrue(intents.get(2).hasExtra("site"));
    }

    /** The programme on air on that channel, from the programmes HomeActivity has loaded. */
    private static Program onAir(HomeActivity home, int channel) {
        // The current time is taken again for each programme, and the first match in list order
        // wins; null comes back when no loaded programme is playing on that channel.
        for (Program program : home.getListProgrammes()) {
            if (program.isPlaying(new Date()) && program.getChannel().getNumber() == channel) {
                return program;
            }
        }
        return null;
    }

    @Test
    public void theBannerShowsTheProgrammeOnAirFollowsTheChannelKeysAndCreatesAnEvent() {
        // The banner reads the loaded programmes, so the test waits on getListProgrammes before it
        // checks anything.
        Wait.until(home::getListProgrammes);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The drawer goes to the programme screen and back to the remote; after that the banner
        // must show channel 1's programme on air, both its title and its progress.
        drawer.getMenu().performIdentifierAction(R.id.nav_programme, 0);
        platform.settle();
        drawer.getMenu().performIdentifierAction(R.id.nav_telecommande, 0);
        platform.settle();
        Program first = onAir(home, 1);
        assertEquals(first.getTitle().toString(), Steps.text(home, R.id.frag_prog_title));
        assertEquals(first.getProgression(), ((ProgressBar) home.findViewById(R.id.frag_prog_timeline)).getProgress());

        // channel_up moves the banner from the programme on channel 1 to the one on channel 2.
        press(home.findViewById(R.id.channel_up));
        Program second = onAir(home, 2);
        assertEquals(second.getTitle().toString(), Steps.text(home, R.id.frag_prog_title));
        // Shown again, the remote stays on its channel.
        drawer.getMenu().performIdentifierAction(R.id.nav_programme, 0);
        platform.settle();
        drawer.getMenu().performIdentifierAction(R.id.nav_telecommande, 0);
        platform.settle();
        assertEquals(second.getTitle().toString(), Steps.text(home, R.id.frag_prog_title));

        // Left before the event is made: its answer finds the remote gone and is let be.
        Steps.answersHeldDuring(() -> {
            home.findViewById(R.id.frag_prog_icone_prog).performClick();
            drawer.getMenu().performIdentifierAction(R.id.nav_programme, 0);
            platform.settle();
        });
        // Once the held answers are let through, the programme screen must still be shown, so the
        // late answer has not switched screens.
        platform.settle();
        assertTrue(shown(home) instanceof ProgrammeFragment);
        drawer.getMenu().performIdentifierAction(R.id.nav_telecommande, 0);
        platform.settle();

        home.findViewById(R.id.frag_prog_icone_prog).performClick();
        // The events screen opens, and goes on to the new event's comments once they are loaded.
        Wait.until(() -> shown(home) instanceof EventCommentFragment
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) ? home : null);
        // Wait.until's lambda gives home only once EventCommentFragment is shown and the latest
        // dialog, if any, is closed; it gives null otherwise. The event screen must then have been
        // reached with "event_msg" as param1 on the activity's intent.
        assertEquals("event_msg", home.getIntent().getStringExtra("param1"));
    }
}
