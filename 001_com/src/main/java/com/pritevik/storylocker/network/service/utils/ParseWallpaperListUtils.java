package com.pritevik.storylocker.network.service.utils;

import com.pritevik.storylocker.entity.WallpaperList;
import org.json.JSONArray;

public class ParseWallpaperListUtils {

    public static void parseWallpaperListArray(JSONArray jSONArray, WallpaperList wallpaperList) {
    }
}
