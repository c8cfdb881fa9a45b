/*
 * Responds to any broadcast by launching the activity registered for the "_DOWNLOADS" action.
 */
package com.obtatec.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadNotificationClickedReceiver extends BroadcastReceiver {
    private static final String TAG = "FileManager_DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity; if
            // nothing handles the action, the exception is logged and the broadcast is dropped.
            Intent downloadsIntent = new Intent("_DOWNLOADS");
            downloadsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadsIntent);

        } catch (Exception e) {
            Log.e(TAG, "DownloadNotificationClickedReceiver.Exception", e);
        }
    }
}
