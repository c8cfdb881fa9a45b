/*
 * Receives progress counts and a final success flag for a wallpaper download.
 */
package com.pritevik.navi.keyguard.reactive;

public interface WallpaperDownloadListener {
    void onDownloadProgress(int progress, int total);

    void onDownloadComplete(boolean success);
}
