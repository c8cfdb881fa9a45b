/*
 * Tracks whether the notification panel is expanded, using a panel-state broadcast. Every
 * broadcast hides all guides. A repeated state or a missing extra is ignored. A change to 0 or 2
 * notifies AdNotificationManager through AsyncIoUtils instead of in onReceive.
 */
package com.pritevik.navi.keyguard.adnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pritevik.navi.keyguard.pressure.AsyncIoUtils;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 状态栏是否展开的状态记录
 */
public class StatusBarExpendReceiver extends BroadcastReceiver {
    /**
     * Static and shared by all receiver instances; MIN_VALUE means no state has been received yet.
     */
    private static int lastPanelState = Integer.MIN_VALUE;

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smart.intent.action.NOTIFY_PANEL_STATE");
        context.registerReceiver(new StatusBarExpendReceiver(), intentFilter);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        DebugLogUtil.d("StatusBarExpendReceiver", "onReceive");
        // Runs before the checks below, so guides are hidden even for repeated or invalid
        // broadcasts.
        Guide.hideAllGuides();
        final int panelState = intent.getIntExtra("panel_state", Integer.MIN_VALUE);
        if (panelState == lastPanelState) {
            return;
        }
        if (panelState == Integer.MIN_VALUE) {//确保收到值啊
            return;
        }
        // Stored for every valid new value, including 1; 1 triggers no callback below, but
        // isPanelExpanded treats it as expanded.
        lastPanelState = panelState;
        AsyncIoUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                // A collapse (0) also clears the pending click URLs; any value other than 0 or 2
                // only updates the stored state.
                switch (panelState) {
                    case 0:
                        AdNotificationManager.getInstance(context).onStatusBarCollapsed();
                        AdNotificationClickBehaviour.getInstance(context).clearPendingUrls();
                        break;
                    case 2:
                        AdNotificationManager.getInstance(context).onStatusBarExpanded();
                        break;
                }
            }
        }, null);
    }

    /**
     * True for states 1 and 2, and false before the first broadcast, when the sentinel is still
     * stored.
     */
    public static boolean isPanelExpanded() {
        return lastPanelState == 1
                || lastPanelState == 2;
    }
}
