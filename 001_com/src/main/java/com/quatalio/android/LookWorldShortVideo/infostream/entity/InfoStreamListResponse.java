package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list service's reply: the items ("data"), the server's versions ("ver") and a code.
 */
public class InfoStreamListResponse {

    @SerializedName("data")
    private List<InfoStreamNewsBean> data;
    @SerializedName("ver")
    private InfoStreamListVer ver;
    @SerializedName("code")
    private int code;

    public List<InfoStreamNewsBean> getData() {
        return data;
    }

    public InfoStreamListVer getVer() {
        return ver;
    }

    public int getCode() {
        return code;
    }
}
