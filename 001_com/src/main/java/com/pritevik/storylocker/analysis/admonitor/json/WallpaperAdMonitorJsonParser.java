package com.pritevik.storylocker.analysis.admonitor.json;

import com.pritevik.storylocker.analysis.admonitor.AdMonitorInfo;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;

/** Gives each business wallpaper of a list the seen monitors the server sent with it. */
public class WallpaperAdMonitorJsonParser {
    public static void parsePvMonitorData(WallpaperList wallpapers) {
        for (Wallpaper wallpaper : wallpapers) {
            if (wallpaper.isBussinessWallpaper() && wallpaper.getAdMonitorInfo() == null) {
                wallpaper.setAdMonitorInfo(new AdMonitorInfo(AdMonitorInfo.AdType.INTERSTITIALAD_WALLPAPER,
                        wallpaper.getWallpaperId(), wallpaper.getAdExpiration(), null,
                        AdMonitorJsonParser.parsePvMonitorFromJson(wallpaper.getPvMonitors())));
            }
        }
    }
}
