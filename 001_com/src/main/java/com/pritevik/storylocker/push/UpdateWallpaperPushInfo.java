package com.pritevik.storylocker.push;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.push.entity.PushInfo;

import java.util.ArrayList;
import java.util.List;

/** Changed wallpapers: each carries its id and its new expected exposure, status and sort. */
public class UpdateWallpaperPushInfo extends PushInfo {
    private List<Wallpaper> wallpapers = new ArrayList<Wallpaper>();

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }
}
