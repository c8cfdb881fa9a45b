package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The config service's reply ("data", "ver") and, once stored, when it was last fetched. An
 * empty reply ("{}") gives the defaults of InfoStreamConfigBean.
 */
public class InfoStreamConfigResponse {

    @SerializedName("data")
    private InfoStreamConfigBean data = new InfoStreamConfigBean();
    @SerializedName("ver")
    private InfoStreamListVer ver = new InfoStreamListVer();
    @SerializedName("lastRequestTimeMillis")
    private long lastRequestTimeMillis;

    public InfoStreamConfigBean getData() {
        return data;
    }

    public void setData(InfoStreamConfigBean data) {
        this.data = data;
    }

    public InfoStreamListVer getVer() {
        return ver;
    }

    public long getLastRequestTimeMillis() {
        return lastRequestTimeMillis;
    }

    public void setLastRequestTimeMillis(long lastRequestTimeMillis) {
        this.lastRequestTimeMillis = lastRequestTimeMillis;
    }
}
