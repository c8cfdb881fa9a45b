package com.pritevik.storylocker.appdownload.assist;

import android.text.TextUtils;

import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

/**
 * Builds the DownloadInfoObject for an app download: URL and name come from the app, the file goes
 * to the app download cache (other files to the other-files cache).
 */
public class AppDownloadObjectBuilder {
    private DetailOpenApp appInfo;
    /** Shown in the download manager and notification unless a caller with its own display says no. */
    private boolean isShowNotification = true;
    private int sourceFromItemId;
    private int sourceFromItemType;
    private int wallpaperTypeId;
    private int fileType;
    private boolean supportMd5;
    private String md5;
    private int sourceFeature;

    public AppDownloadObjectBuilder setIsShowNotification(boolean flag) {
        this.isShowNotification = flag;
        return this;
    }

    public AppDownloadObjectBuilder setAppInfo(DetailOpenApp detailOpenApp) {
        this.appInfo = detailOpenApp;
        return this;
    }

    public AppDownloadObjectBuilder setSourceFromItemId(int value) {
        this.sourceFromItemId = value;
        return this;
    }

    /** The wallpaper's image source; a value that is no number counts as 0. */
    public AppDownloadObjectBuilder setSourceFromItemType(String source) {
        try {
            this.sourceFromItemType = Integer.parseInt(source);
        } catch (NumberFormatException e) {
            this.sourceFromItemType = 0;
        }
        return this;
    }

    public AppDownloadObjectBuilder setWallpaperTypeId(int typeId) {
        this.wallpaperTypeId = typeId;
        return this;
    }

    public AppDownloadObjectBuilder setFileType(int fileType) {
        this.fileType = fileType;
        return this;
    }

    public AppDownloadObjectBuilder setIsSupportMd5(boolean supportMd5) {
        this.supportMd5 = supportMd5;
        return this;
    }

    public AppDownloadObjectBuilder setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public AppDownloadObjectBuilder setSourceFeature(int sourceFeature) {
        this.sourceFeature = sourceFeature;
        return this;
    }

    /** Fails when no app, or an app without download URL, was set. */
    public DownloadInfoObject build() throws Exception {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getUrl())) {
            throw new Exception("no app download url");
        }
        DownloadInfoObject info = new DownloadInfoObject();
        info.setApp(appInfo);
        info.setUrl(appInfo.getUrl());
        info.setName(appInfo.getAppName());
        info.setFileType(fileType);
        info.setSourceFromItemId(sourceFromItemId);
        info.setSourceFromItemType(sourceFromItemType);
        info.setWallpaperTypeId(wallpaperTypeId);
        info.setSupportMd5(supportMd5);
        info.setMd5(md5);
        info.setSourceFeature(sourceFeature);
        info.setShowUI(isShowNotification);
        info.setSavePath(fileType == 1 ? AppDownloadConstant.getDownloadAppCache()
                : AppDownloadConstant.getDownloadAppOtherCache());
        return info;
    }
}
