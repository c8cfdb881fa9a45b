package com.pritevik.storylocker.dynamic.zookingsoft;

import android.content.Context;

/** The dynamic-wallpaper engine's log, sent to the server. */
public class ZookingsoftLogManager {
    private static ZookingsoftLogManager sInstance;
    private final Context mContext;

    private ZookingsoftLogManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ZookingsoftLogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZookingsoftLogManager(context);
        }
        return sInstance;
    }

    /** Uploads the dynamic-wallpaper engine's log file when there is one, and deletes it once sent. */
    public void uploadLogFile() {
        final java.io.File log = new java.io.File(mContext.getFilesDir(), LOG_FILE);
        if (!log.exists()) {
            return;
        }
        com.pritevik.storylocker.thread.NotImmediateWorkerPool.getInstance().execute(new com.pritevik.storylocker.thread.Worker("zookingLog") {
            @Override
            protected void runTask() {
                try {
                    Boolean sent = new com.pritevik.storylocker.network.service.UploadZookingsoftLogPostService(mContext).postData(log);
                    if (sent != null && sent) {
                        log.delete();
                    }
                } catch (Exception e) {
                    com.pritevik.storylocker.debug.DebugLogUtil.w("ZookingsoftLogManager", e);
                }
            }
        });
    }

    /** The engine's log, in the app's files. */
    public static final String LOG_FILE = "zookingsoft.log";
}
