/*
 * Gates network work on a bit mask of conditions: each set bit in scene adds one check, the checks
 * run in a fixed order, and the first check that fails returns false.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;

import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.android.internal.widget.LockPatternUtils;

public class NetAccessUtils {
    /**
     * A scene of 0 runs no checks and returns true, and bit 0x08 is never tested; e.g. 0x13 checks
     * permission, keyguard and network, skipping the wallpaper and Wi-Fi rules.
     */
    public static boolean checkAccess(Context context, int scene) {
        // 0x01: permission check
        if ((scene & 0x01) != 0 ) {
            boolean isPermissionAllowed = !PermissionDialog.isPermissionGranted(context);
            DebugLogUtil.d("NetAccessUtils", "isPermissionAllowed: " + isPermissionAllowed);
            if (!isPermissionAllowed) {
                return false;
            }
        }

        // 0x02: keyguard enabled
        if ((scene & 0x02) != 0) {
            // A new LockPatternUtils is built on each call to read the lock-screen state.
            boolean isKeyguardEnable = !AmigoKeyguardUtils.isLockScreenDisabled(new LockPatternUtils(context));
            DebugLogUtil.d("NetAccessUtils", "isKeyguardEnable: " + isKeyguardEnable);
            if (!isKeyguardEnable) {
                return false;
            }
        }

        // 0x04: wallpaper update switched on
        if ((scene & 0x04) != 0) {
            boolean wallpaperUpdateState = UserSettingsPreference.getWallpaperUpdateState(context);
            DebugLogUtil.d("NetAccessUtils", "wallpaperUpdateState: " + wallpaperUpdateState);
            if (!wallpaperUpdateState) {
                return false;
            }
        }

        // 0x10: network available
        if ((scene & 0x10) != 0) {
            boolean isNetworkAvailable = NetWorkUtils.isNetworkAvailable(context);
            DebugLogUtil.d("NetAccessUtils", "isNetworkAvailable: " + isNetworkAvailable);
            if (!isNetworkAvailable) {
                return false;
            }
        }

        // 0x20: connected via wifi
        if ((scene & 0x20) != 0) {
            boolean isWifi = NetWorkUtils.isWifi(context);
            DebugLogUtil.d("NetAccessUtils", "isWifi: " + isWifi);
            if (!isWifi) {
                return false;
            }
        }

        // 0x40: wifi, or the user allows mobile data
        if ((scene & 0x40) != 0) {
            // Passes on Wi-Fi, or whenever the only-WLAN setting is off; unlike 0x20, it lets
            // mobile data through when the user allows it.
            boolean isWifiOrNotOnlyWlan = NetWorkUtils.isWifi(context) || !UserSettingsPreference.getOnlyWlanState(context);
            DebugLogUtil.d("NetAccessUtils", "isWifiOrNotOnlyWlan: " + isWifiOrNotOnlyWlan);
            if (!isWifiOrNotOnlyWlan) {
                return false;
            }
        }

        return true;
    }

}
