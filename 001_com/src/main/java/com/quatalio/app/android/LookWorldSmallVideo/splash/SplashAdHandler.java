/*
 * Adapts AdSdKWrapper splash callbacks to a SplashAdCallBack and records a statistics event for
 * each one, tagged start_type 1 or 0 from mIsLaunchForSplash. showSplashView reads the ad place id
 * and starts the load. The owning activity then forwards pause, resume, focus and destroy, which
 * reach the SDK with that same id. Every outcome except onGlobalTimeout cancels
 * mGlobalTimeoutRunnable and clears the presence flags before notifying the callback. Exposure is
 * counted only while the activity is resumed; if the ad appears while paused, the count waits for
 * the next onResume.
 */
package com.quatalio.app.android.LookWorldSmallVideo.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.quatalio.app.android.LookWorldSmallVideo.config.SharedPreferencesUtil;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

import java.util.Locale;

public class SplashAdHandler implements AdSdKWrapper.SplashAdCallback {
    private static final String LOG_TAG = "SplashAdHandler";
    private SplashAdCallBack mSplashAdCallBack;
    private String mADPlaceId;
    /**
     * Set in showSplashView; onADExposure subtracts it to log how long the ad took to appear.
     */
    private long mSplashADStartTime = 0;
    private boolean mIsActivityResume;
    /**
     * Defaults to true; set it before showSplashView so that the saad_request event carries the
     * right start_type.
     */
    private boolean mIsLaunchForSplash = true;
    /**
     * The no-argument constructor binds to the looper of the thread that creates this handler.
     */
    private Handler mHandle = new Handler();
    /**
     * True when the ad appeared while the activity was paused and its exposure event has not yet
     * been logged.
     */
    private boolean mIsSplashPresentWhenPause;
    private boolean mIsSplashPresent;

    /**
     * Forwards the global timeout to the callback. onDestroy and each outcome callback except
     * onGlobalTimeout remove it, so it cannot fire once the ad has finished.
     */
    private Runnable mGlobalTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(LOG_TAG, "Splash Global Timeout IsLaunchForSplash:" + mIsLaunchForSplash);
            mSplashAdCallBack.onGlobalTimeout();
        }
    };

    public SplashAdHandler(SplashAdCallBack callBack) {
        mSplashAdCallBack = callBack;
    }

    /**
     * 请求超时
     */
    @Override
    public void onTimeout() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdTimeOut adid:%s", ""));
        Statistics.onEvent(
                AmigoFileManagerApp.getInstance(),
                "saad_timeout",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        // The SDK gives no ad id here, so the callback receives an empty string, as in the other
        // outcomes.
        mSplashAdCallBack.onAdTimeOut("");
    }

    /**
     * 跳转到落地页（点击）
     */
    @Override
    public void onAdClick() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdClick adid:%s", ""));
        Statistics.onEvent(
                AmigoFileManagerApp.getInstance(),
                "saad_click",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdClick("");
    }

    /**
     * 跳过广告（点击）
     */
    @Override
    public void onAdSkip() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdJump adid:%s", ""));
        Statistics.onEvent(
                AmigoFileManagerApp.getInstance(),
                "saad_jump",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdJump("");
    }

    /**
     * 广告消失
     */
    @Override
    public void onADDismissed() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        Log.i(LOG_TAG, String.format("onAdDismissed adid:%s", ""));
        Statistics.onEvent(
                AmigoFileManagerApp.getInstance(),
                "saad_dismissed",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        mSplashAdCallBack.onAdDismissed("");
    }

    /**
     * 广告曝光
     */
    @Override
    public void onADExposure() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = true;
        long recevieAdMills = System.currentTimeMillis();
        // Example: a start at 1000 ms and an exposure at 3500 ms log 2.5000 seconds.
        double showTime = (recevieAdMills - mSplashADStartTime) / 1000.0;
        Log.i(LOG_TAG,
                String.format(Locale.US, "onAdPresent activityResume:%s, SplashAd show %.4f",
                        mIsActivityResume, showTime));
        // 记录本次显示广告的时间
        SplashAdMonitor.setLastSplashAdTimeMills(recevieAdMills);
        Statistics.onEvent(
                AmigoFileManagerApp.getInstance(),
                "saad_return",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
        // The exposure is counted now only if the activity is visible; otherwise onResume counts
        // it later, once.
        if (mIsActivityResume) {
            Statistics.onEvent(
                    AmigoFileManagerApp.getInstance(),
                    "saad_exposure",
                    new Statistics.MapParam().append("start_type",
                            mIsLaunchForSplash ? 1 : 0));

        } else {
            mIsSplashPresentWhenPause = true;
        }
        mSplashAdCallBack.onAdPresent("");
    }

    /**
     * 请求广告失败
     */
    @Override
    public void onError(String s, String msg) {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        mIsSplashPresent = false;
        mIsSplashPresentWhenPause = false;
        // The error code s is only logged; the callback receives just the message.
        Log.i(LOG_TAG, String.format("onAdFailed s:%s, msg:%s", s, msg));
        Statistics.onEvent(
                AmigoFileManagerApp.getInstance(),
                "saad_failed",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0).append("msg", msg));
        mSplashAdCallBack.onAdFailed("", msg);
    }

    /**
     * 全局超时
     */
    @Override
    public void onGlobalTimeout() {
        // Unlike the other outcomes, this leaves the presence flags and mGlobalTimeoutRunnable
        // untouched and sends no statistics event.
        Log.i(LOG_TAG, "Splash Global Timeout IsLaunchForSplash:" + mIsLaunchForSplash);
        mSplashAdCallBack.onGlobalTimeout();
    }

    /**
     * 获取点击关闭时调用的intent
     */
    @Override
    public Intent getSplashCloseIntent() {
        // Passes the place id read by showSplashView, so the result depends on which place was
        // loaded.
        return mSplashAdCallBack.getSplashCloseIntent(mADPlaceId);
    }

    public void onPause() {
        // The flag is cleared first, so an exposure reported during or after the pause is deferred
        // rather than counted.
        mIsActivityResume = false;
        AdSdKWrapper.getInstance().pause(mADPlaceId);
    }

    public void onResume() {
        AdSdKWrapper.getInstance().resume(mADPlaceId);
        mIsActivityResume = true;
        // Logs the deferred exposure once and clears the flag so that later resumes do not count
        // it again.
        if (mIsSplashPresentWhenPause && mIsSplashPresent) {
            Statistics.onEvent(
                    AmigoFileManagerApp.getInstance(),
                    "saad_exposure",
                    new Statistics.MapParam().append("start_type",
                            mIsLaunchForSplash ? 1 : 0));
            mIsSplashPresentWhenPause = false;
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        AdSdKWrapper.getInstance().onWindowFocusChanged(hasFocus, mADPlaceId);
    }

    public void onDestroy() {
        mHandle.removeCallbacks(mGlobalTimeoutRunnable);
        // The pending timeout is removed first, so the global timeout cannot reach the callback
        // after destroy.
        AdSdKWrapper.getInstance().destroy(mADPlaceId);
    }

    public void setLaunchForSplash(boolean isLaunchForSplash) {
        mIsLaunchForSplash = isLaunchForSplash;
    }

    /**
     * 展示开屏广告
     *
     * @param activity
     * @param adsParent
     */
    public void showSplashView(Activity activity, ViewGroup adsParent) {
        // The id is read fresh on each call. The pause, resume, focus and destroy forwards all use
        // this value, and until it is set they pass null.
        mADPlaceId = SharedPreferencesUtil.getFileManagerSplashADPlaceID();

        // Taken just before loading, so the logged exposure delay covers the whole SDK request.
        mSplashADStartTime = System.currentTimeMillis();

        Log.i(LOG_TAG, "mADPlaceId=" + mADPlaceId);

        // Passes this handler as the SDK callback, so results arrive in the overrides above.
        AdSdKWrapper.getInstance().loadSplashAd(
                activity,
                "amigo_filemanager",
                adsParent,
                mADPlaceId,
                this);

        Statistics.onEvent(
                activity.getApplicationContext(),
                "saad_request",
                new Statistics.MapParam().append("start_type",
                        mIsLaunchForSplash ? 1 : 0));
    }

    /**
     * No-op: the SDK's close, load and onTTAdClick reports are ignored here.
     */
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
