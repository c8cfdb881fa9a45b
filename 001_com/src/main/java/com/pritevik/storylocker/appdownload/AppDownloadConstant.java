package com.pritevik.storylocker.appdownload;

import com.pritevik.storylocker.Global;

import java.io.File;

/** Where downloaded apps, their icons and other downloaded files are kept (the app's files). */
public class AppDownloadConstant {
    private static String folder(String name) {
        File dir = new File(Global.getContext() == null ? "" : Global.getContext().getFilesDir().getAbsolutePath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDownloadAppCache() {
        return folder("download/apk");
    }

    public static String getDownloadAppIconCache() {
        return Global.getDownloadAppIconCache();
    }

    public static String getDownloadAppOtherCache() {
        return folder("download/other");
    }
}
