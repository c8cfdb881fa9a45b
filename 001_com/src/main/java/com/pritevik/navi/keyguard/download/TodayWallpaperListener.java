package com.pritevik.navi.keyguard.download;

/** Hears how the request for today's wallpapers goes. */
public interface TodayWallpaperListener {
    void onProgress(int current, int max);

    void onResultWithCounts(boolean prepares, int progress, int total);

    void onResult(boolean success);

    void onFinished();
}
