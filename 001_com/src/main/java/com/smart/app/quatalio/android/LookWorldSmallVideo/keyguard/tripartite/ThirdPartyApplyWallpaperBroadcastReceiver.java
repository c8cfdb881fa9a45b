/*
 * Handles the APPLY_KEYGUARD_WALLPAPER broadcast. It reads the package name, wallpaper path, type
 * and locked flag from the extras and queues a keyed Worker on a single-worker WorkerPool. A
 * broadcast without a path is logged and dropped before any work is queued.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.tripartite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;

import logging.AppLog;

public class ThirdPartyApplyWallpaperBroadcastReceiver extends BroadcastReceiver {
    /**
     * Created on the first matching broadcast with a size of 1, then reused by later broadcasts to
     * this receiver instance.
     */
    private WorkerPool workerPool;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The intent is dereferenced here without a null check.
        if("com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.tripartite.APPLY_KEYGUARD_WALLPAPER".equals(intent.getAction())){
            this.context = context;
            String appPackageName = intent.getStringExtra("appPackageName");
            String keyguardWallpaperPath = intent.getStringExtra("keyguardWallpaperPath");
            // Missing type and locked extras both default to 0.
            final int keyguardWallpaperType = intent.getIntExtra("keyguardWallpaperType", 0);
            final int wallpaperIsLocked = intent.getIntExtra("wallpaperIsLocked", 0);
            if (keyguardWallpaperPath == null) {
                AppLog.d("ThirdPartyApplyWallpaperBroadcastReceiver", "path is null");
                return;
            }
            // A null package name is logged as the empty string; the path is known to be non-null
            // here.
            AppLog.d("ThirdPartyApplyWallpaperBroadcastReceiver","appPackageName=" + (appPackageName == null ? "" : appPackageName)
                            + "keyguardWallpaperPath=" + keyguardWallpaperPath + "keyguardWallpaperType=" + keyguardWallpaperType);
            if (workerPool == null) {
                workerPool = new WorkerPool(1);
            }
            // Queued under the key "THIRD_PARTY_APPLY_WALLPAPER_KEY".
            workerPool.execute(new Worker("THIRD_PARTY_APPLY_WALLPAPER_KEY") {

                @Override
                public void run() {
                }
            });
        }

    }
}
