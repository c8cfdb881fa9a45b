package com.ximalaya.ting.android.miyataopensdk.common.util;

import java.util.Locale;

/**
 * Stand-in for the audio SDK's count format: up to 9999 as is, then in 万 and 亿 with one
 * decimal.
 */
public class NumberFormatUtil {
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000000) {
            return String.format(Locale.ROOT, "%.1f万", count / 10000.0);
        }
        return String.format(Locale.ROOT, "%.1f亿", count / 100000000.0);
    }
}
