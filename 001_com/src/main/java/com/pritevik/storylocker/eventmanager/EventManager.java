package com.pritevik.storylocker.eventmanager;

import com.pritevik.storylocker.entity.Wallpaper;

import android.content.Context;

public class EventManager {
    private static EventManager sInstance;

    public static synchronized EventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    public void onWallpaperScrollEnd(Context context, Wallpaper wallpaper) {
    }

    public void onWallpaperNotShown(Context context, Wallpaper wallpaper) {
    }

    public void onWallpaperScrollBegin(Wallpaper wallpaper) {
    }

    public Object onEventCount(Wallpaper wallpaper, int value) {
        return null;
    }

    public void deleteNoNeedData() {
    }

    public Object onWallpaperShown(Context context, Wallpaper wallpaper) {
        return null;
    }
}
