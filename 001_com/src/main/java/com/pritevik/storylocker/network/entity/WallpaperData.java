package com.pritevik.storylocker.network.entity;

import com.pritevik.storylocker.config.basic.BasicParam;
import com.pritevik.storylocker.entity.AdMaterial;
import com.pritevik.storylocker.entity.CrystalBallPublish;

import com.pritevik.storylocker.entity.WallpaperList;
import java.util.List;

public class WallpaperData extends BaseResponseData {
    private List<CrystalBallPublish> crystalBallPublishList;
    private long currentServerTime;
    private long hotAppDataVersion;
    private long typeDataVersion;
    private String configVersion;
    private List<? extends AdMaterial> materialList;
    private BasicParam basicParam;
    /** The server's settings, sent with the answer when they changed; null when not sent. */
    private ConfigData config;

    private WallpaperList wallpaperList;

    public void setWallpaperList(WallpaperList wallpaperList) {
        this.wallpaperList = wallpaperList;
    }

    public List<CrystalBallPublish> getCrystalBallPublishList() {
        return crystalBallPublishList;
    }

    public long getCurrentServerTime() {
        return currentServerTime;
    }

    public long getHotAppDataVersion() {
        return hotAppDataVersion;
    }

    public long getTypeDataVersion() {
        return typeDataVersion;
    }


    public String getConfigVersion() {
        return configVersion;
    }

    public WallpaperList getWallpaperList() {
        return wallpaperList;
    }

    public List<? extends AdMaterial> getMaterialList() {
        return materialList;
    }

    public BasicParam getBasicParam() {
        return basicParam;
    }

    public ConfigData getConfig() {
        return config;
    }



}
