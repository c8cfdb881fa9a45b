package com.pritevik.storylocker.analysis.admonitor.json;

import com.pritevik.storylocker.entity.WallpaperList;

public class WallpaperAdMonitorJsonParser {
    public static void parsePvMonitorData(WallpaperList wallpaperList) {
    }
}
