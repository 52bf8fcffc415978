/*
 * Logs in a fresh account, reads one local day of programmes for all channels, picks a film from
 * them and checks its detail answer, its parcel round trip and its live stream. The day bounds
 * come from StringUtils.FormatDateAddDay: local midnight, and the bound one day and one minute
 * after it. The live check goes through TestUrlLiveValide and waits for its callback in liveCheck.
 * An id no programme has closes the test as the failure case.
 */
package com.belrivik.uptvlib.bdd.web.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.belrivik.uptvlib.util.StringUtils;
import com.belrivik.uptvlib.util.TestUrlLiveValide;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

/** The day's programmes with a programme's detail and live stream, as HomeActivity and the guide read them. */
@RunWith(RobolectricTestRunner.class)
public class GuideQueriesTest {

    private final Calls calls = new Calls();
    private final Context context = calls.context;

    @Before
    public void logIn() {
        calls.register("Léa");
    }

    @Test
    public void todaysProgrammesOfEveryChannelWithTheDetailScreensFieldsAndLive() throws Exception {
        Date now = new Date();
        UptvBddInfo day = calls.run(new QueryGetProgrammes(calls, context),
                StringUtils.FormatDateAddDay(now, 0, 0, 0), StringUtils.FormatDateAddDay(now, 1, 0, 1));
        ArrayList<Program> programmes = ContentFactory.mapJsonPrograms(day, now);

        // A TreeSet drops repeats and sorts, so 26 entries with 1 first and 26 last means every
        // number from 1 to 26 has at least one programme that day.
        TreeSet<Integer> numbers = new TreeSet<>();
        Program film = null;
        for (Program programme : programmes) {
            numbers.add(programme.getChannel().getNumber());
            // The loop keeps overwriting, so film ends as the last programme of category Film in
            // list order.
            if (programme.getCategory().equals("Film")) film = programme;
        }
        assertEquals(26, numbers.size());
        assertEquals(1, (int) numbers.first());
        assertEquals(26, (int) numbers.last());

        // As ProgrammeDetailActivity reads a film's detail: sub-category, likers, credits, description with its review.
        UptvBddInfo detail = calls.run(new QueryGetDetailsProgramme(calls, context), film.getId());
        assertTrue(detail.getMessage(), detail.isSuccess());
        JSONObject program = detail.getJSONObject("program");
        assertFalse(program.getString("subCategory").isEmpty());
        assertNotNull(program.getJSONArray("likers"));
        assertTrue(program.getJSONObject("credits").getJSONArray("directors").length() > 0);
        assertTrue(program.getJSONObject("credits").getJSONArray("actors").length() > 0);
        // An index above 0 requires the review marker to be present with some description text
        // before it.
        assertTrue(program.getString("description").indexOf("Critique : ") > 0);

        // The detail screen hands the programme on (to the event screen) in a parcel, credits and likers with it.
        film.addDirector("Agnès Varda");
        film.addActor("Corinne Marchand");
        film.addLiker("u42");
        Parcel parcel = Parcel.obtain();
        film.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the first written value;
        // without it the read would start after the data.
        parcel.setDataPosition(0);
        Program handed = Program.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(film.getDirectors(), handed.getDirectors());
        assertEquals(film.getActors(), handed.getActors());
        assertEquals(film.getLikers(), handed.getLikers());

        String live = context.getString(ChainesIconUtils.getChannelLive(film.getChannel().getNumber()));
        assertEquals(live, liveCheck(live));
        // Replacing the URL's trailing digits with 27, one past the 26 channels counted above,
        // must give a URL the check answers with null.
        assertNull(liveCheck(live.replaceAll("\\d+$", "27")));

        // An id matching no programme must give a failure with a non-empty message.
        UptvBddInfo unknown = calls.run(new QueryGetDetailsProgramme(calls, context), "p19990101-99-0");
        assertFalse(unknown.isSuccess());
        assertFalse(unknown.getMessage().isEmpty());
    }

    /** What TestUrlLiveValide tells ProgrammeDetailActivity: the URL when the stream answers, else null. */
    private static String liveCheck(String url) {
        // The one-element array makes the callback's arrival visible even when it passes null: the
        // reference becomes non-null either way, so the wait ends, and the element carries the
        // answer.
        AtomicReference<String[]> told = new AtomicReference<>();
        new TestUrlLiveValide(valid -> told.set(new String[]{valid})).execute(url);
        return Wait.until(told::get)[0];
    }
}
