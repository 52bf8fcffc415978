package com.belrivik.uptvlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as text. The server sends and takes UTC date-times (FORMAT_SERVER); the app keeps local
 * date-times (FORMAT_LOCAL), such as a programme's start once shifted to the local zone. Both are
 * read at fixed positions: day 0-9, hour 11-12, minutes 14-15; a trailing 'Z' marks UTC.
 */
public class StringUtils {

    public static final String FORMAT_SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String FORMAT_LOCAL = "yyyy-MM-dd'T'HH:mm:ss";

    /** The length of a FORMAT_LOCAL text, e.g. "2018-05-23T20:30:00". */
    private static final int LOCAL_LENGTH = 19;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final Locale DISPLAY = Locale.FRANCE;

    /**
     * A query bound: the local day of date at hour:min, plus days, in FORMAT_SERVER.
     */
    public static String FormatDateAddDay(Date date, int days, int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_SERVER, Locale.US);
        format.setTimeZone(UTC);
        return format.format(calendar.getTime());
    }

    /**
     * The date-time of the text plus hours, in FORMAT_LOCAL, e.g. "2018-05-23T18:30:00.000Z" plus 2
     * gives "2018-05-23T20:30:00". A text that is no date-time is given back as it is.
     */
    public static String FormatDateAddHour(String date, int hours) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_LOCAL, Locale.US);
        format.setTimeZone(UTC);
        try {
            Date parsed = format.parse(date.substring(0, LOCAL_LENGTH));
            return format.format(new Date(parsed.getTime() + hours * 3600000L));
        } catch (ParseException | RuntimeException e) {
            return date;
        }
    }

    /**
     * The date of a FORMAT_LOCAL text (or of a UTC one ending in 'Z'); null if it is none.
     */
    public static Date formateDate(String date) {
        if (date == null || date.length() < LOCAL_LENGTH) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_LOCAL, Locale.US);
        if (date.endsWith("Z")) {
            format.setTimeZone(UTC);
        }
        try {
            return format.parse(date.substring(0, LOCAL_LENGTH));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Minutes from start to stop; 0 if either is no date-time.
     */
    public static long getDurationMinute(String start, String stop) {
        Date begin = formateDate(start);
        Date end = formateDate(stop);
        if (begin == null || end == null) {
            return 0;
        }
        return (end.getTime() - begin.getTime()) / 60000;
    }

    public static String getFormattedDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, DISPLAY).format(date);
    }

    /**
     * The day header of the programme guide, e.g. "mercredi 23 mai".
     */
    public static String formatDateProgrammeSection(Date date) {
        return getFormattedDate(date, "EEEE d MMMM");
    }

    /**
     * The day of a message or programme, e.g. "mercredi 23 mai 2018"; "" if the text is no date.
     */
    public static String formatDateMessageSection(String date) {
        return format(date, "EEEE d MMMM yyyy");
    }

    /**
     * The local time of a message or programme, "HH:mm".
     */
    public static String formateHeureMessage(String date) {
        return format(date, "HH:mm");
    }

    /**
     * The last message's date in the mailbox: its time if it is today, else its day "dd/MM/yyyy".
     */
    public static String getLastDate(String date) {
        Date parsed = formateDate(date);
        if (parsed == null) {
            return "";
        }
        String day = getFormattedDate(parsed, "dd/MM/yyyy");
        return day.equals(getFormattedDate(new Date(), "dd/MM/yyyy"))
                ? getFormattedDate(parsed, "HH:mm") : day;
    }

    private static String format(String date, String pattern) {
        Date parsed = formateDate(date);
        return parsed == null ? "" : getFormattedDate(parsed, pattern);
    }
}
