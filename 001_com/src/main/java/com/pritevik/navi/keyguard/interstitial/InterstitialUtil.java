/*
 * Static checks that decide whether an interstitial ad may be requested. canShowInterstitial
 * combines a network check with checkWallpaperRule. The wallpaper rule reads server settings,
 * stored page-view counts and event-manager counters, and allows a request only when every
 * threshold is met. isInterstitialEnable reads the server switch on its own.
 */
package com.pritevik.navi.keyguard.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.download.NetAccessUtils;
import com.pritevik.storylocker.config.ConfigPreferences;
import com.pritevik.storylocker.config.PVInfo;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.eventmanager.KeyguardEventManager;

public class InterstitialUtil {
    /**
     * Each test that fails returns false at once. Order: non-empty list, failure count, list size,
     * page views, scroll count, then the stored PV record.
     */
    private static boolean checkWallpaperRule(WallpaperList wallpapers,
            Context context) {
        if (wallpapers == null || wallpapers.size() == 0) {
            return false;
        }

        // 超过最大请求广告失败次数，则不允许再请求
        if (KeyguardEventManager.getInstance(context)
                .getRequestInterstitialAdFailCount() >= 3) {
            return false;
        }
        
        int adInterval = ServerSettingsPreference.getAdInterval(context);
        DebugLogUtil.d("InterstitialUtil", "checkWallpaperList---adInterval = " + adInterval);

        DebugLogUtil.d("InterstitialUtil", "wallpaperList.size() = " + wallpapers.size());

        // The list must hold at least adInterval wallpapers, e.g. with adInterval 5, a list of 4
        // fails.
        if (wallpapers.size() < adInterval) {
            return false;
        }

        int minWallpaperCount = ServerSettingsPreference
                .getNonAdSlideCount(context);
        long wallpaperPVTimes = ConfigPreferences.getWallpaperPVTimes(context);
        int slideCount = ServerSettingsPreference.getAdSlideCount(context);
        
        DebugLogUtil.d("InterstitialUtil", "minWallpaperCount-- = " + minWallpaperCount);
        DebugLogUtil.d("InterstitialUtil", "wallpaperPVTimes-- = " + wallpaperPVTimes);
        
        if (wallpaperPVTimes < minWallpaperCount) {
            return false;
        }

        int wallpaperScrollCount = KeyguardEventManager.getInstance(context)
                .getWallpaperScrollCount();
        DebugLogUtil.d("InterstitialUtil", "slideCount-- = " + slideCount);
        if (wallpaperScrollCount < slideCount) {
            return false;
        } else {
            DebugLogUtil.d("InterstitialUtil", "wallpaperScrollCount-- = " + wallpaperScrollCount);
        }
        
        // 根据pv及广告展示占比，判断是否可以请求广告
        String wallpaperADPVInfo = ConfigPreferences
                .getWallpaperADPVInfo(context);
        // With no stored PV record, nothing more is checked and the request is allowed.
        if (TextUtils.isEmpty(wallpaperADPVInfo)) {
           return true;
        } else {
            try {
                PVInfo pvInfo = new PVInfo(wallpaperADPVInfo);
                long wallpaperPvCount = pvInfo.getWallpaperPvCount();

                DebugLogUtil.d("InterstitialUtil", "pvInfo-- = " + wallpaperADPVInfo);
                DebugLogUtil.d("InterstitialUtil", "wallpaperPvCount-- = " + wallpaperPvCount);
                
                // Page views since the record's count must reach adInterval, e.g. total 40,
                // recorded 37, interval 5 gives 3 and fails.
                if (wallpaperPVTimes - wallpaperPvCount < adInterval) {
                    return false;
                } else {
                    long adPvCount = pvInfo.getADPvCount();
                    int rtbAdRatio = ServerSettingsPreference.getRtbAdRatio(context);

                    DebugLogUtil.d("InterstitialUtil", "adPvCount-- = " + adPvCount);
                    DebugLogUtil.d("InterstitialUtil", "rtbAdRatio-- = " + rtbAdRatio);

                    // Integer percentage of ad views: with 3 ad views in 50 page views, 3*100/50
                    // is 6, which fails when rtbAdRatio is 5.
                    if (adPvCount * 100 / wallpaperPVTimes > rtbAdRatio) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                DebugLogUtil.e("InterstitialUtil", e.getMessage(), e);
                return false;
            }
        }
    }
    
    public static boolean canShowInterstitial(WallpaperList wallpapers, Context context) {
        // Both checks are run before they are combined, so both results are always logged.
        boolean checkNetStatus = checkNetStatus(context);
        boolean checkInterstitialRule = checkWallpaperRule(wallpapers, context);
        
        DebugLogUtil.d("InterstitialUtil", "checkWallpaperList---checkNetStatus = " + checkNetStatus);
        DebugLogUtil.d("InterstitialUtil", "checkWallpaperList---checkInterstitialRule = " + checkInterstitialRule);
        
        if (checkNetStatus && checkInterstitialRule) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isInterstitialEnable(Context context) {
        int result = ServerSettingsPreference.isInterstitialEnable(context);
        return result == 1;
    }
    
    /**
     * 检测网络状态
     */
    private static boolean checkNetStatus(Context context) {
        return NetAccessUtils.checkAccess(context, 19);
    }
}
