package com.pritevik.storylocker.util;

import com.pritevik.storylocker.appdownload.SilentInstallHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import java.util.List;

public class AppOperateUtils {
    public static boolean isNativeVersionEligibility(Context context, String string, String string2) {
        return false;
    }

    public static int getApkVersionCode(Context context, String string) {
        return 0;
    }

    public static Intent getLaunchIntentByPackageName(Context context, String string) {
        return null;
    }

    public static String getCurrentProcessName(Context context) {
        return null;
    }

    public static String getPackageNameFromApkFile(Context context, String string) {
        return null;
    }

    public static boolean existAppForPackage(Context context, String string) {
        return false;
    }

    public static String getCurrentApkPackageName(Context context) {
        return null;
    }

    public static int getCurrentApkVersionCode(Context context) {
        return 0;
    }

    public static void getCurrentApkVersionName(Context context) {
    }

    public static boolean isPackageDisabled(Context context, String string) {
        return false;
    }

    public static List<PackageInfo> getAllInstalledPackages(Context context) {
        return null;
    }

    public static void gotoFileManager(Context context, String string) {
    }

    public static void startInstallApp(Context context, String string) {
    }

    public static boolean isAppInstall(Context context, String string) {
        return false;
    }

    public static void unInstallApp(Context context, String string) {
    }

    public static Object startSilentInstallAppFailover(Context context, String string, SilentInstallHelper.InstallCallback callback) {
        return null;
    }

    public static boolean existAppForIntent(Context context, Intent intent) {
        return false;
    }
}
