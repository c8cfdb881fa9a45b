/*
 * Connects the ad SDK wrapper to a SplashAdCallBack for one splash screen. showSplashView reads
 * the place id, stamps the start time and asks AdSdKWrapper to load the ad into the container with
 * this object as listener. Each outcome method (exposure, dismiss, click, skip, error, timeout)
 * then removes the pending global-timeout runnable and updates the present flags. It also records
 * a statistics event whose start_type is 1 when launched for splash and 0 otherwise, and forwards
 * to the callback with an empty ad id. The lifecycle methods pass the stored place id to the
 * wrapper, so they pass null until showSplashView has run.
 */
package com.obtatec.filemanager.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.utils.Statistics;

import java.util.Locale;

public class SplashAdHandler implements AdSdKWrapper.SplashAdCallback{

    private static final String LOG_TAG = "SplashAdHandler";

    private String mADPlaceId;
    private boolean mIsActivityResume;
    /**
     * True from exposure until the ad is dismissed, clicked, skipped, fails or times out.
     */
    private boolean mIsSplashPresent;
    /**
     * Set when the ad is exposed while the activity is paused, so the exposure event is sent on
     * the next onResume instead. It is cleared once sent or when the ad ends.
     */
    private boolean mIsSplashPresentWhenPause;
    private long mSplashADStartTime = 0;
    /**
     * Defaults to the splash-launch case, so start_type is 1 unless setLaunchForSplash(false) is
     * called.
     */
    private boolean mIsLaunchForSplash = true;

    private SplashAdCallBack mSplashAdCallBack;
    /**
     * Created on the constructing thread's looper, so building this object on a thread without a
     * looper throws.
     */
    private Handler mHandle = new Handler();
    private Runnable mGlobalTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, "Splash Global Timeout IsLaunchForSplash:" + mIsLaunchForSplash);
            //一段时间了，广告还未返回，放弃广告显示
            mSplashAdCallBack.onGlobalTimeout();
        };
    };

    public SplashAdHandler(SplashAdCallBack splashADCallBack) {
        mSplashAdCallBack = splashADCallBack;
    }

    /**
     * Unlike the event forwards, which pass an empty id, this passes the stored place id.
     */
    public Intent getSplashCloseIntent() {
        return mSplashAdCallBack.getSplashCloseIntent(mADPlaceId);
    }

    public void onADDismissed() {
        // Cancels any pending global timeout so it cannot fire after the ad has finished.
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdDismissed %s%s", "adid:", ""));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_dismissed",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdDismissed("");
    }

    public void onADExposure() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = true;
        long currentTimeMillis = System.currentTimeMillis();
        // Seconds from request to exposure: started at 1000 ms and exposed at 3500 ms gives 2.5,
        // logged as 2.5000.
        double showDuration = ((double) (currentTimeMillis - this.mSplashADStartTime)) / 1000.0d;
        Log.i(LOG_TAG, String.format(Locale.US, "onAdPresent activityResume:%s, SplashAd show %.4f", mIsActivityResume, showDuration));
        // SplashAdActivityHandler reads this through splashTimeout to hold back another ad for 30
        // seconds.
        SplashAdMonitor.setLastSplashAdTimeMills(currentTimeMillis);
        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_return",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
        // mIsActivityResume starts false, so an exposure before the first onResume is also
        // deferred.
        if (mIsActivityResume) {
            Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_exposure",
                    new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
        } else {
            mIsSplashPresentWhenPause = true;
        }
        mSplashAdCallBack.onAdPresent("");
    }

    public void onAdClick() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdClick %s%s", "adid:", ""));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_click",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdClick("");
    }

    public void onAdSkip() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdJump %s%s", "adid:", ""));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_jump",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdJump("");
    }

    public void onDestroy() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        AdSdKWrapper.getInstance().destroy(mADPlaceId);
    }

    public void onError(String code, String msg) {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdFailed s:%s, msg:%s", code, msg));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_failed",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0)
                .append("msg", msg));
        mSplashAdCallBack.onAdFailed("", msg);
    }

    /**
     * Forwards as the runnable does, but leaves the flags and any pending runnable as they are.
     */
    public void onGlobalTimeout() {
        Log.i(LOG_TAG, "Splash Global Timeout IsLaunchForSplash:" + mIsLaunchForSplash);
        //一段时间了，广告还未返回，放弃广告显示
        mSplashAdCallBack.onGlobalTimeout();
    }

    public void onPause() {
        this.mIsActivityResume = false;
        AdSdKWrapper.getInstance().pause(mADPlaceId);
    }

    public void onResume() {
        AdSdKWrapper.getInstance().resume(mADPlaceId);
        this.mIsActivityResume = true;
        // Both flags are needed, because mIsSplashPresent drops to false if the ad ended while
        // paused. In that case no late exposure is counted.
        if (mIsSplashPresentWhenPause && mIsSplashPresent) {
            Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_exposure",
                    new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
            // Cleared so the deferred exposure is counted only once.
            mIsSplashPresentWhenPause = false;
        }
    }


    public void onTimeout() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdTimeOut %s%s", "adid:", ""));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_timeout",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdTimeOut("");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        AdSdKWrapper.getInstance().onWindowFocusChanged(hasFocus, mADPlaceId);
    }

    public void setLaunchForSplash(boolean launchForSplash) {
        mIsLaunchForSplash = launchForSplash;
    }

    public void showSplashView(Activity activity, ViewGroup container) {
        mADPlaceId = SharedPreferencesUtil.getFileManagerSplashADPlaceID();
        mSplashADStartTime = System.currentTimeMillis();
        Log.i(LOG_TAG, "mADPlaceId=" + mADPlaceId);
        AdSdKWrapper.getInstance().loadSplashAd(activity, "amigo_filemanager", container, mADPlaceId, this);
        Statistics.onEvent(activity.getApplicationContext(), "saad_request",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));
    }

    /**
     * These wrapper events are ignored, and nothing reaches the callback from them.
     */
    @Override
    public void onTTAdClick() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClose() {
    }
}
