package com.pritevik.storylocker.entity;

import java.util.List;

import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;

public class RtbAdInfo {
    private long monitorDelayDuration;
    private long expirationDuration;
    private long requestTime;
    private String imgSource;
    private String clickUrl;
    private transient Object nativeAd;
    private String clickPv;
    private int adType;
    private List<RtbAdInfo.AdImageInfo> images;
    private String title;
    private String urlPv;
    private String adId;

    public static class AdImageInfo {
        private String imgUrl;
        private String imgMd5;

        public AdImageInfo(String imgUrl, String imgMd5) {
            this.imgUrl = imgUrl;
            this.imgMd5 = imgMd5;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgMd5() {
            return imgMd5;
        }
    }

    public long getMonitorDelayDuration() {
        return monitorDelayDuration;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public AdMonitorInfo.AdType getMonitorAdType() {
        return monitorAdType;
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

    public String getClickPv() {
        return clickPv;
    }

    public int getAdType() {
        return adType;
    }

    public List<RtbAdInfo.AdImageInfo> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlPv() {
        return urlPv;
    }

    public String getAdId() {
        return adId;
    }

    private AdMonitorInfo.AdType monitorAdType;

    public void setMonitorAdType(AdMonitorInfo.AdType adType) {
        this.monitorAdType = adType;
    }

}
