package com.smart.system.advertisement.utils.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad service's count of shows per ad id, kept in shared preferences.
 */
public class AdCountStore {
    private static volatile AdCountStore sInstance;
    private final SharedPreferences mPrefs;

    private AdCountStore(Context context) {
        mPrefs = context.getSharedPreferences("ad_count_store", Context.MODE_PRIVATE);
    }

    public static AdCountStore getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdCountStore.class) {
                if (sInstance == null) {
                    sInstance = new AdCountStore(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public int getShowCount(String adId) {
        return mPrefs.getInt("show_" + adId, 0);
    }

    public void setShowCount(int count, String adId) {
        mPrefs.edit().putInt("show_" + adId, count).apply();
    }
}
