package com.pritevik.storylocker.network.utils;

import android.content.Context;

import com.pritevik.storylocker.network.service.MoreWallpaperDataGetService;

/** Parameters the requests send about what this client can show. */
public class ParamsUtils {
    /**
     * The wallpaper types the client shows: still images and its own dynamic wallpapers (video,
     * 3D), but not those of the outside dynamic-wallpaper engine, which is not part of this app.
     */
    public static String getWallpaperTypeSupportConfig(Context context) {
        return MoreWallpaperDataGetService.DEFUALT_IS_SUPPORT_DYNAMIC_VALUE;
    }
}
