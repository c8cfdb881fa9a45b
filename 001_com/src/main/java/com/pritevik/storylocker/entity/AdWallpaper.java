package com.pritevik.storylocker.entity;

/** A wallpaper that is an ad: who served it, when, and the ad network's own response object. */
public class AdWallpaper extends Wallpaper {
    private String adId;
    private String adCp;
    private String adNetworkType;
    private String wallpaperLabel;
    private long adAcquireTime;
    private long monitorDelayTime;
    private boolean adDataReachLimit;
    private boolean adCache;
    private transient Object nativeResponse;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdCp(String adCp) {
        this.adCp = adCp;
    }

    public void setAdNetworkType(String adNetworkType) {
        this.adNetworkType = adNetworkType;
    }

    /** The ad's labels, a JSON array of strings such as "LABEL_EXPOSURE_AD_INTERSTITIAL". */
    public String getWallpaperLabel() {
        return wallpaperLabel;
    }

    public void setWallpaperLabel(String wallpaperLabel) {
        this.wallpaperLabel = wallpaperLabel;
    }

    public long getAdAcquireTime() {
        return adAcquireTime;
    }

    public void setAdAcquireTime(long adAcquireTime) {
        this.adAcquireTime = adAcquireTime;
    }

    public long getMonitorDelayTime() {
        return monitorDelayTime;
    }

    public void setMonitorDelayTime(long monitorDelayTime) {
        this.monitorDelayTime = monitorDelayTime;
    }

    public void setAdDataReachLimit(boolean adDataReachLimit) {
        this.adDataReachLimit = adDataReachLimit;
    }

    public void setAdCache(boolean adCache) {
        this.adCache = adCache;
    }

    public Object getNativeResponse() {
        return nativeResponse;
    }

    public void setNativeResponse(Object nativeResponse) {
        this.nativeResponse = nativeResponse;
    }
}
