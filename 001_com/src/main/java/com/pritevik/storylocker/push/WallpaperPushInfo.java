package com.pritevik.storylocker.push;

import com.pritevik.storylocker.push.entity.PushInfo;

import java.util.HashSet;
import java.util.Set;

/** New wallpapers to fetch: the dates ("yyyyMMdd") the server has updated. */
public class WallpaperPushInfo extends PushInfo {
    private Set<String> updateInfos = new HashSet<String>();

    public Set<String> getUpdateInfos() {
        return updateInfos;
    }
}
