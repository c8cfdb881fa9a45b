/*
 * Receives broadcasts and, only when the action is the engine-download action, asks the
 * QuickEngineManager singleton to download the instant-app engine; any other action is just logged
 * and ignored.
 */
package com.pritevik.navi.keyguard.instantapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 快应用 广播接收.
 */
public class InstantAppBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "keyguard_instantapp_InstantAppBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogUtil.d(TAG, "intent: " + intent.toString());
        String action = intent.getAction();
        if ("com.pritevik.keyguard.intent.action.ENGINE_DOWNLOAD".equals(action)) {
            // 下载 快应用引擎
            QuickEngineManager.getInstance().downloadInstantAppEngine(context);
        }
    }
}
