/*
 * Handles the broadcast fired when an ad notification is clicked. It reads the use id and
 * notification id extras, fetches the matching ShowRecord from TaskScheduler, and passes it to
 * AdNotificationManager on the main looper.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.adnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import AppLog.Logger;

import adnotice.ShowRecord;
import adnotice.AdNotificationManager;
import adnotice.TaskScheduler;

public class AdNotificationClickedReceiver extends BroadcastReceiver {
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onReceive(final Context context, Intent intent) {
        long useId = intent.getLongExtra("noti_use_id", -1);
        int notificationId = intent.getIntExtra("noti_id", -1);
        // Both extras default to -1, so an intent missing either one is logged and dropped.
        if(useId == -1 || notificationId == -1) {
            Logger.d("AdNotificationClickedReceiver", "onReceive invalid notifica");
            return;
        }
        ShowRecord record = TaskScheduler.getInstance(context).getRecord(notificationId);
        // When TaskScheduler has no record for the id, nothing happens; otherwise the click is
        // queued on the main looper rather than handled inside onReceive.
        if(record != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdNotificationManager.getInstance(context).onNotificationClicked(record, notificationId);
                }
            });
        }
    }
}
