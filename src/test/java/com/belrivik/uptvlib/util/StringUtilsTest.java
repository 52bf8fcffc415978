/*
 * Pins down StringUtils' date conversions under the zone set by the ParisZone rule, in which these
 * dates run two hours ahead of UTC.
 */
package com.belrivik.uptvlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrivik.uptvlib.ParisZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Rule
    public final ParisZone paris = new ParisZone();

    @Test
    public void queryBoundsAreTheLocalDayInUtc() {
        // Calendar months count from 0, so 4 is the fifth month. At 15:40 local, the day's
        // midnight is 22:00 UTC the day before, and the second bound is one day and one minute
        // after it.
        java.util.Date afternoon = new GregorianCalendar(2018, 4, 23, 15, 40).getTime();
        assertEquals("2018-05-22T22:00:00.000Z", StringUtils.FormatDateAddDay(afternoon, 0, 0, 0));
        assertEquals("2018-05-23T22:01:00.000Z", StringUtils.FormatDateAddDay(afternoon, 1, 0, 1));
    }

    @Test
    public void shiftedServerDatesKeepTheFixedPositions() {
        // Two hours are added and the result drops the milliseconds and the Z.
        assertEquals("2018-05-23T20:30:00", StringUtils.FormatDateAddHour("2018-05-23T18:30:00.000Z", 2));
        // Adding an hour at 23:15 on the last day of the year rolls over into the next year.
        assertEquals("2019-01-01T00:15:00", StringUtils.FormatDateAddHour("2018-12-31T23:15:00", 1));
        // Empty input returns empty, and a time with no date cannot be parsed and gives null.
        assertEquals("", StringUtils.FormatDateAddHour("", 2));
        assertNull(StringUtils.formateDate("20h30"));
    }

    @Test
    public void utcMessageDatesAndLocalProgrammeDatesShowLocalTimes() {
        // A UTC time with Z is shown in local time, while a time without Z is taken as local
        // already; both give 20:30.
        assertEquals("20:30", StringUtils.formateHeureMessage("2018-05-23T18:30:00.000Z"));
        assertEquals("20:30", StringUtils.formateHeureMessage("2018-05-23T20:30:00"));
        // 22:30 UTC is 00:30 local, so the section heading names the next day.
        assertEquals("jeudi 24 mai 2018", StringUtils.formatDateMessageSection("2018-05-23T22:30:00.000Z"));
        // From 20:45 to 23:00 is 2 hours 15 minutes, that is 135 minutes.
        assertEquals(135, StringUtils.getDurationMinute("2018-05-23T20:45:00", "2018-05-23T23:00:00"));
        assertEquals("23/05/2018", StringUtils.getLastDate("2018-05-23T18:30:00.000Z"));
    }
}
