package com.smart.app.jijia.novel.utils;

import com.smart.app.jijia.novel.data.PreferenceUtil;

import java.util.Date;

/**
 * App-wide facts: the build flavor and the number of calendar days the app has been used since
 * its first start, counting the first day as 1.
 */
public class AppConfig {
    /**
     * 0 is the standard build; 1 is the build for the restricted device family.
     */
    private static final int FLAVOR = 0;

    public static void init() {
        if (PreferenceUtil.getString("first_start_date", null) == null) {
            PreferenceUtil.commitString("first_start_date", DateFormats.DATE_FORMAT.get().format(new Date()));
        }
    }

    public static int getFlavor() {
        return FLAVOR;
    }

    public static int getAliveDays() {
        Date first = DateFormats.parseDate(PreferenceUtil.getString("first_start_date", null));
        return first == null ? 1 : DateFormats.diffDays(first, new Date()) + 1;
    }
}
