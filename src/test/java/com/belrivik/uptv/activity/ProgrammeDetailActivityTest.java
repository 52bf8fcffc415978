package com.belrivik.uptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.SocialSteps;
import com.belrivik.uptv.Walk;
import com.belrivik.uptv.fragment.ProgrammeDetailFragment_critique;
import com.belrivik.uptv.fragment.ProgrammeDetailFragment_description;
import com.belrivik.uptv.fragment.ProgrammeDetailFragment_resume;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.Channel;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.belrivik.uptvlib.bdd.web.query.QueryGetDetailsProgramme;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.belrivik.uptvlib.util.TestUrlLiveValide;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.StandInChromecast;
import com.google.android.tv.support.remote.core.StandInTv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeDetailActivityTest {

    @Before
    public void noSessionNoTv() {
        StandInChromecast.reset();
        StandInTv.reset();
    }

    @Test
    public void aTappedProgrammeOnAirShowsItsPictureLogoAndDetailTabsAndPlaysItsChannel() throws Exception {
        ActivityController<HomeActivity> home = Walk.home();
        Wait.until(home.get()::getListProgrammes);
        Walk.guide(home.get());
        // Rows 0 and 1 are expected on channels 1 and 2, as the next assertion checks.
        for (int row = 0; row < 2; row++) {
            ProgrammeDetailActivity detail = Walk.detail(home, row).get();
            Program programme = detail.getSelectedProgramme();
            assertEquals(row + 1, programme.getChannel().getNumber());
            ImageView logo = detail.findViewById(R.id.frag_prog_detail_icon_channel);
            // The logo is checked by the resource its drawable was created from, the one
            // ChainesIconUtils gives for that channel.
            assertEquals(ChainesIconUtils.getIconDrawable(row + 1), shadowOf(logo.getDrawable()).getCreatedFromResId());
            ImageView picture = detail.findViewById(R.id.activity_programme_image);
            // The picture arrives through delayed posts, so the looper's clock runs until a bitmap
            // other than the default square is shown.
            Walk.until(() -> picture.getDrawable() instanceof BitmapDrawable
                    && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.carre_programme_defaut ? true : null);

            // Robolectric runs no scene transition, so its end is signalled by hand before the
            // tabs are awaited.
            Walk.enterTransitionEnds(detail);
            TabLayout tabs = detail.findViewById(R.id.tabs);
            Wait.until(() -> tabs.getTabCount() == 3 ? true : null);
            assertEquals("Description", tabs.getTabAt(0).getText());
            assertEquals("Résumé", tabs.getTabAt(1).getText());
            assertEquals("Critique", tabs.getTabAt(2).getText());
            Calls calls = new Calls();
            JSONObject expected = calls.run(new QueryGetDetailsProgramme(calls, detail), programme.getId()).getJSONObject("program");
            // The server keeps résumé and review in one description, split at "Critique : "; with
            // no marker there is one part and the review tab must be empty.
            String[] parts = expected.getString("description").split("Critique : ");
            assertEquals(programme.getTitle(), text(detail, ProgrammeDetailFragment_description.class, R.id.frag_prog_detail_desc_title));
            // The category comes from the guide's programme and the subcategory from the details
            // call, joined by " - ".
            assertEquals(programme.getCategory() + " - " + expected.getString("subCategory"),
                    text(detail, ProgrammeDetailFragment_description.class, R.id.frag_prog_detail_desc_categorie));
            assertEquals(parts[0], text(detail, ProgrammeDetailFragment_resume.class, R.id.frag_prog_detail_resume_text));
            assertEquals(parts.length > 1 ? parts[1] : "", text(detail, ProgrammeDetailFragment_critique.class, R.id.frag_prog_detail_critique_text));

            VideoView live = detail.findViewById(R.id.activity_programme_live);
            // The stream must be started on the channel's live URL, then shown in place of the
            // picture.
            Wait.until(() -> shadowOf(live).getCurrentVideoState() == ShadowVideoView.START ? true : null);
            assertEquals(detail.getString(ChainesIconUtils.getChannelLive(row + 1)), shadowOf(live).getVideoURIString());
            assertEquals(View.VISIBLE, live.getVisibility());
            assertNotEquals(View.VISIBLE, picture.getVisibility());

            detail.onBackPressed();
            assertTrue(detail.isFinishing());
            // Home, stopped when the row was tapped, comes back before the next row is opened.
            home.start().resume();
        }
        // Made anew (rotated), the screen runs no enter transition: its details load all the same.
        ActivityController<ProgrammeDetailActivity> rotated = Walk.detail(home, 0).recreate();
        Wait.until(() -> ((TabLayout) rotated.get().findViewById(R.id.tabs)).getTabCount() == 3 ? true : null);
    }

    @Test
    public void zappingTypesTheChannelNumberOnTheConnectedTvAndDoesNothingWithoutOne() {
        ActivityController<HomeActivity> home = Walk.home();
        Wait.until(home.get()::getListProgrammes);
        Walk.guide(home.get());

        // With no TV, the zap still toasts the channel's name; only the text edits below show that
        // a TV was reached.
        zap(home, 0); // no TV yet
        assertEquals("Passage sur TF1", ShadowToast.getTextOfLatestToast());

        StandInTv tv = Walk.connectTv(home.get()); // home shows the remote
        // connectTv leaves home on the remote screen, so the guide is opened again.
        Walk.guide(home.get());
        zap(home, 11);
        assertEquals("Passage sur NRJ12", ShadowToast.getTextOfLatestToast());
        // Row 11 is channel 12; the TV must receive exactly these eleven edits.
        assertEquals(List.of("finishComposingText", "setSelection 0 0", "commitText 1 1", "beginBatchEdit", "commitText 12 1",
                "setSelection 1 1", "endBatchEdit", "beginBatchEdit", "commitText 2 1", "setSelection 2 2", "endBatchEdit"), tv.textEdits());
        zap(home, 0);
        // subList(11, …) skips the first zap's eleven edits; the zap to channel 1 must add these
        // seven.
        assertEquals(List.of("finishComposingText", "setSelection 0 0", "commitText 1 1", "beginBatchEdit", "commitText 1 1",
                "setSelection 1 1", "endBatchEdit"), tv.textEdits().subList(11, tv.textEdits().size()));
    }

    @Test
    public void theCastButtonOpensHomesChannelThenTheDetailCastsItsPictureAndClosesWhenTheSessionEnds() throws Exception {
        ActivityController<HomeActivity> home = Walk.home();
        Wait.until(home.get()::getListProgrammes);
        // A custom Cast message namespace must start with "urn:x-cast:".
        String namespace = home.get().getString(R.string.cast_namespace);
        assertTrue(namespace.startsWith("urn:x-cast:"));

        castButton(home.get());
        // Messages from the receiver's side; idling delivers them, and home must log each under
        // its tag.
        StandInChromecast.sendToPhone(namespace, "{\"shown\":1}");
        StandInChromecast.sendToPhone(namespace, "{\"shown\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomeActivity")) logged.add(item.msg);
        assertTrue(logged.toString(), logged.containsAll(List.of("onMessageReceived: {\"shown\":1}", "onMessageReceived: {\"shown\":2}")));
        castButton(home.get()); // ends it

        Walk.guide(home.get());
        for (int row = 0; row < 2; row++) {
            ActivityController<ProgrammeDetailActivity> controller = Walk.detail(home, row);
            ProgrammeDetailActivity detail = controller.get();
            Walk.enterTransitionEnds(detail);
            VideoView live = detail.findViewById(R.id.activity_programme_live);
            Wait.until(() -> shadowOf(live).getCurrentVideoState() == ShadowVideoView.START ? true : null);
            castButton(detail);
            // Loads accumulate over the loop, so row n's load is at index n, and home's session
            // before the loop must have loaded none.
            StandInChromecast.Load load = StandInChromecast.loads().get(row);
            // The screen casts the programme's picture as a JPEG, titled with the programme,
            // rather than the live stream.
            assertEquals("http://media.example/uploads/preview.jpg", load.media.getContentId());
            assertEquals("image/jpeg", load.media.getContentType());
            assertEquals(detail.getSelectedProgramme().getTitle(), load.media.getMetadata().getString(MediaMetadata.KEY_TITLE));
            // The cast URL must actually serve bytes.
            assertTrue(Calls.fetch(load.media.getContentId()).length > 0);

            StandInChromecast.endSession();
            assertTrue(detail.isFinishing());
            // Ending the session finishes the screen; it is taken through destroy so the next row
            // builds a new one.
            controller.pause().stop().destroy();
            home.start().resume();
        }
    }

    @Test
    public void theReviewIsSplitOffAtItsMarker() throws Exception {
        String[][] cases = {
                {"Bon film. Critique : Excellent", "Bon film. ", "Excellent"},
                {"Sans avis", "Sans avis", ""}};
        for (String[] split : cases) {
            ProgrammeDetailActivity detail = open(programme("p20240102-01-3", "2024-01-02T20:50:00", "2024-01-02T22:30:00"));
            // Called directly with a minimal details reply: likers and credits present but empty,
            // beside the description under test.
            detail.onGetDetailsProgramme(new UptvBddInfo(new JSONObject().put("success", true).put("program", new JSONObject()
                    .put("likers", new JSONArray()).put("credits", new JSONObject().put("directors", new JSONArray()).put("actors", new JSONArray()))
                    .put("description", split[0]))));
            // The first case keeps the space before the marker in the résumé; the second has no
            // marker, so the review is empty.
            assertEquals(split[1], detail.getSelectedProgramme().getDescription());
            assertEquals(split[2], detail.getSelectedProgramme().getCritique());
        }
    }

    @Test
    public void aProgrammeOffAirChecksNoStreamAndCastsNothingAndAStreamThatDoesNotAnswerIsNotPlayed() {
        // Its times lie far ahead, so the screen must neither check nor play a stream.
        ProgrammeDetailActivity detail = open(programme("p20990101-01-3", "2099-01-01T20:50:00", "2099-01-01T22:30:00"));
        Walk.enterTransitionEnds(detail);
        // Runs what the screen posted after the transition before the live view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView live = detail.findViewById(R.id.activity_programme_live);
        assertEquals(View.GONE, live.getVisibility());
        castButton(detail);
        assertTrue(StandInChromecast.loads().isEmpty());

        AtomicReference<String[]> told = new AtomicReference<>();
        // Nothing listens at this URL, so the check must fail and report through its callback.
        new TestUrlLiveValide(url -> told.set(new String[]{url})).execute("http://127.0.0.1:1/live/1"); // nothing listens
        // The callback is given null for a stream that does not answer; the array lets Wait.until
        // tell a delivered null from no answer yet.
        assertNull(Wait.until(told::get)[0]);
    }

    private static Program programme(String id, String start, String stop) {
        // Built by hand with its channel set, without the server.
        Program programme = new Program(id, start, stop, "Le film");
        programme.setChannel(new Channel("channel1", 1, "TF1"));
        return programme;
    }

    /** The programme's screen as home opens it. */
    private static ProgrammeDetailActivity open(Program programme) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The programme goes in a bundle under the programme_key string, and the bundle under the
        // "bundle" extra.
        bundle.putParcelable(context.getString(R.string.programme_key), programme);
        return Robolectric.buildActivity(ProgrammeDetailActivity.class,
                new Intent(context, ProgrammeDetailActivity.class).putExtra("bundle", bundle)).setup().get();
    }

    /** Taps the cast button of the screen's toolbar. */
    private static void castButton(Activity screen) {
        // Pending main-thread work runs first, so the menu read is up to date.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns false when no item handles the id, which fails the test.
        assertTrue(menu.performIdentifierAction(R.id.media_route_menu_item, 0));
    }

    /** Opens the programme of that row and zaps: the screen closes, home gets its result and comes back. */
    private static void zap(ActivityController<HomeActivity> home, int row) {
        ProgrammeDetailActivity detail = Walk.detail(home, row).get();
        // Home started the detail screen for a result; this intent pairs the zap's result with it.
        Intent started = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        detail.findViewById(R.id.actvivit_detail_prog_btn_zapper).performClick();
        assertTrue(detail.isFinishing());
        // Home handles the zap result: it toasts the channel and, with a TV connected, types its
        // number.
        Walk.handBack(home.get(), started, detail);
        home.start().resume();
    }

    /** The text of a view of the detail's tab of that type. */
    private static String text(ProgrammeDetailActivity detail, Class<? extends Fragment> tab, int id) {
        // Tabs are found by fragment type among the screen's fragments; the first match is used.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return SocialSteps.text(fragment.getView(), id);
            }
        }
        // A missing tab fails with its name instead of a null view.
        throw new AssertionError("No tab " + tab.getSimpleName());
    }
}
