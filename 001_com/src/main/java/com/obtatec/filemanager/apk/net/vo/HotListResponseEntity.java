/*
 * Holds one list response parsed by Gson, where each @SerializedName gives the JSON key of its
 * field and list carries the parsed NetAppEntity items.
 */
package com.obtatec.filemanager.apk.net.vo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HotListResponseEntity {
    @SerializedName("IP")
    private String ip;
    @SerializedName("list")
    private ArrayList<NetAppEntity> list;
    /**
     * A missing key leaves this at 0 and leaves the object fields null, so list is null rather
     * than empty when the response has no list key.
     */
    @SerializedName("result_code")
    private int resCode;
    @SerializedName("TAG")
    private String tag;
    @SerializedName("PHP_EXE_TIME")
    private String time;
    
    public String getIp() {
        return ip;
    }

    public ArrayList<NetAppEntity> getList() {
        return list;
    }

    public int getResCode() {
        return resCode;
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setList(ArrayList<NetAppEntity> list) {
        this.list = list;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
