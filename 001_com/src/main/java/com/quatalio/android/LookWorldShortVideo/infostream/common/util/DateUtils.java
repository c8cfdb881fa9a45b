package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Today as "yyyyMMdd".
     */
    public static String currentDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Whole days from the given time to now.
     */
    public static int getDays(long time) {
        return (int) ((System.currentTimeMillis() - time) / DAY_MILLIS);
    }
}
