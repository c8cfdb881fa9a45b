/*
 * Wraps the ad SDK manager behind one lazily created instance, gating each load on an enable check
 * and on a non-empty placement id. The lifecycle calls for pause, resume, window focus and destroy
 * wrap the single position id in a one-item list, the form the manager takes. Each load adapts an
 * app-side callback interface to the manager's listener type through a private static adapter,
 * which forwards each event and drops it when the app callback is null.
 */
package com.quatalio.app.android.timelyInfo.splash;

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

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdSdKWrapper sInstance;

    private Boolean mADSDKEnable;


    private AdSdKWrapper() {

    }

    /**
     * The second null check, made under the class lock, stops two threads that both saw null from
     * each creating an instance.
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

    /**
     * A new one-element list is built on each call.
     */
    public void destroy(String positionId) {
        List<String> positionIdList = new ArrayList<>();
        positionIdList.add(positionId);
        JJAdManager.getInstance().onDestroy(positionIdList);
    }

    /**
     * Initialises the manager only when ADSDKEnable passes, which with its fixed true result is
     * every call.
     */
    public void init(Context context, String baseUrl,boolean debug) {

        if (ADSDKEnable()) {
            JJAdManager.getInstance().init(context,debug);
        }
    }

    /**
     * Nothing is requested and the callback never fires when adPlaceId is null or "", since
     * TextUtils.isEmpty treats both as empty.
     */
    public void loadInterstitialAd(Context context, String amigoPosId, @Nullable String adPlaceId, InterstitialAdCallback callback) {
        Log.d(TAG, String.format("loadInterstitialAd positionId:%s, ADPlaceId:%s", amigoPosId, adPlaceId));
        if (ADSDKEnable() && !TextUtils.isEmpty(adPlaceId)) {
            JJAdManager.getInstance().getInterstitialAd(context, amigoPosId, adPlaceId,new InterstitialAdCallbackImpl(callback));
        }
    }


    /**
     * Same gating as the interstitial load; loaded views and removals reach listAdCallback through
     * the adapter.
     */
    public void loadListAd(Context context, String amigoPosId, @Nullable String adPlaceId, ListAdCallback listAdCallback) {
        Log.d(TAG, String.format("loadListAd positionId:%s, ADPlaceId:%s", amigoPosId, adPlaceId));
        if (ADSDKEnable() && !TextUtils.isEmpty(adPlaceId)) {
            JJAdManager.getInstance().getFeedAdView(context, amigoPosId, adPlaceId,  1,new ListAdCallbackImpl(listAdCallback));
        }
    }

    /**
     * Same gating; with an empty adPlaceId no listener is registered, so the app callback gets no
     * timeout or error event either.
     */
    public void loadSplashAd(Activity activity, String amigoPosId,  ViewGroup container, @Nullable String adPlaceId, SplashAdCallback callback) {
        Log.i("SplashAdHandler","loadSplashAd fromId = "+adPlaceId);
        if (ADSDKEnable() && !TextUtils.isEmpty(adPlaceId)) {
            Log.i("SplashAdHandler","loadSplashAd 1");
            JJAdManager.getInstance().showSplashAd(activity,amigoPosId, container,adPlaceId, new SplashAdCallbackImpl(callback));
        }
    }


    /**
     * Forwards focus changes for the one position as a one-item list.
     */
    public void onWindowFocusChanged(boolean hasFocus, String positionId) {
        List<String> positionIdList = new ArrayList<>();
        positionIdList.add(positionId);
        JJAdManager.getInstance().onWindowFocusChanged(hasFocus, positionIdList);
    }

    /**
     * Pauses ads for the one position.
     */
    public void pause(String positionId) {
        List<String> positionIdList = new ArrayList<>();
        positionIdList.add(positionId);
        JJAdManager.getInstance().onPause(positionIdList);
    }

    /**
     * Resumes ads for the one position.
     */
    public void resume(String positionId) {
        List<String> positionIdList = new ArrayList<>();
        positionIdList.add(positionId);
        JJAdManager.getInstance().onResume(positionIdList);
    }

    /**
     * Fixed at true, so each gate in this class reduces to the placement id check.
     */
    public boolean ADSDKEnable() {
        return true;
    }

    /**
     * Adapts the manager's feed listener to ListAdCallback, dropping events when none was given.
     */
    private static class ListAdCallbackImpl implements JJAdManager.ADUnifiedListener {
        private ListAdCallback mListAdCallback;
        public ListAdCallbackImpl(ListAdCallback listAdCallback){
            mListAdCallback = listAdCallback;
        }

        @Override
        public void loadAdSuccess(List<AdBaseView> adBaseViews) {
            if (mListAdCallback != null) {
                mListAdCallback.loadAdSuccess(adBaseViews);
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
     * Forwards each splash event to the app callback; getSplashCloseIntent returns null when no
     * callback was given.
     */
    private static class SplashAdCallbackImpl implements JJAdManager.LoadSplashListener {
        private SplashAdCallback callback;

        public SplashAdCallbackImpl(SplashAdCallback callback) {
            this.callback = callback;
        }

        @Override
        public Intent getSplashCloseIntent() {
            if (callback != null) {
                return callback.getSplashCloseIntent();
            }
            return null;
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
        public void onError(String s, String s1) {
            if (callback != null) {
                callback.onError(s, s1);
            }
        }

        @Override
        public void onAdSkip() {
            if (callback != null) {
                callback.onAdSkip();
            }
        }

        @Override
        public void onTimeout() {
            if (callback != null) {
                callback.onTimeout();
            }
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
        public void onADExposure() {
            if (callback != null) {
                callback.onADExposure();
            }
        }

        @Override
        public void onADDismissed() {
            if (callback != null) {
                callback.onADDismissed();
            }
        }
    }

    /**
     * Adapts the manager's event listener to InterstitialAdCallback, dropping events when none was
     * given.
     */
    private static class InterstitialAdCallbackImpl implements JJAdManager.AdEventListener {
        private InterstitialAdCallback mInterstitialAdCallback;

        public InterstitialAdCallbackImpl(InterstitialAdCallback interstitialAdCallback) {
            this.mInterstitialAdCallback = interstitialAdCallback;
        }


        @Override
        public void onAdLoaded(AdBaseView adBaseView) {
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
        public void onADExposure() {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onADExposure();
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
     * App-side splash events, one method for each method of the manager's splash listener.
     */
    public interface SplashAdCallback {

        Intent getSplashCloseIntent();

        void onGlobalTimeout();

        void onAdLoaded();

        void onError(String errorCode, String errorMessage);

        /*
         *用户点击了跳过，或全局超时事件
         */
        void onAdSkip();

        /*
         *在有效时间内未来得及拉取融合广告中间层或触发点击事件
         */
        void onTimeout();

        void onAdClick();

        void onTTAdClick();
        /**
         * 第三方广告已关闭
         */
        void onAdClose();

        /**
         *广告曝光
         */
        void onADExposure();

        /**
         *广告关闭
         */
        void onADDismissed();
    }

    /**
     * Receives the feed ad views once loaded, and a view to remove.
     */
    public interface ListAdCallback {
        void loadAdSuccess(List<AdBaseView> adBaseViews);

        void removeView(AdBaseView adBaseView);
    }

    /**
     * App-side interstitial events, one method for each listener event.
     */
    public interface InterstitialAdCallback {


        void onAdLoaded(AdBaseView adBaseView);

        void onError();

        void onAdClick();

        void onAdClose();

        void onADExposure();

        void onADDismissed();
    }

}
