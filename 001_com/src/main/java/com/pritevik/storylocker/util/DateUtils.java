package com.pritevik.storylocker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the story locker, in local time: a wallpaper's day is "yyyyMMdd", a day number counts
 * local days since 1970-01-01.
 */
public class DateUtils {
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /** Today as "yyyyMMdd". */
    public static String currentSimpleDate() {
        return simpleFormateDateToString(new Date());
    }

    public static String getTodayDate() {
        return currentSimpleDate();
    }

    /** Today as "yyyy-MM-dd". */
    public static String currentDate() {
        return format("yyyy-MM-dd").format(new Date());
    }

    /** Now as "HH:mm". */
    public static String currentTime() {
        return format("HH:mm").format(new Date());
    }

    /** The moment as "yyyy-MM-dd HH:mm:ss". */
    public static String getDate(long millis) {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static String dateToString(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    public static String simpleFormateDateToString(Date date) {
        return format("yyyyMMdd").format(date);
    }

    /** "yyyyMMdd" to its midnight, or null when it is not such a date. */
    public static Date stringToSimpleFormateDate(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = format("yyyyMMdd");
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" to milliseconds, or -1 when it is not such a time. */
    public static long parseDateTimeString(String dateTime) {
        if (dateTime == null) {
            return -1;
        }
        try {
            return format("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The local day number of the moment: days since 1970-01-01 in this time zone. */
    public static long getDays(long millis) {
        return Math.floorDiv(millis + TimeZone.getDefault().getOffset(millis), DAY_MILLIS);
    }

    public static long getCurrentDays() {
        return getDays(System.currentTimeMillis());
    }

    public static boolean isToday(long millis) {
        return getDays(millis) == getCurrentDays();
    }

    /** Today's local midnight in milliseconds. */
    public static long getMillisecondOfCurMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getMillisecondOfNextMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMillisecondOfCurMidnight());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** Milliseconds since today's midnight. */
    public static long getCurrentRelativeTime() {
        return System.currentTimeMillis() - getMillisecondOfCurMidnight();
    }

    /** Whether today is the given {@link Calendar#DAY_OF_WEEK} (1 Sunday ... 7 Saturday). */
    public static boolean isDayOfWeek(int dayOfWeek) {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == dayOfWeek;
    }

    /** "HH:mm" to minutes since midnight, or -1. */
    public static int minuteOfDay(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 2) {
            return -1;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            if (hour < 0 || hour > 24 || minute < 0 || minute > 59) {
                return -1;
            }
            return hour * 60 + minute;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
