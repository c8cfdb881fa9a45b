/*
 * Keeps error-tracking values in one private SharedPreferences file. These are a count under one
 * key, indexed entries whose keys are that key followed by 0 to n-1, and a data-cleared flag.
 * Every write uses commit, which blocks until the change is stored.
 */
package com.pritevik.navi.keyguard.v;

import android.content.Context;
import android.content.SharedPreferences;

public class ErrorCountStore {

    public static void resetErrorCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.pritevik.storylocker.error.SharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("initStroyLockerErrorCount");
        editor.commit();
    }

    public static int getErrorCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.pritevik.storylocker.error.SharedPrefs", Context.MODE_PRIVATE);
        return sp.getInt("initStroyLockerErrorCount", 0);
    }

    public static void clearDataClearedFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.pritevik.storylocker.error.SharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("data_cleared_flag");
        editor.commit();
    }

    public static void clearErrorCountsBelow(Context context, int counts) {
        SharedPreferences sp = context.getSharedPreferences("com.pritevik.storylocker.error.SharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Example: counts 3 removes the keys ending in 2, 1 and 0. A count of 0 or less removes
        // nothing, but the commit still runs.
        for (int i = counts - 1; i >= 0; --i) {
            String key = "initStroyLockerErrorCount" + i;
            editor.remove(key);
        }
        editor.commit();
    }

}
