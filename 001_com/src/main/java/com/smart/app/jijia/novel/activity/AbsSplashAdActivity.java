/*
 * Shared splash-ad base for activities. A subclass calls tryShowSplashAd with a scene name and a
 * container; the method decides whether to show an ad, inflates splash_view into that container
 * with a spinner and a six-second percentage label, and asks JJAdManager to fill the splash_ad
 * slot. Every ending ad callback (dismiss, close, skip, error, timeouts) tears the overlay down
 * and calls onSplashFinished(scene), and the path where no ad is shown calls it too, so subclasses
 * continue from that one hook. Pause, resume and destroy are passed on to JJAdManager for the
 * single ad id, and the overlay fields are set only between showing and removal.
 */
package com.smart.app.jijia.novel.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.ad.AdSessionTimer;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.system.advertisement.JJAdManager;

import java.util.Arrays;
import java.util.List;

/**
 * 抽象基类 开屏广告公共逻辑封装
 */
public abstract class AbsSplashAdActivity extends BaseActivity {
    private static final String LOG_TAG = AbsSplashAdActivity.class.getSimpleName();
    /**
     * Single splash ad slot id: it is passed to showSplashAd and, through adIds, to JJAdManager's
     * lifecycle calls.
     */
    private static String SPLASH_AD_ID = "A471";

    /**
     * Request and result codes that onActivityResult checks; both must equal 1002 for the returned
     * scene to end the splash.
     */
    public static int REQUEST_CODE = 1002;
    public static int RESULT_CODE = 1002;

    /**
     * Fixed-size list built once from SPLASH_AD_ID; onPause, onResume and onDestroy pass it so the
     * ad manager knows which slot to act on.
     */
    private List<String> adIds = Arrays.asList(SPLASH_AD_ID);
    /**
     * Inflated overlay, non-null only from showSplashAd until removeSplashView, which lets
     * teardown run more than once.
     */
    private ViewGroup splashView;
    private ImageView progressImageView;
    private TextView progressTextView;
    /**
     * Kept so cancelAnimators can stop them; the rotation repeats forever and would keep running
     * after the overlay is gone.
     */
    private Animator rotateAnimator;
    private Animator progressAnimator;

    /**
     * Cancels and drops both animators; the null checks let it run when nothing was started or
     * when it has already run.
     */
    private void cancelAnimators() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    /**
     * Stops the animations first, then detaches the overlay from the container returned by
     * getSplashRootView; with the default implementation returning null, the detach is skipped and
     * only the overlay's children are cleared.
     */
    private void removeSplashView() {
        cancelAnimators();
        if (getSplashRootView() != null) {
            getSplashRootView().removeView(splashView);
        }

        if (splashView != null) {
            splashView.removeAllViews();
            splashView = null;
        }
    }

    // 加载开屏视图并展示开屏广告
    private void showSplashAd(final Activity activity, ViewGroup splashRootView, final String scene,final String adId) {
        // Inflated with a null parent and then added with explicit MATCH_PARENT params, so the
        // overlay covers the whole root view whatever the layout's own root attributes say.
        splashView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.splash_view, null, false);
        ViewGroup splashAdContainer = splashView.findViewById(R.id.splash_ad);
        splashRootView.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressImageView = splashView.findViewById(R.id.splash_ad_progress_iv);
        progressTextView = splashView.findViewById(R.id.splash_ad_progress_tv);
        // The spinner and percentage label start before the ad request, so progress is visible
        // while the ad loads.
        startAnimators();
        DebugLogUtil.debug(LOG_TAG, "showAd:" + scene + ", adId:" + adId);
        StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                putString("event", "showSplashAd"));
        // Every listener event is sent to StatsAgent under splash_ad with the scene; only the
        // ending events below also remove the overlay and call onSplashFinished.
        JJAdManager.getInstance().showSplashAd(activity, scene, splashAdContainer, adId, new JJAdManager.LoadSplashListener() {
            @Override
            public void onADDismissed() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onADDismissed");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onADDismissed"));
                // The overlay is removed before onSplashFinished so that a subclass continuing
                // from the hook no longer has the splash on top of its content.
                removeSplashView();
                onSplashFinished(scene);
            }

            // Exposure, click, load and the TT click only log; they leave the overlay in place and
            // do not end the splash.
            @Override
            public void onADExposure() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onADExposure");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onADExposure"));
            }

            @Override
            public void onAdClick() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onAdClick");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onAdClick"));
            }

            @Override
            public void onAdClose() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onAdClose");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onAdClose"));
                removeSplashView();
                onSplashFinished(scene);
            }

            @Override
            public void onAdLoaded() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onAdLoaded");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onAdLoaded"));
            }

            @Override
            public void onAdSkip() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onAdSkip");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onAdSkip"));
                removeSplashView();
                onSplashFinished(scene);
            }

            @Override
            public void onError(String code, String msg) {
                // The error code goes only to the debug log; the stats event carries the message
                // under err.
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onError:" + msg + ", code:" + code);
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onError").putString("err", msg));
                removeSplashView();
                onSplashFinished(scene);
            }

            @Override
            public void onGlobalTimeout() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onGlobalTimeout");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onGlobalTimeout"));
                removeSplashView();
                onSplashFinished(scene);
            }

            @Override
            public void onTTAdClick() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onTTAdClick");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onTTAdClick"));
            }

            @Override
            public void onTimeout() {
                DebugLogUtil.debug(LOG_TAG, "scene:" + scene + ", adId:" + adId + ", onTimeout");
                StatsAgent.onEvent(activity, "splash_ad", DataMap.create().putString("scene", scene).
                        putString("event", "onTimeout"));
                removeSplashView();
                onSplashFinished(scene);
            }

            // Returns null, so no close intent is supplied to the ad manager.
            @Override
            public Intent getSplashCloseIntent() {
                return null;
            }
        }, false);
    }

    /**
     * Returns true only when an ad request was started; in every other case, including a null root
     * view, it calls onSplashFinished(scene) itself before returning false.
     */
    protected boolean tryShowSplashAd(String scene, ViewGroup splashRootView) {
        if (splashRootView != null) {
            // Asks AdSessionTimer, with a 30 000 ms threshold, whether the stay in the background
            // counts as timed out.
            boolean isBackgroundTimeout = AdSessionTimer.isBackgroundTimeout(30 * 1000L);
            DebugLogUtil.debug(LOG_TAG, getPageName() + ".showSplashAd isBackgroundTimeOut:" + isBackgroundTimeout);
            // The ad is shown for scene onCreate always, and for onNewIntent only after a
            // background timeout. For example, onNewIntent with isBackgroundTimeout false takes
            // the empty branch, and any other scene name never shows an ad.
            if (!"onCreate".equals(scene) && !(isBackgroundTimeout && "onNewIntent".equals(scene))) {
                // 不显示开屏，直接结束广告
            } else {
                showSplashAd(this, splashRootView, scene, SPLASH_AD_ID);
                return true;
            }
        }else {
            DebugLogUtil.debug(LOG_TAG, getPageName() + ".showSplashAd splashAdRootView is null");
        }
        onSplashFinished(scene);
        return false;
    }

    /**
     * Hook for subclasses, empty here. It gets the scene passed in, or the scene extra from
     * onActivityResult, which is null if that extra is absent.
     */
    public void onSplashFinished(String scene) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that matches both codes and carries data ends the splash; a null data
        // intent is ignored and onSplashFinished is not called.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            if (data != null) {
                String scene = data.getStringExtra("scene");
                onSplashFinished(scene);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null by default, so a subclass that shows a splash must override it for
     * removeSplashView to detach the overlay.
     */
    public ViewGroup getSplashRootView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the ad manager to release the slot before the overlay and animators are torn down.
        JJAdManager.getInstance().onDestroy(adIds);
        removeSplashView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JJAdManager.getInstance().onPause(adIds);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JJAdManager.getInstance().onResume(adIds);
    }

    private void startAnimators() {
        // One full turn per 1000 ms, repeated without end at linear speed so the spinner has no
        // easing at each loop.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(progressImageView, "rotation", 0, 360).setDuration(1000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
        rotateAnimator = objectAnimator;

        // The label animates 0 to 1 over 6000 ms and shows the fraction as a whole percent, e.g. 3
        // s in gives 0.5 and 50%; it stops at 100% whether or not the ad has responded.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                progressTextView.setText("正在获取精彩内容 " + (int) (100 * fraction) + '%');
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(6 * 1000);
        animator.start();
        progressAnimator = animator;
    }
}
