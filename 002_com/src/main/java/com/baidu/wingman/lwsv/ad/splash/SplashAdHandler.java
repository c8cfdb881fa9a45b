/*
 * Drives one splash ad request and turns its outcome into analytics events and calls on a
 * caller-supplied SplashAdCallBack. The host screen calls showSplashView to read the ad place id
 * and start the load through the AdSdKWrapper singleton. It then forwards onResume, onPause,
 * onWindowFocusChanged and onDestroy so the wrapper acts on that same place id. The wrapper
 * answers through the SplashAdCallback methods: the click, error, timeout, skip and dismiss
 * callbacks each cancel the global-timeout runnable, clear the presence flags, log, send a saad_*
 * event tagged with start_type and forward to the caller.
 */
package com.baidu.wingman.lwsv.ad.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

import java.util.Locale;

public class SplashAdHandler implements AdSdKWrapper.SplashAdCallback {

    private static final String LOG_TAG = "SplashAdHandler";

    /**
     * True between onResume and onPause; decides whether an exposure is reported at once or
     * deferred.
     */
    private boolean mIsActivityResume;

    /**
     * Set when the ad is exposed and cleared by click, error, timeout, skip or dismiss; a deferred
     * exposure is reported only while it is still true.
     */
    private boolean mIsSplashPresent;

    /**
     * Marks an exposure that happened while the activity was not resumed, so that onResume reports
     * it.
     */
    private boolean mIsSplashPresentWhenPause;

    /**
     * Null until showSplashView runs, and every lifecycle call passes it to the wrapper as it is.
     */
    private String mADPlaceId;

    private Handler mHandle = new Handler();

    /**
     * Wall-clock time of the last request, used to measure load time in onADExposure.
     */
    private long mSplashADStartTime = 0;

    /**
     * Becomes start_type in every event: 1 when true, which is the default, and 0 when false.
     */
    private boolean mIsLaunchForSplash = true;

    private SplashAdCallBack mSplashAdCallBack;

    public SplashAdHandler(SplashAdCallBack callBack) {
        mSplashAdCallBack = callBack;
    }

    public void setLaunchForSplash(boolean launchForSplash) {
        mIsLaunchForSplash = launchForSplash;
    }

    public void onResume() {
        AdSdKWrapper.getInstance().resume(mADPlaceId);
        mIsActivityResume = true;
        // Both flags are needed: the ad must have been exposed while paused and not closed since.
        // Clearing the flag stops a later resume from counting the same exposure again.
        if (mIsSplashPresentWhenPause && mIsSplashPresent) {
            Statistics.onEvent(AmigoFileManagerApp.getInstance(),
                    "saad_exposure",
                    new Statistics.MapParam().append("start_type",
                            mIsLaunchForSplash ? 1 : 0));
            mIsSplashPresentWhenPause = false;
        }
    }

    public void onPause() {
        mIsActivityResume = false;
        AdSdKWrapper.getInstance().pause(mADPlaceId);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        AdSdKWrapper.getInstance().onWindowFocusChanged(hasFocus, mADPlaceId);
    }


    public void onDestroy() {
        // Keeps a pending global timeout from reaching the callback after the screen is destroyed.
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        AdSdKWrapper.getInstance().destroy(mADPlaceId);
    }

    public void showSplashView(Activity activity, ViewGroup mSplashContainer) {
        // The place id is read again on every call and kept for the lifecycle calls that follow.
        mADPlaceId = SharedPreferencesUtil.getFileManagerSplashADPlaceID();
        mSplashADStartTime = System.currentTimeMillis();
        Log.i(LOG_TAG, "mADPlaceId=" + mADPlaceId);
        AdSdKWrapper.getInstance().loadSplashAd(activity, "amigo_filemanager", mSplashContainer,
            mADPlaceId, this);
        // The request event is sent right after the load starts, whatever the outcome turns out to
        // be.
        Statistics.onEvent(activity.getApplicationContext(), "saad_request",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
    }

    /**
     * 全局超时
     */
    private Runnable mGlobalTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes straight to the caller; unlike the other outcome paths it sends no statistics
            // event and leaves the flags unchanged.
            Log.i(LOG_TAG, "Splash Global Timeout IsLaunchForSplash:" + mIsLaunchForSplash);
            mSplashAdCallBack.onGlobalTimeout();
        }
    };


    /**
     * 点击开屏广告时的回调
     */
    @Override
    public void onAdClick() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdClick adid:%s", ""));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(),
                "saad_click",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        // The caller always gets an empty ad id here.
        mSplashAdCallBack.onAdClick("");
    }

    @Override
    public void onAdClose() {

    }

    @Override
    public void onTTAdClick() {

    }

    /**
     * 广告请求失败的回调
     *
     * @param vendor      vendor
     * @param errorString errorString
     */
    @Override
    public void onError(String vendor, String errorString) {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdFailed s:%s, msg:%s", vendor, errorString));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(),
                "saad_failed",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0).append("msg", errorString));
        // The vendor only reaches the log; the caller gets an empty id and the error text.
        mSplashAdCallBack.onAdFailed("", errorString);
    }

    /**
     * 广告加载超时的回调
     */
    @Override
    public void onTimeout() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdTimeOut adid:%s", ""));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(),
                "saad_timeout",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdTimeOut("");
    }

    /**
     * 广告成功展示时调用
     */
    @Override
    public void onADExposure() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = true;
        long now = System.currentTimeMillis();
        // Load time in seconds: a start at 1000 ms and exposure at 3500 ms gives 2.5, logged as
        // 2.5000.
        double useTime = (double) (now - mSplashADStartTime) / 1000.0d;
        Log.i(LOG_TAG, String.format(Locale.US, "onAdPresent activityResume:%s, SplashAd show %.4f", mIsActivityResume, useTime));
        // Stamps the exposure time that SplashAdMonitor.splashTimeout later measures its 30-second
        // interval from.
        SplashAdMonitor.setLastSplashAdTimeMills(now);
        Statistics.onEvent(AmigoFileManagerApp.getInstance(),
                "saad_return",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        // saad_return counts every exposure; saad_exposure is sent only once the activity is
        // visible, now or on the next onResume.
        if (mIsActivityResume) {
            Statistics.onEvent(AmigoFileManagerApp.getInstance(),
                    "saad_exposure",
                    new Statistics.MapParam().append("start_type",
                            mIsLaunchForSplash ? 1 : 0));
        } else {
            // 等待Activity调用OnResume后上报曝光
            mIsSplashPresentWhenPause = true;
        }
        mSplashAdCallBack.onAdPresent("");
    }

    /**
     * 广告加载完成的回调
     */
    @Override
    public void onAdLoaded() {
    }

    /**
     * 开屏广告被跳过时的回调
     */
    @Override
    public void onAdSkip() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdJump adid:%s", ""));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(),
                "saad_jump",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdJump("");
    }

    /**
     * 广告被关闭的回调
     */
    @Override
    public void onADDismissed() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdDismissed adid:%s", ""));
        Statistics.onEvent(AmigoFileManagerApp.getInstance(),
                "saad_dismissed",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdDismissed("");
    }

    /**
     * 全局超时的回调
     */
    @Override
    public void onGlobalTimeout() {
        // Unlike the other outcome callbacks, this one does not cancel the global-timeout
        // runnable.
        Log.i(LOG_TAG, "Splash Global Timeout IsLaunchForSplash:" + mIsLaunchForSplash);
        mSplashAdCallBack.onGlobalTimeout();
    }

    @Override
    public Intent getSplashCloseIntent() {
        // Passes the current place id, which is null if showSplashView has not run.
        return mSplashAdCallBack.getSplashCloseIntent(mADPlaceId);
    }

}
