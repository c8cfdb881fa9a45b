package com.pritevik.storylocker.appdownload;

import android.content.Context;

public class SilentInstallHelper {
    public static class InstallCallback {
    }

    public static Object installApk(Context context, String string, InstallCallback callback) {
        return null;
    }
}
