/*
 * Gives ReactiveUserManager the wallpaper list and current index, and takes back list changes,
 * insertion positions and state values.
 */
package com.pritevik.navi.keyguard.reactive;

import com.pritevik.storylocker.entity.WallpaperList;

public interface WallpaperListController {
    WallpaperList getWallpaperList();

    void updateWallpapers(WallpaperList list);

    void insertWallpaper(WallpaperList list, int position);

    void setCurrentState(int state);

    int getCurrentIndex();

    void onCurrentShown();
}
