/*
 * Registers a new wallpaper broadcast receiver at runtime for the apply-keyguard-wallpaper action.
 */
package com.pritevik.navi.keyguard.tripartite;

import android.content.Context;
import android.content.IntentFilter;

public class WallpaperReceiverRegistrar {
    public static void registerWallpaperReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evbeto.keyguard.action.APPLY_KEYGUARD_WALLPAPER");
        // Each call registers another receiver instance.
        context.registerReceiver(new ThirdPartyApplyWallpaperBroadcastReceiver(), intentFilter);
    }
}
