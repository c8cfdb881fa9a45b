package com.pritevik.storylocker.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many wallpapers and ads were shown since an ad wallpaper was last shown, kept as a JSON text
 * ({"w": wallpaper id, "a": ad shows, "p": wallpaper shows}).
 */
public class PVInfo {
    private long wallpaperId;
    private long aDPvCount;
    private long wallpaperPvCount;

    public PVInfo() {
    }

    /** Reads the text {@link #getPVInfo()} made. */
    public PVInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        wallpaperId = object.optLong("w");
        aDPvCount = object.optLong("a");
        wallpaperPvCount = object.optLong("p");
    }

    public String getPVInfo() {
        try {
            return new JSONObject().put("w", wallpaperId).put("a", aDPvCount).put("p", wallpaperPvCount).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public long getWallpaperId() {
        return wallpaperId;
    }

    public void setWallpaperId(long wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    public long getADPvCount() {
        return aDPvCount;
    }

    public void setADPvCount(long count) {
        this.aDPvCount = count;
    }

    public long getWallpaperPvCount() {
        return wallpaperPvCount;
    }

    public void setWallpaperPvCount(long count) {
        this.wallpaperPvCount = count;
    }
}
