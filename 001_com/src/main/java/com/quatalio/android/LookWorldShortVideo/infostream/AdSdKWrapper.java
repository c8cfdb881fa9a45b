package com.quatalio.android.LookWorldShortVideo.infostream;

import android.content.Context;
import android.text.TextUtils;

import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.smart.system.advertisement.AdBaseData;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The info stream's door to the ad SDK: feed ads for the list and the video pages.
 */
public class AdSdKWrapper {
    private static final String TAG = "AdSdKWrapper";
    private static volatile AdSdKWrapper sInstance;
    private Boolean mADSDKEnable;

    private AdSdKWrapper() {
    }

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
     * Whether the host carries the ad SDK.
     */
    public boolean ADSDKEnable() {
        if (mADSDKEnable == null) {
            mADSDKEnable = CommonUtils.findClass("com.smart.system.advertisement.JJAdManager");
        }
        return mADSDKEnable;
    }

    /**
     * Asks the ad SDK for count feed ads of adId; an empty adId or a host without the SDK asks
     * nothing and the callback hears nothing.
     */
    public void loadListAd(Context context, String positionId, String adId, int count, boolean useCache,
                           final ListAdCallback callback) {
        loadListAd(context, positionId, adId, count, useCache, callback, null);
    }

    /**
     * position gives the ad's size in dp.
     */
    public void loadListAd(Context context, String positionId, String adId, int count, boolean useCache,
                           final ListAdCallback callback, AdPosition position) {
        DebugLogUtil.d(TAG, "loadListAd positionId:" + positionId + ", adId:" + adId + ", count:" + count);
        if (!ADSDKEnable() || TextUtils.isEmpty(adId)) {
            return;
        }
        JJAdManager.getInstance().getFeedAdView(context, positionId, adId, count, useCache, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> list) {
                if (callback != null) {
                    callback.loadAdSuccess(list);
                    callback.loadAdSuccess(new ArrayList<AdBaseData>(), list);
                }
            }

            @Override
            public void removeView(AdBaseView adBaseView) {
                if (callback != null) {
                    callback.removeView(adBaseView);
                }
            }
        }, position);
    }

    /**
     * Results of a feed-ad request; a caller overrides what it uses.
     */
    public interface ListAdCallback {

        default void loadAdSuccess(List<AdBaseView> adViews) {
        }

        default void loadAdSuccess(List<AdBaseData> adData, List<AdBaseView> adViews) {
        }

        default void removeView(AdBaseView adView) {
        }
    }

    /**
     * Results of a banner-ad request (JJAdManager.getBannerAdView); a caller overrides what it
     * uses.
     */
    public abstract static class BannerAdCallback implements JJAdManager.AdEventListener {

        @Override
        public void onAdLoaded(AdBaseView adBaseView) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onADDismissed() {
        }

        @Override
        public void onAdClose() {
        }
    }
}
