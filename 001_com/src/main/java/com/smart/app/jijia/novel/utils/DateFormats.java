package com.smart.app.jijia.novel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats, one instance a thread since SimpleDateFormat is not thread-safe.
 */
public class DateFormats {
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = ThreadLocal.withInitial(
            () -> new SimpleDateFormat("yyyy-MM-dd", Locale.US));
    public static final ThreadLocal<SimpleDateFormat> dayFormat = DATE_FORMAT;
    public static final ThreadLocal<SimpleDateFormat> dateFormat = DATE_FORMAT;
    private static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = ThreadLocal.withInitial(
            () -> new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US));

    public static String formatTime(long millis) {
        return TIME_FORMAT.get().format(new Date(millis));
    }

    /**
     * Null for a null or unparsable text.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return DATE_FORMAT.get().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Calendar days from one date to a later one, e.g. 23:00 to 01:00 the next day is 1.
     */
    public static int diffDays(Date from, Date to) {
        return (int) ((startOfDay(to) - startOfDay(from)) / 86400000L);
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
