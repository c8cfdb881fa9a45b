/*
 * Tracks status-bar panel broadcasts. Every broadcast ends the guide's touch. A panel_state that
 * differs from the last one seen is passed, on a background task, to TaskScheduler, and on
 * collapse also to AdNotificationManager.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.adnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.guide.Guide;

import AppLog.Logger;

import adnotice.AdNotificationManager;
import adnotice.TaskScheduler;

import worker.TaskExecutor;

public class StatusBarExpendReceiver extends BroadcastReceiver {
    /**
     * Static, so the last state outlives each receiver instance. MIN_VALUE means nothing has been
     * seen yet and is also the default when the extra is missing.
     */
    private static int lastPanelState = Integer.MIN_VALUE;
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.d("StatusBarExpendReceiver", "onReceive");
        Guide.onTouchUp();
        final int panelState = intent.getIntExtra("panel_state", Integer.MIN_VALUE);
        if(panelState != lastPanelState && panelState != Integer.MIN_VALUE){
            lastPanelState = panelState;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    switch (panelState){
                        case 0:
                            TaskScheduler.getInstance(context).onPanelCollapsed();
                            AdNotificationManager.getInstance(context).onStatusBarCollapsed();
                            break;
                        case 2:
                            TaskScheduler.getInstance(context).onPanelExpanded();
                            break;

                    }
                }
            }, null);
        }
    }

}
