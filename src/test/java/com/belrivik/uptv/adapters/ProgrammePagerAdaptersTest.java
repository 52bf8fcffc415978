/*
 * Checks the guide's programme rules through the comparator and the two pager adapters, using
 * programmes made with a title, a channel number and start and stop times. One test sorts, one
 * asks the date pager which programmes are on now, tonight and afterwards at a fixed moment, and
 * one asks the list pager for the programmes of a given two-hour page on a given day. The last
 * test binds a recycled programme row to check that a missing picture falls back to the default
 * square.
 */
package com.belrivik.uptv.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.framework.ComparatorOrder;
import com.belrivik.uptvlib.bdd.web.content.Channel;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The guide's rules: programme order, the moments of the evening and the two-hour slots of a day. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammePagerAdaptersTest {

    /**
     * The application context is enough here: the pager adapters are built with it and a null
     * second argument.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void programmesGoByChannelNumberThenStart() {
        Program news = programme("news", 2, "2024-12-31T10:00:00", "2024-12-31T11:00:00");
        Program late = programme("late", 1, "2024-12-31T12:00:00", "2024-12-31T13:00:00");
        Program early = programme("early", 1, "2024-12-31T08:00:00", "2024-12-31T09:00:00");
        Program tenth = programme("tenth", 10, "2024-12-31T07:00:00", "2024-12-31T08:00:00");
        List<Program> programmes = new ArrayList<>(Arrays.asList(tenth, news, late, early));

        // `tenth` must sort last: channel numbers are compared as numbers, whereas text order
        // would put "10" before "2".
        Collections.sort(programmes, new ComparatorOrder());

        assertEquals(Arrays.asList(early, late, news, tenth), programmes);
    }

    @Test
    public void onAirTonightAndAfterTonightsProgrammes() {
        // As the server lists them: by channel, then start.
        Program film = programme("film", 1, "2024-12-31T20:50:00", "2024-12-31T22:30:00");
        Program afterFilm = programme("afterFilm", 1, "2024-12-31T22:30:00", "2024-12-31T23:40:00");
        Program brief = programme("brief", 2, "2024-12-31T21:00:00", "2024-12-31T21:08:00");
        Program series = programme("series", 2, "2024-12-31T21:08:00", "2024-12-31T22:40:00");
        Program afterSeries = programme("afterSeries", 2, "2024-12-31T22:40:00", "2024-12-31T23:30:00");
        ArrayList<Program> day = new ArrayList<>(Arrays.asList(film, afterFilm, brief, series, afterSeries));
        // "Now" is 21:30, while `film` (20:50 to 22:30) and `series` (21:08 to 22:40) are both
        // running and `brief` ended at 21:08.
        ProgrammeDatePagerAdapter moments = new ProgrammeDatePagerAdapter(context, null, day,
                StringUtils.formateDate("2024-12-31T21:30:00"));

        // Only the two programmes running at 21:30 are on now.
        assertEquals(Arrays.asList(film, series), moments.getFilterNowProgram(day));
        // The tonight list excludes `brief`, although it started at 21:00.
        assertEquals(Arrays.asList(film, series), moments.getFilterCeSoirProgram(day));
        // The second part of the evening gives, for each channel, the programme that follows
        // tonight's.
        assertEquals(Arrays.asList(afterFilm, afterSeries), moments.getFilter2iemePartieProgram(day));
        assertEquals("Ce soir", moments.getPageTitle(1));
    }

    @Test
    public void aTwoHourSlotHoldsTheDaysProgrammesThatStartEndOrRunThrough() {
        Program quiz = programme("quiz", 2, "2024-12-31T19:00:00", "2024-12-31T20:30:00");
        Program film = programme("film", 1, "2024-12-31T17:00:00", "2024-12-31T21:10:00");
        Program night = programme("night", 3, "2024-12-31T23:15:00", "2025-01-01T00:30:00");
        Program yesterday = programme("yesterday", 1, "2024-12-30T19:00:00", "2024-12-30T20:00:00");
        ArrayList<Program> day = new ArrayList<>(Arrays.asList(quiz, film, night, yesterday));
        // Noon on 31 December fixes the day whose slots are asked for.
        ProgrammeListPagerAdapter slots = new ProgrammeListPagerAdapter(context, null, day, StringUtils.formateDate("2024-12-31T12:00:00"));

        // Page n covers hours 2n to 2n+2, so page 8 is 16H to 18H. Only `film`, which starts at
        // 17:00, falls in it; `quiz` starts at 19:00.
        assertEquals(Arrays.asList(film), slots.getFilterHeureProgram(day, 8, slots.mDateProgrammes));
        assertEquals("18H - 20H", slots.getPageTitle(9));
        // In 18H to 20H, `film` runs through the slot and `quiz` starts in it, and `film` is
        // listed first.
        assertEquals(Arrays.asList(film, quiz), slots.getFilterHeureProgram(day, 9, slots.mDateProgrammes));
        // In 20H to 22H, `quiz` ends at 20:30 and `film` ends at 21:10, so both are kept.
        assertEquals(Arrays.asList(film, quiz), slots.getFilterHeureProgram(day, 10, slots.mDateProgrammes));
        // `night` starts at 23:15 and belongs to 22H to 24H, even though it ends the next day.
        assertEquals(Arrays.asList(night), slots.getFilterHeureProgram(day, 11, slots.mDateProgrammes));
        // Asked for the 30th, the same slot returns only `yesterday`, so the day passed in filters
        // out the other programmes.
        assertEquals(Arrays.asList(yesterday), slots.getFilterHeureProgram(day, 9, StringUtils.formateDate("2024-12-30T12:00:00")));
    }

    @Test
    public void aRecycledRowOfAProgrammeWithoutPictureShowsTheDefaultSquare() {
        Program film = programme("film", 1, "2024-12-31T20:50:00", "2024-12-31T22:30:00");
        film.setThumbnail("http://tvserver.example:3001/pics/programs/thumbnail.png");
        Program news = programme("news", 1, "2024-12-31T22:30:00", "2024-12-31T23:00:00");
        // Only `film` has a thumbnail address.
        ProgramViewAdapter adapter = new ProgramViewAdapter(new ArrayList<>(Arrays.asList(film, news)), null, R.layout.list_item_programme_chaine);
        ProgramViewAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()), 0);
        adapter.bindViewHolder(row, 0);
        // Rebinding to `news`, which has no picture, must replace whatever the film's thumbnail
        // left with the default square.
        adapter.bindViewHolder(row, 1);
        assertEquals(R.drawable.carre_programme_defaut, shadowOf(((ImageView) row.itemView.findViewById(R.id.frag_prog_icone_prog)).getDrawable()).getCreatedFromResId());
    }

    private static Program programme(String title, int channel, String start, String stop) {
        Program programme = new Program(title, start, stop, title);
        // Channel ids, numbers and names all derive from the one number, so channels with the same
        // number are equal in content.
        programme.setChannel(new Channel("channel" + channel, channel, "Chaîne " + channel));
        return programme;
    }
}
