package com.pritevik.storylocker.network.service.utils;

import com.google.gson.Gson;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's wallpaper array: each element is a wallpaper object whose keys are the
 * wallpaper's field names ("wallpaperId", "imgUrl", "date", "caption": {...}, ...). An element
 * that is not an object, or has no id and no image URL, is skipped.
 */
public class ParseWallpaperListUtils {
    private static final Gson GSON = JsonTable.gson();

    public static void parseWallpaperListArray(JSONArray array, WallpaperList wallpapers) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Wallpaper wallpaper = GSON.fromJson(item.toString(), Wallpaper.class);
            if (wallpaper.getWallpaperId() == 0 && (wallpaper.getImgUrl() == null || wallpaper.getImgUrl().isEmpty())) {
                continue;
            }
            // The lock screen shows every wallpaper with a caption: one sent without gets an empty one.
            if (wallpaper.getCaption() == null) {
                wallpaper.setCaption(new Caption());
            }
            if (!item.has("originalExpect")) {
                wallpaper.setOriginalExpect(wallpaper.getExpect());
            }
            wallpapers.add(wallpaper);
        }
    }
}
