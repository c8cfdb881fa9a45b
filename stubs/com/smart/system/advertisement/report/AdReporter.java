package com.smart.system.advertisement.report;

import android.content.Context;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;

/**
 * Stand-in for the ad service's event reporting: no network work, the events go to the log only.
 */
public final class AdReporter {
    private static final String TAG = "AdReporter";

    private AdReporter() {
    }

    public static void reportRequest(Context context, AdConfigData config, String sourceTag, int adType) {
        AdLog.d(TAG, "request " + slot(config) + " from " + sourceTag + " type " + adType);
    }

    public static void reportLoadResult(Context context, AdConfigData config, String sourceTag, boolean success,
                                        int code, String msg, String reportInfo) {
        AdLog.d(TAG, "load " + slot(config) + " success " + success + " code " + code + " " + msg);
    }

    public static void recordShow() {
    }

    public static void reportExposure(Context context, AdConfigData config, String sourceTag) {
        AdLog.d(TAG, "exposure " + slot(config));
    }

    public static void reportClick(Context context, AdConfigData config, String sourceTag) {
        AdLog.d(TAG, "click " + slot(config));
    }

    public static void reportClose(Context context, AdConfigData config, String sourceTag, int closeType) {
        AdLog.d(TAG, "close " + slot(config) + " type " + closeType);
    }

    private static String slot(AdConfigData config) {
        return config == null ? null : config.adId;
    }
}
