package com.pritevik.storylocker.config;

public class PVInfo {
    private String pVInfo;

    private long aDPvCount;
    private long wallpaperPvCount;

    public PVInfo(String string) {
    }

    public void setWallpaperPvCount(long time) {
        this.wallpaperPvCount = time;
    }

    public long getWallpaperPvCount() {
        return wallpaperPvCount;
    }

    public void setADPvCount(long time) {
        this.aDPvCount = time;
    }

    public long getWallpaperId() {
        return wallpaperId;
    }

    public long getADPvCount() {
        return aDPvCount;
    }

    public String getPVInfo() {
        return pVInfo;
    }

    private long wallpaperId;

    public PVInfo() {
    }

    public void setWallpaperId(long time) {
        this.wallpaperId = time;
    }
}
