/*
 * Checks that ProgramFilter, built for one moment, accepts only the programme whose start-to-stop
 * span contains that moment. The times are written as the server sends them, in UTC, while the
 * ParisZone rule sets the default zone to Paris.
 */
package com.belrivik.uptvlib.bdd.web;

import static org.junit.Assert.assertEquals;

import com.belrivik.uptvlib.ParisZone;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.util.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ProgramFilterTest {

    @Rule
    public final ParisZone paris = new ParisZone();

    @Test
    public void keepsTheProgrammesOnAirAtTheDate() {
        long now = System.currentTimeMillis();
        List<Program> guide = new ArrayList<>();
        // One programme ended ten minutes ago, one runs from thirty minutes before to thirty
        // after, and one starts in ten minutes.
        guide.add(program("ended", now - 7200000, now - 600000));
        guide.add(program("on air", now - 1800000, now + 1800000));
        guide.add(program("to come", now + 600000, now + 7200000));

        ProgramFilter filter = new ProgramFilter(new Date(now));
        List<String> kept = new ArrayList<>();
        for (Program program : guide) {
            if (filter.apply(program)) {
                kept.add(program.getTitle());
            }
        }
        assertEquals(List.of("on air"), kept);
    }

    /** A programme as the server sends it: UTC start and stop. */
    private static Program program(String title, long start, long stop) {
        // Formats in UTC with FORMAT_SERVER, so the strings differ from the Paris default zone by
        // the zone's offset.
        SimpleDateFormat server = new SimpleDateFormat(StringUtils.FORMAT_SERVER, Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        Program program = new Program();
        program.setTitle(title);
        program.setStart(server.format(new Date(start)));
        program.setStop(server.format(new Date(stop)));
        return program;
    }
}
