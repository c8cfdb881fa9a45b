/*
 * Stores the reactive guide's settings and state as int, long and string values in one store named
 * by PREF_NAME, each behind a static get/set pair that delegates to
 * KeyguardSingleProcessBaseSharePreference. Each getter passes a fallback that is returned when
 * nothing is stored under its key. ReactiveUserManager reads several of these values, mostly in
 * loadPrefs, to decide when to show its guide wallpaper and which image and text it carries.
 */
package com.pritevik.navi.keyguard.reactive;

import android.content.Context;

import com.pritevik.storylocker.sharepreference.KeyguardSingleProcessBaseSharePreference;

public class ReactivePreferences {
    /**
     * These key names are public, unlike KEY_IGNORE_COUNT and the other private keys below, but
     * all of them are read and written in the same store.
     */
    public static final String KEY_REQUEST_TIME = "request_time";
    public static final String KEY_REQUEST_INTERVAL_DAY = "request_interval_day";
    public static final String KEY_REQUEST_INTERVAL_DAY_INCREMENT = "interval_day_increment";
    public static final String KEY_REQUEST_INTERVAL_DAY_MAX = "interval_day_max";
    public static final String KEY_RELATE_IMAGE_ID = "relate_image_id";
    public static final String KEY_DATE_TIME = "date_time";
    public static final String KEY_SHOW_TIME_STR = "show_time_str";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_IMAGE_CONTENT = "image_content";
    /**
     * Every accessor passes this name, so renaming it would leave values written under the old
     * name unread.
     */
    private static final String PREF_NAME = "com.android.navi.keyguard_preferences";
    private static final String KEY_IGNORE_COUNT = "REACTIVE_IGNORE_COUNT";
    private static final String KEY_SHOW_DAYS = "REACTIVE_SHOW_DAYS";
    private static final String KEY_DISMISS_DATE = "REACTIVE_DISMISS_DATE";
    private static final String KEY_RELATE_WALLPAPER_SHOW_STATE = "REACTIVE_RELATE_WALLPAPER_SHOW_STATE";

    /**
     * Falls back to 0 when no id has been stored.
     */
    public static int getRelateImageId(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getIntSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_RELATE_IMAGE_ID, 0);
    }

    public static void setRelateImageId(Context context, int relate_image_id) {
        KeyguardSingleProcessBaseSharePreference.setIntSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_RELATE_IMAGE_ID, relate_image_id);
    }

    /**
     * Falls back to 0; loadPrefs adds one, so the stored default gives ReactiveUserManager a base
     * interval of 1 day.
     */
    public static int getRequestIntervalDay(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getIntSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_REQUEST_INTERVAL_DAY, 0);
    }

    public static void setRequestIntervalDay(Context context, int request_interval_day) {
        KeyguardSingleProcessBaseSharePreference.setIntSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_REQUEST_INTERVAL_DAY, request_interval_day);
    }

    /**
     * Falls back to 0. onGuideIgnored raises it by one for each dismissed guide, and
     * enableAutoUpdate writes 0.
     */
    public static int getIgnoreCount(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getIntSharedConfig(context, PREF_NAME, KEY_IGNORE_COUNT, 0);
    }

    public static void setIgnoreCount(Context context, int ignoreCount) {
        KeyguardSingleProcessBaseSharePreference.setIntSharedConfig(context, PREF_NAME, KEY_IGNORE_COUNT,
                ignoreCount);
    }

    /**
     * Treated as a 0/1 flag. enableWallpaperUpdate writes 1, resetOnNewDay and resetIgnoreCount
     * write 0, and isRelateWallpaperShown compares the value with 1.
     */
    public static int getRelateWallpaperShowState(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getIntSharedConfig(context, PREF_NAME,
                KEY_RELATE_WALLPAPER_SHOW_STATE, 0);
    }

    public static void setRelateWallpaperShowState(Context context, int value) {
        KeyguardSingleProcessBaseSharePreference.setIntSharedConfig(context, PREF_NAME,
                KEY_RELATE_WALLPAPER_SHOW_STATE, value);
    }

    /**
     * Holds a day number as counted by DateUtils.getCurrentDays. With the fallback 0, passDays in
     * isMatchGuideRule equals today's count, so the interval check passes.
     */
    public static long getShowDays(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getLongSharedConfig(context, PREF_NAME, KEY_SHOW_DAYS, 0L);
    }

    public static void setShowDays(Context context, long days) {
        KeyguardSingleProcessBaseSharePreference.setLongSharedConfig(context, PREF_NAME, KEY_SHOW_DAYS, days);
    }

    /**
     * The window string "18:00-24:00" is returned when no request time has been stored.
     */
    public static String getRequestTime(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_REQUEST_TIME, "18:00-24:00");
    }

    public static void setRequestTime(Context context, String request_time) {
        KeyguardSingleProcessBaseSharePreference.setStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_REQUEST_TIME, request_time);
    }

    /**
     * Falls back to 1, the number of days each ignored guide adds to the interval.
     */
    public static int getIntervalDayIncrement(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getIntSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_REQUEST_INTERVAL_DAY_INCREMENT, 1);
    }

    public static void setIntervalDayIncrement(Context context, int interval_day_increment) {
        KeyguardSingleProcessBaseSharePreference.setIntSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_REQUEST_INTERVAL_DAY_INCREMENT, interval_day_increment);
    }

    /**
     * Falls back to 30; loadPrefs adds one, which caps the interval at 31 days.
     */
    public static int getIntervalDayMax(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getIntSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_REQUEST_INTERVAL_DAY_MAX, 30);
    }

    public static void setIntervalDayMax(Context context, int interval_day_max) {
        KeyguardSingleProcessBaseSharePreference.setIntSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_REQUEST_INTERVAL_DAY_MAX, interval_day_max);
    }

    /**
     * A JSON array of ints; element n is the number of visible wallpapers needed before guide n.
     * The fallback "[5]" holds a single threshold of five.
     */
    public static String getShowTimeStr(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_SHOW_TIME_STR, "[5]");
    }

    public static void setShowTimeStr(Context context, String show_time_str) {
        KeyguardSingleProcessBaseSharePreference.setStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_SHOW_TIME_STR, show_time_str);
    }

    /**
     * loadPrefs sets guideDeleted only when this value equals today's
     * DateUtils.currentSimpleDate() string.
     */
    public static String getDismissDate(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getStringSharedConfig(context, PREF_NAME, KEY_DISMISS_DATE, "");
    }

    public static void setDismissDate(Context context, String dismissDate) {
        KeyguardSingleProcessBaseSharePreference.setStringSharedConfig(context, PREF_NAME, KEY_DISMISS_DATE,
                dismissDate);
    }

    /**
     * loadServiceGuideBitmap compares this with today's date to decide whether the stored server
     * image belongs to today.
     */
    public static String getDateTime(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_DATE_TIME, "");
    }

    public static void setDateTime(Context context, String date_time) {
        KeyguardSingleProcessBaseSharePreference.setStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_DATE_TIME, date_time);
    }

    public static String getImageUrl(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_IMAGE_URL, "");
    }

    public static void setImageUrl(Context context, String image_url) {
        KeyguardSingleProcessBaseSharePreference.setStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_IMAGE_URL, image_url);
    }

    /**
     * loadServiceGuideBitmap uses this value as the guide text that goes with the stored server
     * image.
     */
    public static String getImageContent(Context context) {
        return KeyguardSingleProcessBaseSharePreference.getStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_IMAGE_CONTENT, "");
    }

    public static void setImageContent(Context context, String image_content) {
        KeyguardSingleProcessBaseSharePreference.setStringSharedConfig(context, PREF_NAME,
                ReactivePreferences.KEY_IMAGE_CONTENT, image_content);
    }
}
