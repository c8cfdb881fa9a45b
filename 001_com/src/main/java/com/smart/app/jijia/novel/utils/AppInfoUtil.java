package com.smart.app.jijia.novel.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * This app's version name from the package manager, "" when it cannot be read.
 */
public class AppInfoUtil {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
