package com.quatalio.android.LookWorldShortVideo.infostream.appdownload;

import android.content.Context;

/**
 * Installing without asking the user needs a system build's installer privilege, which the info
 * stream's hosts do not hold: installApk starts nothing and answers false, and the caller opens
 * the system installer instead.
 */
public class SilentInstallHelper {

    public interface InstallCallback {
        /**
         * code 1: installed.
         */
        void onPackageInstalled(String packageName, int code);
    }

    public static boolean installApk(Context context, String apkPath, InstallCallback callback) {
        return false;
    }
}
