package com.pritevik.storylocker.push;

import com.pritevik.storylocker.push.entity.PushInfo;

import java.util.ArrayList;
import java.util.List;

/** Wallpapers the server withdrew, by id. */
public class DeleteWallpaperPushInfo extends PushInfo {
    private List<Long> wallpaperIds = new ArrayList<Long>();

    public List<Long> getWallpaperIds() {
        return wallpaperIds;
    }
}
