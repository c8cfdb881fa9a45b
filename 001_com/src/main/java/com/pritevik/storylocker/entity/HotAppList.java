package com.pritevik.storylocker.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotAppList extends java.util.ArrayList<HotApp> {
    private long dataVersion;
    private String imgContent;

    private String imgMd5;
    private String imgUrl;

    public void setImgMd5(String string) {
        this.imgMd5 = string;
    }

    public void setImgUrl(String string) {
        this.imgUrl = string;
    }

    public long getDataVersion() {
        return dataVersion;
    }

    public String getImgContent() {
        return imgContent;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /** The items by key (icon URL). */
    public Map<String, HotApp> toHashMap() {
        Map<String, HotApp> map = new HashMap<String, HotApp>();
        for (HotApp item : this) {
            map.put(item.getAppIconUrl(), item);
        }
        return map;
    }

}
