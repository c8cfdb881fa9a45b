/*
 * Logs every intent it receives. Only for the ENGINE_DOWNLOAD action does it pass the context to
 * the WallpaperGridAdapter singleton's onEngineDownload.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.instantapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevik.storylocker.debug.DebugLogUtil;

import v1.WallpaperGridAdapter;

public class InstantAppBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogUtil.d("keyguard_instantapp_InstantAppBroadcastReceiver", "intent: " + intent.toString());
        // Putting the constant first means a null action simply fails to match.
        if ("com.pritevik.keyguard.intent.action.ENGINE_DOWNLOAD".equals(intent.getAction())) {
            WallpaperGridAdapter.getInstance().onEngineDownload(context);
        }
    }
}
