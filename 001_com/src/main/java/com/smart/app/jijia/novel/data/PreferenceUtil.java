/*
 * Wraps one private SharedPreferences file named preferences, looked up through the application
 * instance on every call. The apply methods write asynchronously and return at once, while the
 * commit methods write to disk synchronously and block the calling thread.
 */
package com.smart.app.jijia.novel.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.app.jijia.novel.MyApplication;

public class PreferenceUtil {
    static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor, and its changes are saved only when apply or commit is
     * called on that same editor.
     */
    public static SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }

    /**
     * The getters return defValue when the key is absent; a value stored under the key with
     * another type makes them throw ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }


    public static void applyBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public static void applyInt(String key, int value) {
        edit().putInt(key, value).apply();
    }

    public static void applyLong(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public static void applyString(String key, String value) {
        edit().putString(key, value).apply();
    }

    public static void commitString(String key, String value) {
        edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void commitLong(String key, long value) {
        edit().putLong(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }
}
