package com.smart.app.jijia.novel.ad;

import android.app.Activity;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;

/**
 * Full-screen ads (interstitial and rewarded) through the ad service. A rewarded ad grants its
 * reward once it was seen and then closed; when no ad comes, only onAdClosed is called.
 */
public class AdViewModel {

    public interface AdInteractionListener {
        void onADExposure();

        void onAdClosed();

        void onRewarded();
    }

    public static void showInterstitial(Activity activity, String adId, AdInteractionListener listener) {
        load(activity, adId, listener, false);
    }

    public static void preloadRewardAd(Activity activity, String adId, AdInteractionListener listener) {
        JJAdManager.getInstance().preLoadInterstitalAdView(activity, "a33d4e9325c8b3874ae613bc3bc43062", adId,
                isSuccess -> DebugLogUtil.debug("AdViewModel", "preloadRewardAd " + adId + " loaded:" + isSuccess), null);
    }

    public static void showRewardAd(Activity activity, String adId, AdInteractionListener listener) {
        load(activity, adId, listener, true);
    }

    private static void load(Activity activity, String adId, AdInteractionListener listener, boolean reward) {
        JJAdManager.getInstance().getInterstitialAd(activity, "a33d4e9325c8b3874ae613bc3bc43062", adId, new JJAdManager.AdEventListener() {
            private boolean exposed;

            @Override
            public void onAdLoaded(AdBaseView adView) {
            }

            @Override
            public void onError() {
                DebugLogUtil.debug("AdViewModel", "no ad for " + adId);
                listener.onAdClosed();
            }

            @Override
            public void onADExposure() {
                exposed = true;
                listener.onADExposure();
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
                if (reward && exposed) {
                    listener.onRewarded();
                }
                listener.onAdClosed();
            }

            @Override
            public void onADDismissed() {
                onAdClose();
            }
        });
    }
}
