package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;

/** Queries across the story locker's tables. */
public class GeneralDBManager extends BaseDBManager {
    private static GeneralDBManager sInstance;

    private GeneralDBManager(Context context) {
        super(context);
    }

    public static synchronized GeneralDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeneralDBManager(context);
        }
        return sInstance;
    }

    /** The day's recommended wallpaper: the first of the date that is downloaded and shown, or null. */
    public Wallpaper queryRecommendByDate(String date) {
        WallpaperList list = WallpaperDBManager.getInstance(mContext).queryShowWallpapersByDate(date);
        return list.isEmpty() ? null : list.get(0);
    }
}
