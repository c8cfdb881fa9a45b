package com.pritevik.storylocker.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.UserManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * The device as the story locker reports it. Hardware ids that an app may not read (IMEI, IMSI,
 * MAC) are "": the device is known by its Android id.
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getIMSI(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        return dimen("status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen("navigation_bar_height");
    }

    private static int dimen(String name) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Whether the user's storage is unlocked (always after the first unlock since boot). */
    public static boolean isUserUnlocked(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager == null || userManager.isUserUnlocked();
    }

    /** Vibrates for the duration; {@code reason} names the caller in the log. */
    public static void amigoVibrate(Context context, String reason, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        DebugLogUtil.d(TAG, "vibrate " + reason + " " + millis);
        vibrator.vibrate(VibrationEffect.createOneShot(Math.max(1, millis), VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
