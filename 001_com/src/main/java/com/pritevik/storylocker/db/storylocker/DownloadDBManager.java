package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

public class DownloadDBManager {
    private static DownloadDBManager sInstance;

    public static synchronized DownloadDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadDBManager();
        }
        return sInstance;
    }

    public void deleteAll() {
    }
}
