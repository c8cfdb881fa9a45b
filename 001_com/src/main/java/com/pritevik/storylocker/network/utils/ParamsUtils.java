package com.pritevik.storylocker.network.utils;

import android.content.Context;

public class ParamsUtils {
    public static String getWallpaperTypeSupportConfig(Context context) {
        return null;
    }
}
