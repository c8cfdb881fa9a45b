package com.pritevik.storylocker.entity;

import android.graphics.Bitmap;

public class HotApp {
    private boolean needCheckIconMD5;
    private boolean needCheckAppMD5;
    private String appIconMd5;
    private String appIconUrl;
    private String appPgName;
    private String appName;
    private String appMd5;
    private String appUrl;

    private int appIconDownload;
    private transient Bitmap iconBitmap;

    public void setAppIconDownload(int value) {
        this.appIconDownload = value;
    }

    public void setIconBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }

    public boolean isNeedCheckIconMD5() {
        return needCheckIconMD5;
    }

    public int isAppIconDownload() {
        return appIconDownload;
    }

    public boolean isNeedCheckAppMD5() {
        return needCheckAppMD5;
    }

    public String getAppIconMd5() {
        return appIconMd5;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public String getAppPgName() {
        return appPgName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
