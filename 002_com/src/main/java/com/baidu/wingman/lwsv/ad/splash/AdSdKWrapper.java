/*
 * Wraps the ad manager singleton behind one lazily created instance. init starts the manager, and
 * the load methods request feed, interstitial or splash ads for a position id and an ad place id.
 * Each request wraps the caller's listener in a private adapter that forwards every event and
 * drops it when the listener is null, so callers never see the manager's listener types. The
 * resume, pause, focus and destroy methods pass one ad place id, wrapped in a single-element list,
 * to the manager's lifecycle calls, so a caller must repeat the id it loaded with.
 */
package com.baidu.wingman.lwsv.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.util.ArrayList;
import java.util.List;

public class AdSdKWrapper {
    private static final String TAG = "AdSdKWrapper";

    private static AdSdKWrapper sInstance = null;

    /**
     * Creates the instance on first call. The null check repeated inside the lock keeps two
     * threads that both saw null from building two instances.
     */
    public static AdSdKWrapper getInstance() {
        if (sInstance == null) {
            synchronized (AdSdKWrapper.class) {
                if (sInstance == null) {
                    sInstance = new AdSdKWrapper();
                }
            }
        }
        return sInstance;
    }
    private Boolean mADSDKEnable;
    private AdSdKWrapper() {}
    /**
     * Always returns true, so every guard that calls it passes and only the empty-id checks can
     * skip a request.
     */
    public boolean ADSDKEnable() {
        return true;
    }

    /**
     * Ignores appId: only the context and showWhenLocked reach the manager.
     */
    public void init(Context context, String appId, boolean showWhenLocked) {
        if (ADSDKEnable()) {
            JJAdManager.getInstance().init(context, showWhenLocked);
        }
    }

    /**
     * Skips the request silently when fromId is null or empty, so adListener is then never called.
     * Otherwise it passes posId, fromId and the literal 1 to the manager's feed request.
     */
    public void loadListAd(Context context, String posId, @Nullable String fromId, final ListAdCallback adListener) {
        Log.d(TAG, String.format("loadListAd positionId:%s, ADPlaceId:%s", posId, fromId));
        if (ADSDKEnable() && !TextUtils.isEmpty(fromId)) {
            JJAdManager.getInstance().getFeedAdView(context, posId, fromId, 1, new ListAdCallbackImpl(adListener));
        }
    }

    /**
     * Adapts the manager's unified listener to ListAdCallback, forwarding the loaded view list and
     * view-removal events unchanged.
     */
    private static class ListAdCallbackImpl implements JJAdManager.ADUnifiedListener {
        private ListAdCallback mListAdCallback;

        public ListAdCallbackImpl(ListAdCallback listAdCallback) {
            mListAdCallback = listAdCallback;
        }

        @Override
        public void loadAdSuccess(List<AdBaseView> list) {
            if (mListAdCallback != null) {
                mListAdCallback.loadAdSuccess(list);
            }
        }

        @Override
        public void removeView(AdBaseView adBaseView) {
            if (mListAdCallback != null) {
                mListAdCallback.removeView(adBaseView);
            }
        }
    }

    /**
     * Uses the same empty-fromId guard as loadListAd: with a missing id no interstitial is
     * requested and no callback fires.
     */
    public void loadInterstitialAd(Context context, String posId, @Nullable String fromId, final InterstitialAdCallback adListener) {
        Log.d(TAG, String.format("loadInterstitialAd positionId:%s, ADPlaceId:%s", posId, fromId));
        if (ADSDKEnable() && !TextUtils.isEmpty(fromId)) {
            JJAdManager.getInstance().getInterstitialAd(context, posId, fromId, new InterstitialAdCallbackImpl(adListener));
        }
    }

    /**
     * Forwards each of the six interstitial events one to one, and a null callback turns them all
     * into no-ops.
     */
    private static class InterstitialAdCallbackImpl implements JJAdManager.AdEventListener {
        private InterstitialAdCallback mInterstitialAdCallback;

        public InterstitialAdCallbackImpl(InterstitialAdCallback interstitialAdCallback) {
            this.mInterstitialAdCallback = interstitialAdCallback;
        }

        @Override
        public void onAdClick() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onAdClick();
            }
        }

        @Override
        public void onAdClose() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onAdClose();
            }
        }

        @Override
        public void onError() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onError();
            }
        }

        @Override
        public void onADExposure() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onADExposure();
            }
        }

        @Override
        public void onAdLoaded(AdBaseView adBaseView) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onAdLoaded(adBaseView);
            }
        }

        @Override
        public void onADDismissed() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onADDismissed();
            }
        }
    }

    /**
     * Requests a splash ad drawn into viewGroup of the given activity. With an empty fromId only
     * the log line runs and the listener hears nothing, so a caller waiting on a close or timeout
     * event gets none in that case.
     */
    public void loadSplashAd(Activity activity, String posId, ViewGroup viewGroup, @Nullable String fromId, final SplashAdCallback adListener) {
        Log.i("SplashAdHandler", "loadSplashAd fromId = " + fromId);
        if (ADSDKEnable() && !TextUtils.isEmpty(fromId)) {
            Log.i("SplashAdHandler", "loadSplashAd 1");
            JJAdManager.getInstance().showSplashAd(activity, posId, viewGroup, fromId, new SplashAdCallbackImpl(adListener));
        }
    }

    /**
     * Forwards all eleven splash events. getSplashCloseIntent is the only one returning a value,
     * and it yields null when no callback was given.
     */
    private static class SplashAdCallbackImpl implements JJAdManager.LoadSplashListener {
        private SplashAdCallback callback;

        public SplashAdCallbackImpl(SplashAdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClick() {
            if (callback != null) {
                callback.onAdClick();
            }
        }

        @Override
        public void onTTAdClick() {
            if (callback != null) {
                callback.onTTAdClick();
            }
        }

        @Override
        public void onAdClose() {
            if (callback != null) {
                callback.onAdClose();
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (callback != null) {
                callback.onError(code, msg);
            }
        }

        @Override
        public void onTimeout() {
            if (callback != null) {
                callback.onTimeout();
            }
        }

        @Override
        public void onADExposure() {
            if (callback != null) {
                callback.onADExposure();
            }
        }

        @Override
        public void onAdLoaded() {
            if (callback != null) {
                callback.onAdLoaded();
            }
        }

        @Override
        public void onAdSkip() {
            if (callback != null) {
                callback.onAdSkip();
            }
        }

        @Override
        public void onADDismissed() {
            if (callback != null) {
                callback.onADDismissed();
            }
        }

        @Override
        public void onGlobalTimeout() {
            if (callback != null) {
                callback.onGlobalTimeout();
            }
        }

        @Override
        public Intent getSplashCloseIntent() {
            if (callback != null) {
                return callback.getSplashCloseIntent();
            }
            return null;
        }
    }

    /**
     * Builds a new list on each call holding just fromId, which may be null since it is not
     * checked here.
     */
    public void resume(String fromId) {
        List<String> ADPlaceIds = new ArrayList<>();
        ADPlaceIds.add(fromId);
        JJAdManager.getInstance().onResume(ADPlaceIds);
    }

    public void pause(String fromId) {
        List<String> ADPlaceIds = new ArrayList<>();
        ADPlaceIds.add(fromId);
        JJAdManager.getInstance().onPause(ADPlaceIds);
    }

    public void onWindowFocusChanged(boolean focus, String fromId) {
        List<String> ADPlaceIds = new ArrayList<>();
        ADPlaceIds.add(fromId);
        JJAdManager.getInstance().onWindowFocusChanged(focus, ADPlaceIds);
    }

    /**
     * Pass the same fromId that was used when loading, since the manager receives only that id.
     */
    public void destroy(String fromId) {
        List<String> ADPlaceIds = new ArrayList<>();
        ADPlaceIds.add(fromId);
        JJAdManager.getInstance().onDestroy(ADPlaceIds);
    }

    /**
     * Receives feed ads from loadListAd; removeView reports a view that the manager asks to take
     * away.
     */
    public interface ListAdCallback {
        void loadAdSuccess(List<AdBaseView> list);
        void removeView(AdBaseView baseView);
    }

    public interface InterstitialAdCallback {
        void onAdClick();
        void onAdClose();
        void onError();
        void onADExposure();
        void onAdLoaded(AdBaseView adBaseView);
        void onADDismissed();
    }

    /**
     * Mirrors the splash listener so callers do not depend on the manager's types.
     * getSplashCloseIntent lets the caller supply an intent, or null.
     */
    public interface SplashAdCallback {
        void onAdClick();
        void onTTAdClick();
        void onAdClose();
        void onError(String code, String msg);
        void onTimeout();
        void onADExposure();
        void onAdLoaded();
        void onAdSkip();
        void onADDismissed();
        void onGlobalTimeout();
        Intent getSplashCloseIntent();
    }
}
