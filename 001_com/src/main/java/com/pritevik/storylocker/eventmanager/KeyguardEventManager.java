/*
 * Counts wallpaper page views, ad page views and daily user unlocks from lock-screen events,
 * keeping the totals in ConfigPreferences. Callers invoke the event methods, and the preference
 * work is posted to one background looper thread. As a result, each read-increment-write and each
 * reset runs one at a time, in posting order. A scroll count tracks wallpapers passed since the
 * last ad or screen-on, and a fail count tracks consecutive interstitial ad request failures. The
 * last counted interstitial ad is remembered so that showing it again is not counted twice.
 */
package com.pritevik.storylocker.eventmanager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pritevik.storylocker.config.ConfigPreferences;
import com.pritevik.storylocker.config.PVInfo;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.labelrule.LabelUtils;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.util.DateUtils;

public class KeyguardEventManager extends HandlerThread {
    private static final String TAG = "KeyguardEventManager";
    /**
     * Volatile, together with the double check in getInstance, so that other threads only ever see
     * a fully built instance.
     */
    private static volatile KeyguardEventManager sKeyguardEventManager;

    /**
     * Handles no messages itself. Posted Runnables still run, because a Handler runs a message's
     * Runnable before it consults its callback.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    private Handler mHandler;
    private Context mContext;
    Wallpaper currentWallpaper = null;
    private int wallpaperScrollCount = 0;
    /**
     * Snapshot of the last counted interstitial ad, used by isSameInterstitialAD to recognise a
     * repeat showing.
     */
    private PVInfo mInterstitialADPvInfo = new PVInfo();
    private int mRequestInterstitialAdFailCount = 0;

    public static KeyguardEventManager getInstance(Context context) {
        if (sKeyguardEventManager == null) {
            synchronized (KeyguardEventManager.class) {
                if (sKeyguardEventManager == null) {
                    sKeyguardEventManager = new KeyguardEventManager(context);
                }
            }
        }
        return sKeyguardEventManager;
    }

    private KeyguardEventManager(Context context) {
        super("KeyguardEventManagerThreads");

        // 开启线程
        start();

        // The thread must be started first: getLooper waits for the started thread's looper and
        // returns null if the thread is not running.
        mHandler = new Handler(getLooper(), mCallback);
        mContext = context;
    }

    /**
     * True only for an interstitial ad whose id matches the last counted interstitial. Any
     * exception while comparing is treated as not the same.
     */
    private boolean isSameInterstitialAD(Wallpaper wallpaper) {
        if (LabelUtils.isWallpaperInterstitialAD(wallpaper)) {
            try {
                long wpId = mInterstitialADPvInfo.getWallpaperId();
                if (wallpaper.getWallpaperId() == wpId) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Counts consecutive failures: two failures give 2, and one success returns the count to 0.
     */
    public void onInterstitialAdRequest(boolean success) {
        if (success) {
            mRequestInterstitialAdFailCount = 0;
        } else {
            mRequestInterstitialAdFailCount++;
        }
    }

    public int getRequestInterstitialAdFailCount() {
        return mRequestInterstitialAdFailCount;
    }

    /**
     * Moving onto Wi-Fi also clears the failures; other network changes leave the count as it is.
     */
    public void onNetworkStatusChanged() {
        if (NetWorkUtils.isWifi(mContext)) {
            mRequestInterstitialAdFailCount = 0;
        }
    }

    public void onDetailLinkClick() {

    }

    public void onWallpaperScrollBegin(Wallpaper wallpaper) {
        currentWallpaper = wallpaper;
        DebugLogUtil.d(TAG, "onWallpaperScrollBegin --- -- ");
    }

    /**
     * Compares by reference, so only a different Wallpaper object counts as a completed scroll.
     * Ending on the same object logs but counts nothing.
     */
    public void onWallpaperScrollEnd(Wallpaper wallpaper) {
        boolean success = currentWallpaper != wallpaper;
        DebugLogUtil.d(TAG, "onWallpaperScrollEnd --- success-- " + success);
        DebugLogUtil.d(TAG, "onWallpaperScrollEnd --- isWallpaperExposureAD-- " + LabelUtils.isWallpaperExposureAD(wallpaper));
        if (success) {
            onWallpaperScrollEndSuccess(wallpaper);
        }
    }

    public void onWallpaperShow(Wallpaper wallpaper) {
        onNewWallpaperPV(wallpaper);
    }

    public void onNewWallpaperDownload() {
        resetData();
    }

    /**
     * The page view is posted before the count is cleared, so screen-on counts the shown wallpaper
     * and restarts the scroll count at 0.
     */
    public void onScreenTurnedOn(Wallpaper wallpaper) {
        onNewWallpaperPV(wallpaper);
        wallpaperScrollCount = 0;
    }

    public void onScreenTurnedOff() {
    }

    public void onDateChanged() {
    }

    public int getWallpaperScrollCount() {
        return wallpaperScrollCount;
    }

    public void onKeyguardLocked(boolean locked) {

    }

    public void onKeyguardUnlocked(boolean keyguardOn) {
        if (keyguardOn) {
            onKeyguardUserUnlock();
        }
    }

    //锁屏解锁以天为单位
    private void onKeyguardUserUnlock() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the stored day is 100 and today is 101, the count restarts at 1; a second
                // unlock on day 101 reads 1 and stores 2.
                long time = ConfigPreferences.getKeyguardUnlockDate(mContext);
                long curDays = DateUtils.getCurrentDays();
                //上次解锁时间是跨天的
                if (time != curDays) {
                    ConfigPreferences.setKeyguardUnlockDate(mContext, curDays);
                    ConfigPreferences.setKeyguardUserUnlockTimes(mContext, 1L);
                    DebugLogUtil.d(TAG, "onKeyguardUserUnlock date changed!");
                } else {
                    long count = ConfigPreferences.getKeyguardUserUnlockTimes(mContext);
                    count++;
                    ConfigPreferences.setKeyguardUserUnlockTimes(mContext, count);
                    DebugLogUtil.d(TAG, "onKeyguardUserUnlock Times = " + count);
                }
            }
        });
    }

    /**
     * The page view is counted later on the worker thread, while the scroll count is bumped at
     * once on the caller's thread.
     */
    private void onWallpaperScrollEndSuccess(Wallpaper wallpaper) {
        onNewWallpaperPV(wallpaper);
        wallpaperScrollCount++;
    }

    private void onNewWallpaperPV(final Wallpaper wallpaper) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLogUtil.d(TAG, "onNewWallpaperPV --- Runnable-- " + isSameInterstitialAD(wallpaper));
                // A repeat of the last interstitial ad adds no page views; it only resets the
                // scroll count.
                if (isSameInterstitialAD(wallpaper)) {
                    wallpaperScrollCount = 0;
                    return;
                }

                long pvCount = ConfigPreferences.getWallpaperPVTimes(mContext);
                pvCount++;
                ConfigPreferences.setWallpaperPVTimes(mContext, pvCount);
                DebugLogUtil.d(TAG, "onNewWallpaperPV --- newPvcount-- " + pvCount);
                DebugLogUtil.d(TAG, "isWallpaperExposureAD ----- " + LabelUtils.isWallpaperExposureAD(wallpaper));
                // An exposure ad restarts the scroll count and adds an ad page view. A snapshot of
                // both totals and the wallpaper id is then saved as a string.
                if (LabelUtils.isWallpaperExposureAD(wallpaper)) {
                    wallpaperScrollCount = 0;
                    long adPvCount = ConfigPreferences.getADPVTimes(mContext);
                    adPvCount++;
                    ConfigPreferences.setADPVTimes(mContext, adPvCount);
                    DebugLogUtil.d(TAG, "onNewWallpaperPV --- newADPvTimes-- " + adPvCount);
                    PVInfo pvInfo = new PVInfo();
                    pvInfo.setWallpaperPvCount(pvCount);
                    pvInfo.setADPvCount(adPvCount);
                    pvInfo.setWallpaperId(wallpaper.getWallpaperId());

                    // Only interstitial ads are remembered, and isSameInterstitialAD checks
                    // against exactly this snapshot.
                    if (LabelUtils.isWallpaperInterstitialAD(wallpaper)) {
                        mInterstitialADPvInfo = pvInfo;
                    }

                    DebugLogUtil.d(TAG, "onNewWallpaperPV --- pvInfo.getPVInfo()-- " + pvInfo.getPVInfo());
                    ConfigPreferences.setWallpaperADPVInfo(mContext, pvInfo.getPVInfo());
                }
            }
        });
    }

    private void resetData() {
        // Posted to the same thread, so it runs after any page-view updates already queued and
        // cannot be overtaken by them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfigPreferences.setWallpaperPVTimes(mContext, 0L);
                ConfigPreferences.setWallpaperADPVInfo(mContext, "");
                ConfigPreferences.setADPVTimes(mContext, 0L);
            }
        });
    }

}
