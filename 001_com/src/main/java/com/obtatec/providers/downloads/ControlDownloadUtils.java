package com.obtatec.providers.downloads;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Pauses and resumes a download of the system download manager through the control column of its
 * provider.
 */
public class ControlDownloadUtils {
    private static final String TAG = "FileManager_ControlDownloadUtils";
    private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private static final String COLUMN_CONTROL = "control";
    private static final int CONTROL_RUN = 0;
    private static final int CONTROL_PAUSED = 1;

    public static void pauseDownload(Context context, long downloadId) {
        setControl(context, downloadId, CONTROL_PAUSED);
    }

    public static void continueDownload(Context context, long downloadId) {
        setControl(context, downloadId, CONTROL_RUN);
    }

    private static void setControl(Context context, long downloadId, int control) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTROL, control);
        try {
            context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, downloadId),
                    values, null, null);
        } catch (RuntimeException e) {
            Log.e(TAG, "setControl " + downloadId + ": " + e);
        }
    }
}
