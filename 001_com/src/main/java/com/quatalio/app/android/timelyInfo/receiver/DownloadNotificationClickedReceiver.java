/*
 * Handles a notification click by starting the activity that answers the "_DOWNLOADS" action.
 */
package com.quatalio.app.android.timelyInfo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadNotificationClickedReceiver extends BroadcastReceiver {
    private final static String TAG = "FileManager_DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        try{
            Intent downloadIntent = new Intent("_DOWNLOADS");
            // NEW_TASK is needed because a receiver's context is not an activity; any launch
            // failure, such as no matching activity, is caught and logged so the receiver does not
            // throw.
            downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadIntent);
        }catch(Exception t){
            Log.e(TAG, "DownloadNotificationClickedReceiver.Exception", t);
        }
    }
}
