package com.quatalio.android.LookWorldShortVideo.infostream.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class AppOperateUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean startApp(Context context, String packageName) {
        return CommonUtils.startApp(context, packageName);
    }

    /**
     * Bytes as megabytes with one decimal and "M", e.g. 1572864 gives "1.5M".
     */
    public static String convertBytesToMegaBytesStr(long bytes) {
        return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
    }
}
