/*
 * Where the interstitial code reads and updates the wallpaper list and the current page position.
 */
package com.pritevik.navi.keyguard.interstitial;

import com.pritevik.storylocker.entity.WallpaperList;

public interface WallpaperSource {
    // 当前值
    int getPosition();

    // wallper 列表
    WallpaperList getWallpapers();

    // 更新 position
    void setPosition(int position);

    // 更新列表
    void updateWallpapers(WallpaperList wallpapers);
}
