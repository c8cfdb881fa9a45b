package com.pritevik.storylocker.network.entity;

public class ServerVersionInfoData extends BaseResponseData {
    private long autoStartAppKillVersion;
    private long configVersion;
    private long crystalBallVersion;
    private long notificationAdVersion;
    private long wallpaperCategoryVersion;

    public void setWallpaperCategoryVersion(long time) {
        this.wallpaperCategoryVersion = time;
    }

    public void setAutoStartAppKillVersion(long time) {
        this.autoStartAppKillVersion = time;
    }

    public void setNotificationAdVersion(long time) {
        this.notificationAdVersion = time;
    }

    public long getWallpaperCategoryVersion() {
        return wallpaperCategoryVersion;
    }

    public long getAutoStartAppKillVersion() {
        return autoStartAppKillVersion;
    }

    public void setCrystalBallVersion(long time) {
        this.crystalBallVersion = time;
    }

    public long getNotificationAdVersion() {
        return notificationAdVersion;
    }

    public long getCrystalBallVersion() {
        return crystalBallVersion;
    }

    public void setConfigVersion(long time) {
        this.configVersion = time;
    }

    public long getConfigVersion() {
        return configVersion;
    }
}
