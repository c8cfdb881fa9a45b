package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The versions of the channel list and the config that the server holds now; a change makes the
 * info stream fetch them again.
 */
public class InfoStreamListVer {

    @SerializedName("channel")
    private long channelDataVersion;
    @SerializedName("config")
    private long configDataVersion;

    public long getChannelDataVersion() {
        return channelDataVersion;
    }

    public void setChannelDataVersion(long channelDataVersion) {
        this.channelDataVersion = channelDataVersion;
    }

    public long getConfigDataVersion() {
        return configDataVersion;
    }

    public void setConfigDataVersion(long configDataVersion) {
        this.configDataVersion = configDataVersion;
    }
}
