package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The ads of the full-screen video page, from the config. Delays are in milliseconds.
 */
public class FullscreenCfg {

    @SerializedName("vla")
    private String vLandAdId;
    @SerializedName("vpa")
    private String vPortAdId;
    @SerializedName("ta")
    private String topAdId;
    @SerializedName("tad")
    private int topAdDelay;
    @SerializedName("ba")
    private String bottomAdId;
    @SerializedName("bad")
    private int bottomAdDelay;
    @SerializedName("bard")
    private int bottomAdRepeatDelay;
    @SerializedName("tia")
    private String tinyAdId;
    @SerializedName("tiad")
    private int tinyAdDelay;
    @SerializedName("tiard")
    private int tinyAdRepeatDelay;

    public String getvLandAdId() {
        return vLandAdId;
    }

    public String getvPortAdId() {
        return vPortAdId;
    }

    public String getTopAdId() {
        return topAdId;
    }

    public int getTopAdDelay() {
        return topAdDelay;
    }

    public String getBottomAdId() {
        return bottomAdId;
    }

    public int getBottomAdDelay() {
        return bottomAdDelay;
    }

    public int getBottomAdRepeatDelay() {
        return bottomAdRepeatDelay;
    }

    public String getTinyAdId() {
        return tinyAdId;
    }

    public int getTinyAdDelay() {
        return tinyAdDelay;
    }

    public int getTinyAdRepeatDelay() {
        return tinyAdRepeatDelay;
    }

    @Override
    public String toString() {
        return "FullscreenCfg{top=" + topAdId + ", bottom=" + bottomAdId + ", tiny=" + tinyAdId + "}";
    }
}
