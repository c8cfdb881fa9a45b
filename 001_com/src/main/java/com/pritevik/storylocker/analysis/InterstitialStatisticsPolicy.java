package com.pritevik.storylocker.analysis;

import android.content.Context;
import com.pritevik.storylocker.entity.AdWallpaper;

/** Statistics of the requests for interstitial ad wallpapers. */
public class InterstitialStatisticsPolicy {
    public static void statisticsInterstitialRealRequest(Context context, AdWallpaper wallpaper, int action) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper, action);
        }
    }
}
