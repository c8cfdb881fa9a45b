/*
 * Builds a SimpleDateFormat for the default locale, using the pattern that Android's
 * DateFormat.getBestDateTimePattern picks as that locale's best match for a skeleton.
 */
package com.pritevik.navi.keyguard.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * 按当前语言环境得到与skeleton最匹配的时间格式
     */
    public static SimpleDateFormat getBestSimpleDateFormat(String skeleton) {
        Locale loc = Locale.getDefault();
        String dateTimePattern = DateFormat.getBestDateTimePattern(loc, skeleton);
        return new SimpleDateFormat(dateTimePattern, loc);
    }

}
