package com.quatalio.android.LookWorldShortVideo.infostream.common.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.MD5Util;

/**
 * Values of the host and the device that the requests carry, read once and kept.
 */
public class DataCache {

    private static String sAppId = "";
    private static String sChannel = "";
    private static String sEncodedImei;
    private static String sVersionName;

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel() {
        return sChannel;
    }

    /**
     * The user id sent to the server: an MD5 of the Android id, so no device id leaves as is.
     */
    public static String getEncodedIMEI(Context context) {
        if (sEncodedImei == null) {
            sEncodedImei = MD5Util.getMD5String(String.valueOf(DeviceUtils.getAndroidId(context)));
        }
        return sEncodedImei;
    }

    public static String getIMSI(Context context) {
        return "";
    }

    /**
     * Mobile country code and network code of the SIM operator, e.g. "46000"; "" without a SIM.
     */
    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getSimOperator() : null;
        return operator == null ? "" : operator;
    }

    public static String getVersionName(Context context) {
        if (sVersionName == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sVersionName = info.versionName == null ? "" : info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
        return sVersionName;
    }

    public static String getCachePath() {
        return SmartInfoStream.getAppCtx().getCacheDir().getAbsolutePath();
    }

    public static String getFilesPath() {
        return SmartInfoStream.getAppCtx().getFilesDir().getAbsolutePath();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightContainsVirtualKeyHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Screen size and density as "widthxheight_dpi", e.g. "1080x1920_480".
     */
    public static String getDensityDpiSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels + "_" + dm.densityDpi;
    }
}
