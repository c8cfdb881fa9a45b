package com.pritevik.storylocker.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.core.content.FileProvider;

import com.pritevik.storylocker.appdownload.SilentInstallHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.io.File;
import java.util.List;

/** Questions about installed apps, and installing, opening and removing them. */
public class AppOperateUtils {
    private static final String TAG = "AppOperateUtils";
    /** The keyguard's file provider (KeyguardFileProvider in the manifest), which serves the app's files. */
    private static final String FILE_PROVIDER_AUTHORITY = "com.pritevik.keyguard.fileprovider";

    public static boolean isAppInstall(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean existAppForPackage(Context context, String packageName) {
        return isAppInstall(context, packageName);
    }

    public static boolean existAppForIntent(Context context, Intent intent) {
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed version code of the package, or -1. */
    public static int getApkVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null) {
            return -1;
        }
        return Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
    }

    public static String getCurrentApkPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getCurrentApkVersionCode(Context context) {
        return getApkVersionCode(context, context.getPackageName());
    }

    public static String getCurrentApkVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Whether the installed package is at least the version named ("2.10.1" is above "2.9"); a
     * version not given asks only that it be installed.
     */
    public static boolean isNativeVersionEligibility(Context context, String packageName, String versionName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null) {
            return false;
        }
        return versionName == null || versionName.isEmpty() || compareVersions(info.versionName, versionName) >= 0;
    }

    /** Compares dotted versions part by part as numbers; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? leadingNumber(pa[i]) : 0;
            int nb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (na != nb) {
                return Integer.compare(na, nb);
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, Math.min(end, 9)));
    }

    public static boolean isPackageDisabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return !info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<PackageInfo> getAllInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    public static Intent getLaunchIntentByPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return android.app.Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** The package name inside an APK file, or null when it is none. */
    public static String getPackageNameFromApkFile(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /** Opens the system's installer on the APK file, from Android 7 on through the keyguard's file provider. */
    public static void startInstallApp(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(context, new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /** Installs without a screen when it can; when that fails, opens the installer. */
    public static void startSilentInstallAppFailover(final Context context, final String apkPath,
            final SilentInstallHelper.InstallCallback callback) {
        SilentInstallHelper.installApk(context, apkPath, new SilentInstallHelper.InstallCallback() {
            @Override
            public void onPackageInstalled(String packageName, int returnCode) {
                if (returnCode != SilentInstallHelper.RESULT_COMMITTED) {
                    startInstallApp(context, apkPath);
                }
                if (callback != null) {
                    callback.onPackageInstalled(packageName, returnCode);
                }
            }
        });
    }

    public static void unInstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** Opens a file manager on the folder, from Android 7 on through the keyguard's file provider. */
    public static void gotoFileManager(Context context, String folder) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriOf(context, new File(folder)), "resource/folder");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /** The file's uri for another app: from Android 7 on, a content uri of the keyguard's file provider. */
    private static Uri uriOf(Context context, File file) {
        return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file) : Uri.fromFile(file);
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            DebugLogUtil.w(TAG, e);
        }
    }
}
