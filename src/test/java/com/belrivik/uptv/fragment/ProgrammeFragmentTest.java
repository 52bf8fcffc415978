/*
 * Drives the programme guide of HomeActivity under Robolectric through its three views: by moment,
 * as a list of two-hour slots, and by channel. It checks tab titles, channel logos, row titles and
 * the day header. The first test holds the preload queries in a paused executor, so the guide
 * opens with no programmes yet, and then releases them. The second saves a day in the shared
 * preferences and steps across the new year. The helpers read the programmes straight from the
 * pager's adapter, filter and sort them per channel, and compare them with the rows Walk returns.
 */
package com.belrivik.uptv.fragment;

import static com.belrivik.uptv.SocialSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.Walk;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.adapters.ProgrammePagerAdapter;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.belrivik.uptvlib.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The qualifier asks for a 400dp by 9000dp window, which gives the lists room to lay out long runs
 * of rows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class ProgrammeFragmentTest {

    @Test
    public void theGuideOpenedBeforeThePreloadEndsShowsTheDayInItsThreeViewsAndChangesDay() {
        Steps.registered();
        PausedExecutorService server = new PausedExecutorService(); // holds the queries until runAll
        // AsyncTasks started from now on queue on this executor, so the guide's queries stay
        // pending while it opens.
        ShadowPausedAsyncTask.overrideExecutor(server);
        HomeActivity home = Steps.built(HomeActivity.class).get();
        Walk.guide(home);
        // There is no programme list yet, because the guide is shown before the preload has
        // answered.
        assertNull(home.getListProgrammes());
        server.runAll();
        // Giving the default executor back lets later tasks, such as the day changes, run without
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // Uses the same yyyy-MM-dd form as the start-string prefix that assertChannelOf matches
        // against.
        String today = StringUtils.getFormattedDate(new Date(), "yyyy-MM-dd");
        // By moment: the programme on air on each channel, in channel order.
        assertEquals(List.of("En ce moment", "Ce soir", "Deuxième partie de soirée"), tabs(home));
        // Row i is channel i + 1, and onAir picks that channel's programme playing now.
        List<View> rows = Walk.rows(home, 26);
        for (int i = 0; i < 26; i++) {
            assertLogo(i + 1, rows.get(i).findViewById(R.id.frag_prog_icon_channel));
            assertEquals(onAir(home, i + 1).getTitle(), text(rows.get(i), R.id.frag_prog_title));
        }

        // As a list: two-hour slots, a header above the first programme of each channel, in channel order.
        home.findViewById(R.id.frag_prog_btn_list).performClick();
        // 24 hours cut into two-hour slots gives 12 tabs, from 0H - 2H to 22H - 24H.
        assertEquals(12, tabs(home).size());
        assertEquals("0H - 2H", tabs(home).get(0));
        assertEquals("22H - 24H", tabs(home).get(11));
        List<String> headers = new ArrayList<>();
        for (View row : Walk.rows(home, 26)) {
            String channel = text(row, R.id.frag_prog_section_title_channel);
            boolean header = row.findViewById(R.id.frag_prog_section_layout).getVisibility() == View.VISIBLE;
            // A row shows either its channel header or the separation line, never both and never
            // neither.
            assertEquals(header, row.findViewById(R.id.frag_prog_separation).getVisibility() != View.VISIBLE);
            if (header) headers.add(channel);
        }
        // There is one header per channel, so 26 headers, listed in channel order.
        assertEquals(26, headers.size());
        assertEquals("TF1", headers.get(0));
        assertEquals("LCI", headers.get(25));

        // By channel: a tab a channel with its logo; the channel's day as a two-column grid.
        home.findViewById(R.id.frag_prog_btn_chaine).performClick();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(26, tabs.getTabCount());
        // Tab index 25 is channel 26, and its icon is compared by the resource it was created
        // from.
        assertEquals(ChainesIconUtils.getIconDrawable(26), shadowOf(tabs.getTabAt(25).getIcon()).getCreatedFromResId());
        assertChannelOf(home, 1, today);
        // Tabs are zero-based, so index 20 shows channel 21.
        tabs.getTabAt(20).select();
        assertChannelOf(home, 21, today);
        // A page replaced in place is the one the pager shows.
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The replacement holds channel 2's programmes but goes in at position 20, the page on
        // screen; only its being added is checked.
        ProgrammeFragment_Chaine replacement = ProgrammeFragment_Chaine.newInstance(new ArrayList<>(ofChannel(shownProgrammes(home), 2)), R.layout.list_item_programme_chaine);
        ((ProgrammePagerAdapter) pager.getAdapter()).replaceFragment(replacement, 20);
        // Running the main looper lets the pending fragment transaction complete before isAdded is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replacement.isAdded());
        // Goes back to the first tab so the day checks below read channel 1.
        tabs.getTabAt(0).select();

        // Next day, then back: the header and the programmes follow.
        home.findViewById(R.id.frag_prog_jour_apres).performClick();
        // 86400000 ms is 24 hours, so the header must show tomorrow's date.
        assertEquals(StringUtils.formatDateProgrammeSection(new Date(System.currentTimeMillis() + 86400000L)),
                text(home.getWindow().getDecorView(), R.id.frag_prog_jour_title));
        assertChannelOf(home, 1, StringUtils.getFormattedDate(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd"));
        home.findViewById(R.id.frag_prog_jour_avant).performClick();
        assertEquals(StringUtils.formatDateProgrammeSection(new Date()), text(home.getWindow().getDecorView(), R.id.frag_prog_jour_title));
        assertChannelOf(home, 1, today);
    }

    @Test
    public void theDayChangesAcrossTheYearFromTheDayLastShown() {
        // Waits for the preload, so the saved day below is the only thing that changes the guide.
        HomeActivity home = Walk.home().get();
        Wait.until(home::getListProgrammes);
        // The guide opens on the day saved last (as the arrows save it).
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putString(home.getString(R.string.dateProgramme), new GregorianCalendar(2024, Calendar.DECEMBER, 31, 20, 0).getTime().toString()).commit();
        Walk.guide(home);
        home.findViewById(R.id.frag_prog_btn_chaine).performClick();

        // One day after 31 December crosses into 2025.
        home.findViewById(R.id.frag_prog_jour_apres).performClick();
        assertEquals("mercredi 1 janvier", text(home.getWindow().getDecorView(), R.id.frag_prog_jour_title));
        assertChannelOf(home, 1, "2025-01-01");
        // Two steps back from 1 January give 31 December, then 30 December.
        home.findViewById(R.id.frag_prog_jour_avant).performClick();
        home.findViewById(R.id.frag_prog_jour_avant).performClick();
        assertEquals("lundi 30 décembre", text(home.getWindow().getDecorView(), R.id.frag_prog_jour_title));
        assertChannelOf(home, 1, "2024-12-30");

        // Its view made anew, the fragment kept (detached and attached, as from the back stack): the same day shows.
        Fragment guide = home.getSupportFragmentManager().findFragmentById(R.id.content);
        // commitNow runs each transaction at once, so the view is destroyed and rebuilt before the
        // check.
        home.getSupportFragmentManager().beginTransaction().detach(guide).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(guide).commitNow();
        assertChannelOf(home, 1, "2024-12-30");
    }

    /** The grid shows the shown channel's programmes of that day (once loaded), in start order, with its logo. */
    private static void assertChannelOf(HomeActivity home, int channel, String day) {
        // Wait stops only on a non-null value, so false maps to null and polling goes on until
        // every shown start begins with the day. allMatch is true on an empty list, which the size
        // check below then rejects.
        Wait.until(() -> shownProgrammes(home).stream().allMatch(p -> p.getStart().startsWith(day)) ? true : null);
        List<Program> programmes = ofChannel(shownProgrammes(home), channel);
        assertTrue(programmes.size() >= 2);
        List<View> rows = Walk.rows(home, programmes.size());
        // The row's parent is the RecyclerView, and a span count of 2 is the two-column grid.
        assertEquals(2, ((StaggeredGridLayoutManager) ((RecyclerView) rows.get(0).getParent()).getLayoutManager()).getSpanCount());
        for (int i = 0; i < programmes.size(); i++) {
            assertLogo(channel, rows.get(i).findViewById(R.id.frag_prog_icon_channel));
            assertEquals(programmes.get(i).getTitle(), text(rows.get(i), R.id.frag_prog_title));
        }
    }

    /**
     * Returns the channel's first programme, in start order, that is playing at this moment, or
     * null if none is.
     */
    private static Program onAir(HomeActivity home, int channel) {
        for (Program programme : ofChannel(shownProgrammes(home), channel)) {
            if (programme.isPlaying(new Date())) return programme;
        }
        return null;
    }

    private static List<Program> ofChannel(List<Program> programmes, int channel) {
        List<Program> of = new ArrayList<>();
        for (Program programme : programmes) if (programme.getChannel().getNumber() == channel) of.add(programme);
        // Sorts on the start strings, which follow time order when they all share one fixed-width
        // format.
        of.sort((a, b) -> a.getStart().compareTo(b.getStart()));
        return of;
    }

    private static List<String> tabs(HomeActivity home) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    private static List<Program> shownProgrammes(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        return ((ProgrammePagerAdapter) pager.getAdapter()).getListProgrammes();
    }

    private static void assertLogo(int channel, ImageView logo) {
        // Compares the resource id Robolectric records for the shown drawable with the channel's
        // icon.
        assertEquals(ChainesIconUtils.getIconDrawable(channel), shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
