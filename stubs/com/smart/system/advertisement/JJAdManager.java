package com.smart.system.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's ad service. It loads no ad and does no network work: every request
 * answers "no ad" through the callback the caller passes (posted to the main thread, as the real
 * service answers later), so each screen goes on as it does when no ad comes.
 */
public class JJAdManager {
    private static final String NO_AD_CODE = "-1";
    private static final String NO_AD_MSG = "no ad";
    private static volatile JJAdManager sInstance;
    private static AppStatAgent sAppStatAgent;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mOaid;
    private CustomSdkController mCustomSdkController;
    private BaiduSdkPermissionController mBaiduSdkPermController;
    private AdSdkConfig mConfig;

    public static JJAdManager getInstance() {
        if (sInstance == null) {
            synchronized (JJAdManager.class) {
                if (sInstance == null) {
                    sInstance = new JJAdManager();
                }
            }
        }
        return sInstance;
    }

    public static void setAppStatAgent(AppStatAgent agent) {
        sAppStatAgent = agent;
    }

    public void init(Context context, boolean debug) {
        init(context, new AdSdkConfig.Builder().build());
    }

    public void init(Context context, AdSdkConfig config) {
        mConfig = config;
    }

    public void initBMobIfNeed(Context context, String appSid, String appName) {
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setCustomSdkController(CustomSdkController controller) {
        mCustomSdkController = controller;
    }

    public void setBaiduSdkPermController(BaiduSdkPermissionController controller) {
        mBaiduSdkPermController = controller;
    }

    public void showSplashAd(Activity activity, String posId, ViewGroup container, String adId, LoadSplashListener listener) {
        showSplashAd(activity, posId, container, adId, listener, true);
    }

    public void showSplashAd(Activity activity, String posId, ViewGroup container, String adId,
                             final LoadSplashListener listener, boolean canSkipToMain) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD_CODE, NO_AD_MSG);
            }
        });
    }

    public void showSplashEyeView(Activity activity, String adId) {
    }

    public void getInterstitialAd(Context context, String posId, String adId, AdEventListener listener) {
        answerNoAd(listener);
    }

    public void getBannerAdView(Context context, String posId, String adId, AdEventListener listener, AdPosition position) {
        answerNoAd(listener);
    }

    public void getFeedAdView(Context context, String posId, String adId, int count, ADUnifiedListener listener) {
        getFeedAdView(context, posId, adId, count, false, listener, null);
    }

    public void getFeedAdView(Context context, String posId, String adId, int count, boolean useCache,
                              final ADUnifiedListener listener, AdPosition position) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.loadAdSuccess(new ArrayList<AdBaseView>());
            }
        });
    }

    public void preLoadFeedAd(Context context, String posId, String adId, int count,
                              PreLoadAdEventListener listener, AdPosition position) {
        answerNotLoaded(listener);
    }

    public void preLoadInterstitalAdView(Context context, String posId, String adId,
                                         PreLoadAdEventListener listener, AdPosition position) {
        answerNotLoaded(listener);
    }

    public void onPause(List<String> adIds) {
    }

    public void onResume(List<String> adIds) {
    }

    public void onDestroy(List<String> adIds) {
    }

    public void onWindowFocusChanged(boolean hasFocus, List<String> adIds) {
    }

    private void answerNoAd(final AdEventListener listener) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError();
            }
        });
    }

    private void answerNotLoaded(final PreLoadAdEventListener listener) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.preLoadedAd(false);
            }
        });
    }

    public interface LoadSplashListener {
        void onAdLoaded();

        void onError(String code, String msg);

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

    public interface AdEventListener {
        void onAdLoaded(AdBaseView adView);

        void onError();

        void onADExposure();

        void onAdClick();

        void onAdClose();

        void onADDismissed();
    }

    public interface ADUnifiedListener {
        void loadAdSuccess(List<AdBaseView> views);

        void removeView(AdBaseView view);
    }

    public interface PreLoadAdEventListener {
        void preLoadedAd(boolean isSuccess);
    }

    public interface AppStatAgent {
        void onEvent(Context context, String eventId);

        void onEvent(Context context, String eventId, String label);

        void onEvent(Context context, String eventId, Map<String, String> keyValues);
    }
}
