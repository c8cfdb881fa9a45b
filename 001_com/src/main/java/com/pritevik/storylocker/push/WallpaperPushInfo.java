package com.pritevik.storylocker.push;

public class WallpaperPushInfo {
    private Object updateInfos;

    public Object getUpdateInfos() {
        return updateInfos;
    }
}
