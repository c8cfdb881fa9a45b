package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts the requests carry, and dp/px conversion.
 */
public class DeviceUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Open device identifier: the SHA-1 of the Android id.
     */
    public static String getODIN1(Context context) {
        return MD5Util.getSha1String(getAndroidId(context));
    }

    public static String getAndroidOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static final String[] MAKERS = {"huawei", "honor", "xiaomi", "oppo", "vivo", "samsung", "meizu", "oneplus"};

    /**
     * The maker as the list request codes it: 1 to 8 for the makers above in that order, 0 for
     * any other.
     */
    public static int getDeviceMaker() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(java.util.Locale.US);
        for (int i = 0; i < MAKERS.length; i++) {
            if (maker.contains(MAKERS[i])) {
                return i + 1;
            }
        }
        return 0;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Apps cannot read the hardware address since Android 10; the platform's fixed answer is sent.
     */
    public static String getMacFromHardware() {
        return "02:00:00:00:00:00";
    }

    public static String getSerialNumber() {
        return Build.UNKNOWN;
    }
}
