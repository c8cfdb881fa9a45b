package com.pritevik.storylocker.network.entity;

public class ServerVersionInfoData extends BaseResponseData {
    private long autoStartAppKillVersion;
    private long configVersion;
    private long crystalBallVersion;
    private long notificationAdVersion;
    private long wallpaperCategoryVersion;

    public void setWallpaperCategoryVersion(long wallpaperCategoryVersion) {
        this.wallpaperCategoryVersion = wallpaperCategoryVersion;
    }

    public void setAutoStartAppKillVersion(long autoStartAppKillVersion) {
        this.autoStartAppKillVersion = autoStartAppKillVersion;
    }

    public void setNotificationAdVersion(long notificationAdVersion) {
        this.notificationAdVersion = notificationAdVersion;
    }

    public long getWallpaperCategoryVersion() {
        return wallpaperCategoryVersion;
    }

    public long getAutoStartAppKillVersion() {
        return autoStartAppKillVersion;
    }

    public void setCrystalBallVersion(long crystalBallVersion) {
        this.crystalBallVersion = crystalBallVersion;
    }

    public long getNotificationAdVersion() {
        return notificationAdVersion;
    }

    public long getCrystalBallVersion() {
        return crystalBallVersion;
    }

    public void setConfigVersion(long configVersion) {
        this.configVersion = configVersion;
    }

    public long getConfigVersion() {
        return configVersion;
    }
}
