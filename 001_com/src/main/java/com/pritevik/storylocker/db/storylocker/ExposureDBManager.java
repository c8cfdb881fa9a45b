package com.pritevik.storylocker.db.storylocker;

import com.pritevik.storylocker.entity.Wallpaper;

import android.content.Context;

public class ExposureDBManager {
    private static ExposureDBManager sInstance;

    public static synchronized ExposureDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExposureDBManager();
        }
        return sInstance;
    }

    public void updateExposure(Wallpaper wallpaper, double arg) {
    }

    public void deleteInvalidExposure() {
    }
}
