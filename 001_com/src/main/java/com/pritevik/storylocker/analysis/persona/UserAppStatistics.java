package com.pritevik.storylocker.analysis.persona;

import android.content.Context;

/** What the user has installed, as a statistic. */
public class UserAppStatistics {
    /** Records, once a day, which apps the user installed (not those of the system). */
    public static void statisticUserAppsSnap(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("UserAppStatistics", Context.MODE_PRIVATE);
        long today = com.pritevik.storylocker.util.DateUtils.getCurrentDays();
        if (prefs.getLong("day", -1) == today) {
            return;
        }
        java.util.List<String> packages = new java.util.ArrayList<String>();
        for (android.content.pm.PackageInfo info : com.pritevik.storylocker.util.AppOperateUtils.getAllInstalledPackages(context)) {
            if (info.applicationInfo != null
                    && (info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        com.pritevik.storylocker.analysis.HKAgent.onCommonEvent(context, USER_APPS, packages);
        prefs.edit().putLong("day", today).apply();
    }

    /** Statistics id of the installed-apps record. */
    public static final int USER_APPS = 4001;
}
