/*
 * Single access point to the ad SDK for splash, interstitial and list ads. Each load method checks
 * ADSDKEnable and a non-empty fromId, then passes an adapter that relays the SDK's listener events
 * to the app's own callback interface and drops them when that callback is null. Lifecycle calls
 * wrap one ad id in a one-element list, the form the SDK's pause, resume, destroy and focus
 * methods take.
 */
package com.obtatec.filemanager.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

import java.util.ArrayList;
import java.util.List;

public class AdSdKWrapper {
    private static final String TAG = "AdSdKWrapper";
    private Boolean mADSDKEnable;
    private static AdSdKWrapper sInstance;

    private AdSdKWrapper() {
    }

    /**
     * Creates the instance on the first call; the second null check inside the lock covers threads
     * that passed the first check together.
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

    public boolean ADSDKEnable() {
        return true;
    }

    /**
     * Initializes the SDK only when ADSDKEnable allows it.
     */
    public void init(Context context, String appKey, boolean debug) {
        if (ADSDKEnable()) {
            JJAdManager.getInstance().init(context, debug);
        }
    }

    /**
     * Shows the splash in decorView. An empty or null fromId skips the request, and then this
     * method calls none of the callback's methods.
     */
    public void loadSplashAd(Activity context, String positionId, ViewGroup decorView, @Nullable String fromId, SplashAdCallback callback) {
        Log.i("SplashAdHandler", "loadSplashAd fromId = " + fromId);
        if (ADSDKEnable() && (!TextUtils.isEmpty(fromId))) {
            Log.i("SplashAdHandler", "loadSplashAd 1");
            JJAdManager.getInstance().showSplashAd(context, positionId, decorView, fromId, new SplashAdCallbackImpl(callback));
        }
    }

    /**
     * Same guard as the splash: with an empty fromId nothing is requested and the callback gets no
     * event.
     */
    public void loadInterstitialAd(Context context, String positionId, @Nullable String fromId, InterstitialAdCallback callback) {
        Log.d(TAG, String.format("loadInterstitialAd positionId:%s, ADPlaceId:%s", positionId, fromId));
        if (ADSDKEnable() && !TextUtils.isEmpty(fromId)) {
            JJAdManager.getInstance().getInterstitialAd(context, positionId, fromId, new InterstitialAdCallbackImpl(callback));
        }
    }

    /**
     * Unlike the load methods, this and the lifecycle methods below do not check ADSDKEnable.
     */
    public void onWindowFocusChanged(boolean hasFocus, String positionId) {
        List<String> codeList = new ArrayList<>();
        codeList.add(positionId);
        JJAdManager.getInstance().onWindowFocusChanged(hasFocus, codeList);
    }

    public void destroy(String adId) {
        List<String> codeList = new ArrayList<>();
        codeList.add(adId);
        JJAdManager.getInstance().onDestroy(codeList);
    }

    public void pause(String adId) {
        List<String> codeList = new ArrayList<>();
        codeList.add(adId);
        JJAdManager.getInstance().onPause(codeList);
    }

    public void resume(String adId) {
        List<String> codeList = new ArrayList<>();
        codeList.add(adId);
        JJAdManager.getInstance().onResume(codeList);
    }

    /**
     * Requests a feed ad view for the placement under the same fromId guard; results arrive
     * through ListAdCallback.loadAdSuccess.
     */
    public void loadListAd(Context context, String positionId, @Nullable String fromId, ListAdCallback callback) {
        Log.d(TAG, String.format("loadListAd positionId:%s, ADPlaceId:%s", positionId, fromId));
        if (ADSDKEnable() && !TextUtils.isEmpty(fromId)) {
            JJAdManager.getInstance().getFeedAdView(context, positionId, fromId, 1, new ListAdCallbackImpl(callback));
        }
    }


    /**
     * Adapter from the SDK splash listener to SplashAdCallback; each method forwards its arguments
     * unchanged when callback is non-null.
     */
    private static class SplashAdCallbackImpl implements JJAdManager.LoadSplashListener {
        private SplashAdCallback callback;

        public SplashAdCallbackImpl(SplashAdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onADExposure() {
            if (callback != null) {
                callback.onADExposure();
            }
        }

        @Override
        public void onTTAdClick() {
            if (callback != null) {
                callback.onTTAdClick();
            }
        }

        @Override
        public void onTimeout() {
            if (callback != null) {
                callback.onTimeout();
            }
        }

        @Override
        public Intent getSplashCloseIntent() {
            // Returns null when no app callback was given.
            return callback != null ? callback.getSplashCloseIntent() : null;
        }

        @Override
        public void onError(String message, String errorCode) {
            if (callback != null) {
                callback.onError(message, errorCode);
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
        public void onAdLoaded() {
            if (callback != null) {
                callback.onAdLoaded();
            }
        }

        @Override
        public void onAdClick() {
            if (callback != null) {
                callback.onAdClick();
            }
        }

        @Override
        public void onAdSkip() {
            if (callback != null) {
                callback.onAdSkip();
            }

        }

        @Override
        public void onAdClose() {
            if (callback != null) {
                callback.onAdClose();
            }

        }
    }

    /**
     * Same forwarding for interstitial events; onAdLoaded hands the SDK's view to the app
     * callback.
     */
    private static class InterstitialAdCallbackImpl implements JJAdManager.AdEventListener {
        private InterstitialAdCallback mInterstitialAdCallback;

        public InterstitialAdCallbackImpl(InterstitialAdCallback callback) {
            this.mInterstitialAdCallback = callback;
        }

        @Override
        public void onADDismissed() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onADDismissed();
            }
        }

        @Override
        public void onADExposure() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onADExposure();
            }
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
        public void onAdLoaded(com.smart.system.advertisement.AdBaseView adBaseView) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onAdLoaded(adBaseView);
            }
        }

        @Override
        public void onError() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onError();
            }
        }
    }

    /**
     * Forwards feed-ad load results and view removals to ListAdCallback.
     */
    private static class ListAdCallbackImpl implements JJAdManager.ADUnifiedListener {

        private ListAdCallback mListAdCallback;

        public ListAdCallbackImpl(ListAdCallback callback) {
            this.mListAdCallback = callback;
        }

        @Override
        public void loadAdSuccess(List<com.smart.system.advertisement.AdBaseView> list) {
            if (mListAdCallback != null) {
                mListAdCallback.loadAdSuccess(list);
            }
        }

        @Override
        public void removeView(com.smart.system.advertisement.AdBaseView adBaseView) {
            if (mListAdCallback != null) {
                mListAdCallback.removeView(adBaseView);
            }
        }
    }


    /**
     * App-side mirror of the SDK splash listener; implementers receive each event through
     * SplashAdCallbackImpl.
     */
    public interface SplashAdCallback {
        void onAdLoaded();

        void onError(String message, String errorCode);

        void onADExposure();

        Intent getSplashCloseIntent();

        void onAdClick();

        void onAdSkip();

        void onAdClose();

        void onTimeout();

        void onTTAdClick();

        void onADDismissed();

        void onGlobalTimeout();

    }

    /**
     * App-side interstitial events, relayed by InterstitialAdCallbackImpl.
     */
    public interface InterstitialAdCallback {
        void onAdLoaded(com.smart.system.advertisement.AdBaseView view);

        void onError();

        void onADExposure();

        void onAdClick();

        void onAdClose();

        void onADDismissed();
    }

    /**
     * App-side list-ad events, relayed by ListAdCallbackImpl.
     */
    public interface ListAdCallback {
        void loadAdSuccess(List<com.smart.system.advertisement.AdBaseView> views);

        void removeView(com.smart.system.advertisement.AdBaseView view);
    }


}
