package com.pritevik.storylocker.appdownload.entity;

public class DownloadInfoObject {
    private int sourceFromItemType;
    private int sourceFromItemId;
    private int wallpaperTypeId;
    private int crystalBallId;
    private String sourceType;
    private boolean supportMd5;
    private int fileType;
    private String savePath;
    private String linkUrl;
    private boolean showUI;
    private String arg1;
    private String name;
    private DetailOpenApp app;
    private String md5;
    private String url;

    private int downloadProgress;
    private long downloadSize;
    private int downloadState;
    private long fileTotalSize;
    private int netRequire;
    private long timeMillis;

    public void setDownloadProgress(int value) {
        this.downloadProgress = value;
    }

    public int getSourceFromItemType() {
        return sourceFromItemType;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getSourceFromItemId() {
        return sourceFromItemId;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setDownloadState(int value) {
        this.downloadState = value;
    }

    public int getWallpaperTypeId() {
        return wallpaperTypeId;
    }

    public void setTimeMillis(long time) {
        this.timeMillis = time;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public int getCrystalBallId() {
        return crystalBallId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public int getSourceFeature() {
        return sourceFeature;
    }

    public void setNetRequire(int value) {
        this.netRequire = value;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public int getNetRequire() {
        return netRequire;
    }

    public String getSourceType() {
        return sourceType;
    }

    public boolean isSupportMd5() {
        return supportMd5;
    }

    public int getFileType() {
        return fileType;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isShowUI() {
        return showUI;
    }

    public String getArg1() {
        return arg1;
    }

    public String getName() {
        return name;
    }

    public DetailOpenApp getApp() {
        return app;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    private int sourceFeature;

    public void setSourceFeature(int value) {
        this.sourceFeature = value;
    }

    public void setApp(DetailOpenApp app) {
        this.app = app;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setSourceFromItemId(int id) {
        this.sourceFromItemId = id;
    }

    public void setSourceFromItemType(int type) {
        this.sourceFromItemType = type;
    }

    public void setWallpaperTypeId(int typeId) {
        this.wallpaperTypeId = typeId;
    }

    public void setSupportMd5(boolean supportMd5) {
        this.supportMd5 = supportMd5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setShowUI(boolean showUI) {
        this.showUI = showUI;
    }
}
