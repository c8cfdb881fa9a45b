package com.pritevik.storylocker.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String dateToString(Date date, SimpleDateFormat simpleDateFormat) {
        return null;
    }

    public static Date stringToSimpleFormateDate(String string) {
        return null;
    }

    public static String simpleFormateDateToString(Date date) {
        return null;
    }

    public static long getMillisecondOfNextMidnight() {
        return 0;
    }

    public static int getMillisecondOfCurMidnight() {
        return 0;
    }

    public static long parseDateTimeString(String string) {
        return 0;
    }

    public static Object getCurrentRelativeTime() {
        return null;
    }

    public static String currentSimpleDate() {
        return null;
    }

    public static long getCurrentDays() {
        return 0;
    }

    public static boolean isDayOfWeek(int value) {
        return false;
    }

    public static String currentDate() {
        return null;
    }

    public static Object currentTime() {
        return null;
    }

    public static String getDate(long time) {
        return null;
    }

    public static long getDays(long time) {
        return 0;
    }
}
