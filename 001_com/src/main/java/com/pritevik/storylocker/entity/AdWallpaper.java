package com.pritevik.storylocker.entity;

public class AdWallpaper {
    private long monitorDelayTimelong;
    private boolean nativeResponseboolean;
    private String imgUrl;

    private long adAcquireTime;
    private boolean adDataReachLimit;
    private Category category;
    private long wallpaperId;
    private String wallpaperLabel;

    public void setAdDataReachLimit(boolean flag) {
        this.adDataReachLimit = flag;
    }

    public void setWallpaperLabel(String string) {
        this.wallpaperLabel = string;
    }

    public void setAdAcquireTime(long time) {
        this.adAcquireTime = time;
    }

    public long getMonitorDelayTime() {
        return monitorDelayTimelong;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setwallpaperId(long time) {
        this.wallpaperId = time;
    }

    public boolean getNativeResponse() {
        return nativeResponseboolean;
    }

    public long getAdAcquireTime() {
        return adAcquireTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    private Object adCp;
    private Object adExpiration;
    private String adId;
    private String adNetworkType;
    private Object monitorDelayTime;
    private Object nativeResponse;
    private Object urlClick;

    public void setMonitorDelayTime(Object arg) {
        this.monitorDelayTime = arg;
    }

    public void setNativeResponse(Object arg) {
        this.nativeResponse = arg;
    }

    public void setAdNetworkType(String string) {
        this.adNetworkType = string;
    }

    public void setAdExpiration(Object arg) {
        this.adExpiration = arg;
    }

    public void setUrlClick(Object arg) {
        this.urlClick = arg;
    }

    public void setAdCp(Object arg) {
        this.adCp = arg;
    }

    public void setAdId(String string) {
        this.adId = string;
    }

    private boolean adCache;

    public void setAdCache(boolean flag) {
        this.adCache = flag;
    }
}
