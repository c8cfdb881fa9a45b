package com.pritevik.storylocker.analysis;

import android.content.Context;
import com.pritevik.storylocker.entity.AdWallpaper;

public class InterstitialStatisticsPolicy {
    public static void statisticsInterstitialRealRequest(Context context, AdWallpaper adWallpaper, int value) {
    }
}
