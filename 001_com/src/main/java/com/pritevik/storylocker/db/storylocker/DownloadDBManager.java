package com.pritevik.storylocker.db.storylocker;

import android.content.Context;
import android.net.Uri;

import com.pritevik.storylocker.db.BaseDBManager;

/** App downloads recorded behind the provider (storylocker/download). */
public class DownloadDBManager extends BaseDBManager {
    public static final Uri TABLE_URI = Uri.parse("content://" + AUTHORITY + "/storylocker/download");
    private static DownloadDBManager sInstance;

    private DownloadDBManager(Context context) {
        super(context);
    }

    public static synchronized DownloadDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadDBManager(context);
        }
        return sInstance;
    }

    public void deleteAll() {
        mContext.getContentResolver().delete(TABLE_URI, null, null);
    }
}
