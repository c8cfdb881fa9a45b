/*
 * Runs on its own thread to load an interstitial ad wallpaper. First it checks, using the
 * wallpaper list, whether an interstitial may be shown, then loads the ad through UpgradeNotifier.
 * The listener hears the result at most once, on this thread, not the main thread. The caller must
 * set the listener and the list before start(). When a load is attempted, the outcome is also
 * reported to KeyguardEventManager.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.interstitial;

import a2.BaseCallBack;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AdWallpaper;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.eventmanager.KeyguardEventManager;
import com.pritevik.storylocker.labelrule.LabelUtils;

import r1.UpgradeNotifier;

/**
 * 1、先判断是否允许展示插屏广告
 * 2、再加载插屏壁纸，不是插屏壁纸则通知加载失败
 */
public class InterstitialLoadThread extends Thread {
    private InterstitialLoadListener listener;
    private WallpaperList wallpaperList;
    private Context context;

    public InterstitialLoadThread(Context context) {
        this.context = context;
    }

    public void setListener(InterstitialLoadListener listener) {
        this.listener = listener;
    }

    public void setWallpaperList(WallpaperList wallpaperList) {
        this.wallpaperList = wallpaperList;
    }

    private void notifyWallpaperLoaded(Wallpaper wallpaper) {
        // The listener is cleared after the first callback, so any later notification does
        // nothing.
        if (listener != null) {
            listener.onWallpaperLoaded(wallpaper);
            listener = null;
        }
    }

    private void notifyLoadFailed() {
        if (listener != null) {
            listener.onLoadFailed();
            listener = null;
        }
    }

    @Override
    public void run() {
        if (!BaseCallBack.isInterstitialAdShow(wallpaperList, context)) {
            DebugLogUtil.d("InterstitialLoadThread", "run -> isInterstitialADShow = false");
            notifyLoadFailed();
            // This early return skips onInterstitialAdRequest, so only real load attempts are
            // reported.
            return;
        }
        AdWallpaper adWallpaper = UpgradeNotifier.getInstance().loadAdWallpaper(context);
        // Success needs both a loaded ad and a label marking it as an interstitial.
        boolean success = adWallpaper != null && LabelUtils.isWallpaperInterstitialAD(adWallpaper);
        if (success) {
            notifyWallpaperLoaded(adWallpaper);
        } else {
            notifyLoadFailed();
        }
        // The event is recorded after the listener has been notified, whether the load succeeded
        // or failed.
        KeyguardEventManager.getInstance(context).onInterstitialAdRequest(success);
    }

    public interface InterstitialLoadListener {
        void onWallpaperLoaded(Wallpaper wallpaper);
        void onLoadFailed();
    }
}
