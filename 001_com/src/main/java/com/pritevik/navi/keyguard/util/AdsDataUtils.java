/*
 * Tracks how many bytes ads have used over a non-Wi-Fi connection, against a server-set limit kept
 * in preferences. addConsumedData adds to a stored running total only off Wi-Fi and only when the
 * server flag equals 1. isConsumedDataOutOfSize compares that total with the limit,
 * getRemainingAdsData returns the difference and clearConsumedData resets the total.
 */
package com.pritevik.navi.keyguard.util;

import android.content.Context;

import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;

public class AdsDataUtils {

    private static final String TAG = "AdsMobileDataUtil";

    /** 累加广告消耗的流量，单位：byte */
    public static void addConsumedData(Context context, int consumedData) {
        DebugLogUtil.d(TAG, "addAdsConsumedData -->");
        boolean isWifi = NetWorkUtils.isWifi(context);
        if (isWifi) {
            DebugLogUtil.d(TAG, "addAdsConsumedData --> isWifi = " + isWifi);
            return;
        }
        // Any value other than 1 means ads may not use mobile data, so nothing is recorded.
        int adsCanUseData = ServerSettingsPreference.isAdsCanUseData(context);
        if (adsCanUseData != 1) {
            DebugLogUtil.d(TAG, "addAdsConsumedData --> isAdsCanUseData = false.");
            return;
        }
        int totalConsumedData = AppPreferencesBase.getAdsConsumedData(context);
        // For example, a stored 3000 plus 500 saves 3500.
        totalConsumedData += consumedData; // 累加每次使用的流量
        AppPreferencesBase.setAdsConsumedData(context, totalConsumedData);
        DebugLogUtil.d(TAG, String.format("addAdsConsumedData --> consumedData = %d byte, totalConsumedData = %d byte", consumedData, totalConsumedData));
    }

    /** 清除已经消耗的广告流量，单位：byte */
    public static void clearConsumedData(Context context) {
        AppPreferencesBase.clearAdsConsumedData(context);
        DebugLogUtil.d(TAG, "clearAdsConsumedData..");
    }

    /** 广告消耗的流量是否已超出限额，单位：byte */
    public static boolean isConsumedDataOutOfSize(Context context) {
        DebugLogUtil.d(TAG, "isAdsConsumedDataOutOfSize -->");
        boolean isWifi = NetWorkUtils.isWifi(context);
        // On Wi-Fi the limit never applies, so this is false whatever the stored total is.
        if (isWifi) {
            DebugLogUtil.d(TAG, "isAdsConsumedDataOutOfSize --> isWifi = " + isWifi);
            return false;
        }
        int adsCanUseData = ServerSettingsPreference.isAdsCanUseData(context);
        // With the switch off, mobile data counts as already exhausted and true is returned.
        if (adsCanUseData != 1) {
            DebugLogUtil.d(TAG, "isAdsConsumedDataOutOfSize --> ads use data switch close.");
            return true;
        }

        int maxConsumedData = ServerSettingsPreference.getAdsMaxUseData(context);
        int expendConsumedData = AppPreferencesBase.getAdsConsumedData(context);
        // Reaching the limit counts as out: with a limit of 5000, a total of 5000 gives true and
        // 4999 gives false.
        boolean outOfSize = expendConsumedData >= maxConsumedData;
        DebugLogUtil.d(TAG, String.format("isAdsConsumedDataOutOfSize --> maxConsumedData = %d byte, expendConsumedData = %d byte, outOfSize = %b",
                maxConsumedData, expendConsumedData, outOfSize));
        return outOfSize;
    }

    /** 限额-已消费 */
    public static int getRemainingAdsData(Context context) {
        // Unlike the check above, this ignores Wi-Fi and the switch, and goes negative when the
        // total passes the limit, e.g. 5000 - 6000 = -1000.
        int maxConsumedData = ServerSettingsPreference.getAdsMaxUseData(context);
        int expendConsumedData = AppPreferencesBase.getAdsConsumedData(context);
        return maxConsumedData - expendConsumedData;
    }

}
