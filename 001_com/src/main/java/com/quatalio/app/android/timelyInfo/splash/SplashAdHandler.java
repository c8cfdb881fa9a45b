/*
 * Bridges the ad SDK wrapper and a SplashAdCallBack. showSplashView reads the ad place id, records
 * the start time and asks AdSdKWrapper to load into the container, and the SDK then calls back
 * here. On exposure, click, skip, dismiss, error or timeout, the handler removes the global
 * timeout runnable, updates the presence flags, logs a Statistics event tagged with start_type,
 * and forwards to the callback with an empty ad id. Pause, resume, focus and destroy calls go to
 * the wrapper under the same place id, which is set only in showSplashView.
 */
package com.quatalio.app.android.timelyInfo.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.utils.Statistics;

import java.util.Locale;

public class SplashAdHandler implements AdSdKWrapper.SplashAdCallback {

    private static final String LOG_TAG = "SplashAdHandler";
    private SplashAdCallBack mSplashAdCallBack;
    /**
     * True between onResume and onPause; it decides whether an exposure counts as seen right away.
     */
    private boolean mIsActivityResume;
    /**
     * True from exposure until a dismiss, click, skip, error or timeout clears it.
     */
    private boolean mIsSplashPresent;
    /**
     * Marks an exposure that happened while paused, so its saad_exposure event is sent from
     * onResume instead.
     */
    private boolean mIsSplashPresentWhenPause;
    private String mADPlaceId;
    private long mSplashADStartTime = 0;
    /**
     * Sent as start_type 1 when true and 0 when false with every statistics event.
     */
    private boolean mIsLaunchForSplash = true;
    private Handler mHandle = new Handler();
    private Runnable mGlobalTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, "Splash Global Timeout " + "IsLaunchForSplash:" + mIsLaunchForSplash);
            mSplashAdCallBack.onGlobalTimeout();
        }
    };

    /**
     * Splash广告Callback
     */
    public SplashAdHandler(SplashAdCallBack callBack) {
        mSplashAdCallBack = callBack;
    }

    @Override
    public Intent getSplashCloseIntent() {
        // Asks the callback which screen follows the ad, passing the current place id.
        return mSplashAdCallBack.getSplashCloseIntent(mADPlaceId);
    }

    @Override
    public void onADDismissed() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);

        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdDismissed adid:%s", ""));

        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_dismissed", new Statistics.MapParam().append("start_type",
                mIsLaunchForSplash ? 1 : 0));

        mSplashAdCallBack.onAdDismissed("");
    }

    @Override
    public void onADExposure() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);

        mIsSplashPresent = true;
        long splashADEndTime = System.currentTimeMillis();
        // Load-to-show time in seconds; for example, a start at 1000 ms and an exposure at 3500 ms
        // give 2.5.
        double splashShowTime = (splashADEndTime - mSplashADStartTime) / 1000.0;
        Log.i(LOG_TAG, String.format(Locale.US, "onAdPresent activityResume:%s, SplashAd show %.4f", mIsActivityResume, splashShowTime));

        // Feeds SplashAdMonitor.splashTimeout, which then holds back another ad for
        // SPLASH_AD_INTERVAL.
        SplashAdMonitor.setLastSplashAdTimeMills(splashADEndTime);
        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_return", new Statistics.MapParam().append("start_type",
                mIsLaunchForSplash ? 1 : 0));

        // An exposure while paused is not counted as seen yet; onResume sends saad_exposure later
        // if the ad is still present.
        if (mIsActivityResume) {
            Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_exposure", new Statistics.MapParam().append("start_type",
                    mIsLaunchForSplash ? 1 : 0));
        } else {
            mIsSplashPresentWhenPause = true;
        }
        mSplashAdCallBack.onAdPresent("");
    }

    @Override
    public void onAdClick() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);

        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdClick adid:%s", ""));

        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_click", new Statistics.MapParam().append("start_type",
                mIsLaunchForSplash ? 1 : 0));

        mSplashAdCallBack.onAdClick("");
    }

    @Override
    public void onAdSkip() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);

        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdJump adid:%s", ""));

        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_jump", new Statistics.MapParam().append("start_type",
                mIsLaunchForSplash ? 1 : 0));

        mSplashAdCallBack.onAdJump("");
    }

    public void onDestroy() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);

        // Releases the SDK ad for this place id and drops any pending global timeout; called when
        // the hosting activity is destroyed.
        AdSdKWrapper.getInstance().destroy(mADPlaceId);
    }

    @Override
    public void onError(String s, String msg) {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);

        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdFailed s:%s, msg:%s", s, msg));

        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_failed", new Statistics.MapParam().append("start_type",
                mIsLaunchForSplash ? 1 : 0).append("msg", msg));

        mSplashAdCallBack.onAdFailed("", msg);
    }

    @Override
    public void onGlobalTimeout() {
        // Unlike the other outcomes, it leaves the flags and the timeout runnable untouched and
        // logs no statistics event.
        Log.i(LOG_TAG, "Splash Global Timeout " + "IsLaunchForSplash:" + mIsLaunchForSplash);

        mSplashAdCallBack.onGlobalTimeout();
    }

    public void onPause() {
        mIsActivityResume = false;
        AdSdKWrapper.getInstance().pause(mADPlaceId);
    }

    public void onResume() {
        AdSdKWrapper.getInstance().resume(mADPlaceId);

        mIsActivityResume = true;

        // Both flags are needed: an ad shown while paused but dismissed before resume has had both
        // cleared, so no exposure event is sent.
        if (mIsSplashPresentWhenPause && mIsSplashPresent) {
            Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_exposure", new Statistics.MapParam().append("start_type",
                    mIsLaunchForSplash ? 1 : 0));
            // Cleared so a later pause and resume cycle does not count the same exposure twice.
            mIsSplashPresentWhenPause = false;
        }
    }

    @Override
    public void onTimeout() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);

        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;

        Log.i(LOG_TAG, String.format("onAdTimeOut adid:%s", ""));

        Statistics.onEvent(AmigoFileManagerApp.getInstance(), "saad_timeout",
                new Statistics.MapParam().append("start_type", mIsLaunchForSplash ? 1 : 0));

        mSplashAdCallBack.onAdTimeOut("");
    }

    public void onWindowFocusChanged(boolean flag) {
        AdSdKWrapper.getInstance().onWindowFocusChanged(flag, mADPlaceId);
    }

    public void setLaunchForSplash(boolean isLaunchForSplash) {
        // Must be set before showSplashView so that saad_request and later events carry the right
        // start_type.
        mIsLaunchForSplash = isLaunchForSplash;
    }

    public void showSplashView(Activity activity, ViewGroup splashContainer) {
        // The only place the id is set; later pause, resume, focus and destroy calls reuse it.
        mADPlaceId = SharedPreferencesUtil.getFileManagerSplashADPlaceID();
        mSplashADStartTime = System.currentTimeMillis();
        Log.i(LOG_TAG, "mADPlaceId=" + mADPlaceId);

        AdSdKWrapper.getInstance().loadSplashAd(activity,
                "amigo_filemanager", splashContainer, mADPlaceId, this);

        Statistics.onEvent(activity.getApplicationContext(), "saad_request", new Statistics.MapParam().append("start_type",
                mIsLaunchForSplash ? 1 : 0));
    }

    @Override
    public void onAdClose() {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onTTAdClick() {

    }

}
