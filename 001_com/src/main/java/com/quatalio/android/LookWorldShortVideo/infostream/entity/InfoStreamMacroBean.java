package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of an ad's download link once its macros are filled: the real download address and
 * the click id its monitor links take.
 */
public class InfoStreamMacroBean {

    @SerializedName("ret")
    private int ret;
    @SerializedName("data")
    private Data data = new Data();

    public Data getData() {
        return data != null ? data : new Data();
    }

    @Override
    public String toString() {
        return "InfoStreamMacroBean{ret=" + ret + ", clickId=" + getData().clickId + ", url=" + getData().dstlink + "}";
    }

    public static class Data {
        @SerializedName("clickid")
        private String clickId;
        @SerializedName("dstlink")
        private String dstlink;

        public String getClickId() {
            return clickId;
        }

        public String getAppDownloadUrl() {
            return dstlink;
        }
    }
}
