/*
 * Handles clicks on ad notifications that arrive as broadcasts. It checks that both id extras are
 * present, looks up the entry by notification id and posts the click handling to the main thread.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 通知点击接收
 */
public class AdNotificationClickedReceiver extends BroadcastReceiver {
    /**
     * Bound to the main looper, so the click behaviour always runs there.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each call registers a new receiver instance.
     */
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pritevik.storylocker.adnotification");
        context.registerReceiver(new AdNotificationClickedReceiver(), intentFilter);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        long noticeUseId = intent.getLongExtra("noti_use_id", -1);
        int noticeId = intent.getIntExtra("noti_id", -1);
        // A missing extra defaults to -1, so the broadcast is ignored unless both ids were sent.
        if (noticeUseId == -1 || noticeId == -1) {
            DebugLogUtil.d("AdNotificationClickedReceiver", "onReceive invalid notifica");
            return;
        }
        final AdNotificationEntry entry
                = AdNotificationManager.getInstance(context).getBeanById(noticeId);
        if (entry != null) {
            final int notificationId = noticeId;
            // The entry is looked up here and captured. If the store has no entry for the id, the
            // click is dropped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdNotificationClickBehaviour.getInstance(context).onNotificationClick(entry, notificationId);
                }
            });
        }
    }
}
