package com.quatalio.android.LookWorldShortVideo.infostream.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads and writes over one SharedPreferences file.
 */
public class BasePreferences {

    private final SharedPreferences mPreferences;

    protected BasePreferences(Context context, String name, int mode) {
        mPreferences = context.getSharedPreferences(name, mode);
    }

    public String getStringPreferences(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setStringPreferences(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public long getLongPreferences(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setLongPreferences(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public int getIntPreferences(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setIntPreferences(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBooleanPreferences(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBooleanPreferences(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
