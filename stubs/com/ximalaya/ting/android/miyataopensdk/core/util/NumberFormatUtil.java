package com.ximalaya.ting.android.miyataopensdk.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the audio SDK's date format: a time in milliseconds as year-month-day.
 */
public class NumberFormatUtil {
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(millis));
    }
}
