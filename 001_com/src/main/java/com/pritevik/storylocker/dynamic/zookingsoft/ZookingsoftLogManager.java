package com.pritevik.storylocker.dynamic.zookingsoft;

import android.content.Context;

public class ZookingsoftLogManager {
    private static ZookingsoftLogManager sInstance;

    public static synchronized ZookingsoftLogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZookingsoftLogManager();
        }
        return sInstance;
    }

    public void uploadLogFile() {
    }
}
