package com.smart.app.jijia.novel.bmobdata;

import android.content.Context;

import com.smart.app.jijia.novel.MyApplication;

/**
 * Settings of the book reader, kept apart from the app's own preferences.
 */
public class BmobPreferenceUtil {

    public static void setInt(String key, int value) {
        MyApplication.getInstance().getSharedPreferences("bmob_preferences", Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply();
    }
}
