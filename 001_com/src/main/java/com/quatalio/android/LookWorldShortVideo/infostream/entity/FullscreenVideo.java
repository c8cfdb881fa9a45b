package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import java.io.Serializable;

/**
 * A video the host opens in FullscreenVideoActivity, with the ads shown around it.
 */
public class FullscreenVideo implements Serializable {

    private final String posId;
    private final String channelId;
    private final String vTitle;
    private final String vPlayUrl;
    private final String vThumbUrl;
    private final long vDuration;
    private String vInnerLandAdId;
    private String vInnerPortAdId;
    private String topAdId;
    private int topAdDelay;
    private String bottomAdId;
    private int bottomAdDelay;
    private int bottomAdRepeatDelay;
    private String tinyAdId;
    private int tinyAdDelay;
    private int tinyAdRepeatDelay;

    public FullscreenVideo(String posId, String channelId, String vTitle, String vPlayUrl, String vThumbUrl, long vDuration) {
        this.posId = posId;
        this.channelId = channelId;
        this.vTitle = vTitle;
        this.vPlayUrl = vPlayUrl;
        this.vThumbUrl = vThumbUrl;
        this.vDuration = vDuration;
    }

    public String getPosId() {
        return posId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getvTitle() {
        return vTitle;
    }

    public String getvPlayUrl() {
        return vPlayUrl;
    }

    public String getvThumbUrl() {
        return vThumbUrl;
    }

    public long getvDuration() {
        return vDuration;
    }

    public String getvInnerLandAdId() {
        return vInnerLandAdId;
    }

    public FullscreenVideo setvInnerLandAdId(String vInnerLandAdId) {
        this.vInnerLandAdId = vInnerLandAdId;
        return this;
    }

    public String getvInnerPortAdId() {
        return vInnerPortAdId;
    }

    public FullscreenVideo setvInnerPortAdId(String vInnerPortAdId) {
        this.vInnerPortAdId = vInnerPortAdId;
        return this;
    }

    public String getTopAdId() {
        return topAdId;
    }

    public FullscreenVideo setTopAdId(String topAdId) {
        this.topAdId = topAdId;
        return this;
    }

    public int getTopAdDelay() {
        return topAdDelay;
    }

    public FullscreenVideo setTopAdDelay(int topAdDelay) {
        this.topAdDelay = topAdDelay;
        return this;
    }

    public String getBottomAdId() {
        return bottomAdId;
    }

    public FullscreenVideo setBottomAdId(String bottomAdId) {
        this.bottomAdId = bottomAdId;
        return this;
    }

    public int getBottomAdDelay() {
        return bottomAdDelay;
    }

    public FullscreenVideo setBottomAdDelay(int bottomAdDelay) {
        this.bottomAdDelay = bottomAdDelay;
        return this;
    }

    public int getBottomAdRepeatDelay() {
        return bottomAdRepeatDelay;
    }

    public FullscreenVideo setBottomAdRepeatDelay(int bottomAdRepeatDelay) {
        this.bottomAdRepeatDelay = bottomAdRepeatDelay;
        return this;
    }

    public String getTinyAdId() {
        return tinyAdId;
    }

    public FullscreenVideo setTinyAdId(String tinyAdId) {
        this.tinyAdId = tinyAdId;
        return this;
    }

    public int getTinyAdDelay() {
        return tinyAdDelay;
    }

    public FullscreenVideo setTinyAdDelay(int tinyAdDelay) {
        this.tinyAdDelay = tinyAdDelay;
        return this;
    }

    public int getTinyAdRepeatDelay() {
        return tinyAdRepeatDelay;
    }

    public FullscreenVideo setTinyAdRepeatDelay(int tinyAdRepeatDelay) {
        this.tinyAdRepeatDelay = tinyAdRepeatDelay;
        return this;
    }

    @Override
    public String toString() {
        return "FullscreenVideo{posId=" + posId + ", channelId=" + channelId + ", title=" + vTitle + "}";
    }
}
