/*
 * Builds an interstitial AdWallpaper from RTB ads requested through ClientAdManager. getInstance
 * makes one shared instance with double-checked locking; getInterstitialAd checks the server
 * switch, requests ads, and turns the first ad into a wallpaper.
 */
package com.pritevik.navi.keyguard.interstitial;

import android.content.Context;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AdWallpaper;
import com.pritevik.storylocker.entity.RtbAdInfo;

import java.util.List;

import org.json.JSONArray;

public class InterstitialSdkManager {
    private static InterstitialSdkManager instance;

    private com.pritevik.navi.keyguard.ad2.ClientAdManager adRequestManager;

    private InterstitialSdkManager(Context context) {
        // The ad manager is fetched once, with the first caller's context.
        adRequestManager = com.pritevik.navi.keyguard.ad2.ClientAdManager.getInstance(context);
    }

    public static InterstitialSdkManager getInstance(Context context) {
        if(instance == null) {
            synchronized (InterstitialSdkManager.class) {
                if(instance == null) {
                    instance = new InterstitialSdkManager(context);
                }
            }
        }
        return instance;
    }

    public AdWallpaper getInterstitialAd(Context context) {
        // The server switch is checked before any request; a switch value other than 1 returns
        // null.
        if (!isSwitchEnabled(context)) {
            return null;
        }
        List<RtbAdInfo> adInfoList = adRequestManager.requestAds(context, "1");
        return convertToWallpaper(adInfoList);
    }

    public boolean isSwitchEnabled(Context context) {
        int adSwitch = ServerSettingsPreference.isInterstitialEnable(context);
        boolean result = adSwitch == 1;
        DebugLogUtil.d("InterstitialSdkManager", "isInterstitialSwitchEnable = " + result);
        return result;
    }
    
    /**
     * Returns null when the list is null or empty, or when the first ad has no images; later ads
     * in the list are never tried.
     */
    private AdWallpaper convertToWallpaper(List<RtbAdInfo> adInfoList) {
        AdWallpaper wallpaper = new AdWallpaper();
        if (adInfoList == null || adInfoList.isEmpty()) {
            DebugLogUtil.d("InterstitialSdkManager", "adData2AdWallpaper return null.");
            return null;
        }

        // The label is a JSON array holding one string, stored as the wallpaper's label text.
        JSONArray labels = new JSONArray();
        labels.put("LABEL_EXPOSURE_AD_INTERSTITIAL");
        wallpaper.setWallpaperLabel(labels.toString());

        RtbAdInfo adInfo = adInfoList.get(0);
        if (adInfo.getImages() == null || adInfo.getImages().isEmpty()) {
            DebugLogUtil.d("InterstitialSdkManager", "no images ,adData2AdWallpaper return null.");
            return null;
        }

        // Only the first image of the first ad is used for the URL and MD5.
        wallpaper.setImgUrl(adInfo.getImages().get(0).getImgUrl());
        wallpaper.setImageMd5(adInfo.getImages().get(0).getImgMd5());
        wallpaper.setUrlClick(adInfo.getClickUrl());
        wallpaper.setNativeResponse(adInfo.getNativeAd());
        wallpaper.setAdId(adInfo.getAdId());
        wallpaper.setAdCp(adInfo.getImgSource());
        wallpaper.setAdExpiration(adInfo.getExpirationDuration());
        wallpaper.setMonitorDelayTime(adInfo.getMonitorDelayDuration());

        return wallpaper;
    }
}
