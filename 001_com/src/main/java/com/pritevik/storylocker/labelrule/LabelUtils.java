package com.pritevik.storylocker.labelrule;

import com.pritevik.storylocker.entity.AdWallpaper;
import com.pritevik.storylocker.entity.Wallpaper;

public class LabelUtils {
    public static boolean isWallpaperInterstitialAD(AdWallpaper adWallpaper) {
        return false;
    }

    public static boolean isWallpaperInterstitialAD(Wallpaper wallpaper) {
        return false;
    }

    public static boolean isWallpaperExposureAD(Wallpaper wallpaper) {
        return false;
    }
}
