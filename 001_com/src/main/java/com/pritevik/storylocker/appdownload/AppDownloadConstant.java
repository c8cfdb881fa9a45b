package com.pritevik.storylocker.appdownload;

public class AppDownloadConstant {
    public static String getDownloadAppOtherCache() {
        return null;
    }

    public static String getDownloadAppIconCache() {
        return null;
    }

    public static String getDownloadAppCache() {
        return null;
    }
}
