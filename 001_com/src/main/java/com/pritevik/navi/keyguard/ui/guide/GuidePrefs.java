/*
 * Static helpers that read and write guide state in one private SharedPreferences file, for
 * general boolean and long keys plus a fixed pair of keys holding the last link click time and a
 * day-list index. Every call looks the file up again through the Context, so no handle is kept
 * between calls.
 */
package com.pritevik.navi.keyguard.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;

public class GuidePrefs {
	
	/**
     * Name of the keyguard guide preference file.
     */
    private static final String PREFS_KEYGUARD_GUIDE = "com.android.navi.keyguard_guide";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEYGUARD_GUIDE, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }
    
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_KEYGUARD_GUIDE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value but a failed disk write is not reported.
        editor.apply();
    }
    
    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEYGUARD_GUIDE, Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }
    
    static void saveClickLinkState(Context context, long nowTime, int index) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_KEYGUARD_GUIDE, Context.MODE_PRIVATE).edit();
        // Both keys go through one editor and one apply(), so they are stored together rather than
        // as two separate writes.
        editor.putLong("last_clicklink_time_millis", nowTime);
        editor.putInt("clicklink_day_list_index", index);
        editor.apply();
    }
    
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_KEYGUARD_GUIDE, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }
    
    static Long getLastClickLinkTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEYGUARD_GUIDE, Context.MODE_PRIVATE);
        // The long default 0 is boxed into the Long result, so this never returns null; 0 also
        // stands for no saved click.
        return prefs.getLong("last_clicklink_time_millis", 0);
    }
    
    static int getClickLinkDayIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_KEYGUARD_GUIDE, Context.MODE_PRIVATE);
        return prefs.getInt("clicklink_day_list_index", 0);
    }
    
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_KEYGUARD_GUIDE, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

}
