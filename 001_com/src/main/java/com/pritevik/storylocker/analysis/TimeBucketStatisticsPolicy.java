package com.pritevik.storylocker.analysis;

import android.content.Context;
import com.pritevik.storylocker.entity.Wallpaper;

public class TimeBucketStatisticsPolicy {
    public static Object onDetailPageNotShown(Context context, int value, String string, int value2, String string2, float arg, boolean flag) {
        return null;
    }

    public static void onWallpaperShown(Context context, boolean flag, Wallpaper wallpaper, boolean flag2) {
    }

    public static void statisticsWallpaperShown(Context context, int value, Wallpaper wallpaper, int value2) {
    }

    public static void statisticsZookingWallHidden(Context context, Wallpaper wallpaper, int value) {
    }

    public static void onKeyguardNotiCountChanged(Context context, int value, Wallpaper wallpaper) {
    }

    public static void statisticsZookingWallShown(Context context, Wallpaper wallpaper, int value) {
    }

    public static boolean isWallpaperShownStatisticsInvalidValue() {
        return false;
    }

    public static boolean isKeyguardShownStatisticsInvalidValue() {
        return false;
    }

    public static void onWallpaperScrollEnd(Context context, Wallpaper wallpaper) {
    }

    public static void onWallpaperNotShown(Context context, Wallpaper wallpaper) {
    }

    public static void resetWallPaperShownStatistics(Context context) {
    }

    public static void onWallpaperScrollBegin(Wallpaper wallpaper) {
    }

    public static void resetKeyguardShownStatistics() {
    }

    public static void onDetailPageShown() {
    }
}
