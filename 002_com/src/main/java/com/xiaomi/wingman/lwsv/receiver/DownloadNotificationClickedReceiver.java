/*
 * Answers any broadcast by opening the system's list of downloads, whatever the intent carries.
 */
package com.xiaomi.wingman.lwsv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadNotificationClickedReceiver extends BroadcastReceiver {
    private static final String TAG = "FileManager_DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent downloadlist = new Intent("android.intent.action.VIEW_DOWNLOADS");
            // The context a receiver gets is not an Activity, so starting an activity from it
            // needs FLAG_ACTIVITY_NEW_TASK.
            downloadlist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadlist);
        } catch (Exception e) {
            Log.e(TAG, "DownloadNotificationClickedReceiver.Exception", e);
        }
    }

}
