package com.pritevik.storylocker.labelrule;

import com.pritevik.storylocker.entity.AdWallpaper;
import com.pritevik.storylocker.entity.Wallpaper;

import org.json.JSONArray;
import org.json.JSONException;

/** The labels an ad wallpaper carries, which tell how it is shown and counted. */
public class LabelUtils {
    public static final String LABEL_EXPOSURE_AD = "LABEL_EXPOSURE_AD";
    public static final String LABEL_EXPOSURE_AD_INTERSTITIAL = "LABEL_EXPOSURE_AD_INTERSTITIAL";

    /** Whether a label of the wallpaper starts with the prefix. */
    static boolean hasLabel(Wallpaper wallpaper, String prefix) {
        if (!(wallpaper instanceof AdWallpaper)) {
            return false;
        }
        String labels = ((AdWallpaper) wallpaper).getWallpaperLabel();
        if (labels == null || labels.isEmpty()) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(labels);
            for (int i = 0; i < array.length(); i++) {
                if (array.optString(i).startsWith(prefix)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /** An ad shown between wallpapers. */
    public static boolean isWallpaperInterstitialAD(Wallpaper wallpaper) {
        return hasLabel(wallpaper, LABEL_EXPOSURE_AD_INTERSTITIAL);
    }

    public static boolean isWallpaperInterstitialAD(AdWallpaper wallpaper) {
        return isWallpaperInterstitialAD((Wallpaper) wallpaper);
    }

    /** Any ad that counts exposure. */
    public static boolean isWallpaperExposureAD(Wallpaper wallpaper) {
        return hasLabel(wallpaper, LABEL_EXPOSURE_AD);
    }
}
