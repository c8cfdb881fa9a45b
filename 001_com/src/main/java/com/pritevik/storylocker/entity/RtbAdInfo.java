package com.pritevik.storylocker.entity;

import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;

public class RtbAdInfo {
    private long monitorDelayDuration;
    private long expirationDuration;
    private AdMonitorInfo.AdType monitorAdTypeboolean;
    private long requestTime;
    private String imgSource;
    private String clickUrl;
    private Object nativeAd;
    private Object clickPv;
    private boolean adType;
    private boolean images;
    private String title;
    private Object urlPv;
    private String adId;

    public static class AdImageInfo {
    }

    public long getMonitorDelayDuration() {
        return monitorDelayDuration;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public AdMonitorInfo.AdType getMonitorAdType() {
        return monitorAdTypeboolean;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getImgSource() {
        return imgSource;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    public Object getClickPv() {
        return clickPv;
    }

    public boolean getAdType() {
        return adType;
    }

    public boolean getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public Object getUrlPv() {
        return urlPv;
    }

    public String getAdId() {
        return adId;
    }

    private AdType monitorAdType;

    public void setMonitorAdType(AdType adType) {
        this.monitorAdType = adType;
    }

    public static class AdType {
    }
}
