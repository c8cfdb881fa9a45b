package com.pritevik.storylocker.restart;

import android.content.Context;

public class RestartManager {
    private static RestartManager sInstance;

    public static void sendSchedule(Context context, long time, long time2) {
    }

    public static synchronized RestartManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RestartManager();
        }
        return sInstance;
    }

    public void register() {
    }
}
