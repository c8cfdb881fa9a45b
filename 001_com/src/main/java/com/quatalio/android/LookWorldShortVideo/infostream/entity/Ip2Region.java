package com.quatalio.android.LookWorldShortVideo.infostream.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The region of the device's address, from the region service; cityName drops the "市" suffix.
 */
public class Ip2Region {

    @SerializedName("city")
    private String city;
    @SerializedName("cityName")
    private String cityName;
    @SerializedName("lastReqTime")
    private long lastReqTime;

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName != null ? cityName : city;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public long getLastReqTime() {
        return lastReqTime;
    }

    public void setLastReqTime(long lastReqTime) {
        this.lastReqTime = lastReqTime;
    }

    @Override
    public String toString() {
        return "Ip2Region{city=" + city + ", cityName=" + cityName + "}";
    }
}
