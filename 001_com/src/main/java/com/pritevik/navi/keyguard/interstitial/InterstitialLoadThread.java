/*
 * Worker thread that decides whether an interstitial ad may be shown, fetches one synchronously
 * from InterstitialAdManager, and reports the outcome once to a LoadCallback. Set the callback and
 * wallpapers before calling start, because run reads both on the new thread.
 */
package com.pritevik.navi.keyguard.interstitial;

import android.content.Context;

import com.pritevik.navi.keyguard.download.InterstitialAdManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AdWallpaper;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.eventmanager.KeyguardEventManager;
import com.pritevik.storylocker.labelrule.LabelUtils;

public class InterstitialLoadThread extends Thread {
    private Context context;
    private WallpaperList wallpapers;

    /**
     * The context is kept for the gating check, the ad request and the event report in run.
     */
    public InterstitialLoadThread(Context context) {
        this.context = context;
    }
    
    /**
     * Only the list is stored; the index argument is not used by run.
     */
    public void setWallpapers(int index, WallpaperList wallpapers) {
        this.wallpapers = wallpapers;
    }

    @Override
    public void run() {
        // The early exit skips the request report below, so the event manager is told about a
        // request only when one was actually made.
        if (!InterstitialUtil.canShowInterstitial(wallpapers, context)) {
            DebugLogUtil.d("InterstitialLoadThread", "run -> isInterstitialADShow = false");
            notifyFailed();
            return;
        }
        
        AdWallpaper wallpaper = InterstitialAdManager.getInstance()
                .requestInterstitialAd(context);
        
        // A non-null result must also carry the interstitial label to count as success.
        boolean isSuccess = wallpaper != null
                && LabelUtils.isWallpaperInterstitialAD(wallpaper);
        
        if (isSuccess) {
            notifyLoaded(wallpaper);
        } else {
            notifyFailed();
        }
        KeyguardEventManager.getInstance(context)
                .onInterstitialAdRequest(isSuccess);
    }
    
    private LoadCallback callback;

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Clearing the callback after delivery means each callback set gets at most one result, loaded
     * or failed.
     */
    private void notifyLoaded(Wallpaper wallpaper) {
        if (callback != null) {
            callback.onWallpaperLoaded(wallpaper);
            callback = null;
        }
    }
    
    private void notifyFailed() {
        if (callback != null) {
            callback.onLoadFailed();
            callback = null;
        }
    }

    public static interface LoadCallback {
        public void onWallpaperLoaded(Wallpaper wallpaper);
    
        public void onLoadFailed();
    }
}
