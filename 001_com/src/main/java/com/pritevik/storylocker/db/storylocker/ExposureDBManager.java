package com.pritevik.storylocker.db.storylocker;

import android.content.Context;

import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The expected exposure of a wallpaper's time ranges, scaled by the share of the day the lock
 * screen is seen; kept by wallpaper id.
 */
public class ExposureDBManager extends BaseDBManager {
    private static ExposureDBManager sInstance;
    private final JsonTable<Wallpaper.ExposureInfo[]> mTable;

    private ExposureDBManager(Context context) {
        super(context);
        mTable = new JsonTable<Wallpaper.ExposureInfo[]>(mContext, "exposure", Wallpaper.ExposureInfo[].class);
    }

    public static synchronized ExposureDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExposureDBManager(context);
        }
        return sInstance;
    }

    /** Stores the wallpaper's ranges with each expect scaled by the ratio (rounded up). */
    public void updateExposure(Wallpaper wallpaper, double ratio) {
        List<Wallpaper.ExposureInfo> infos = wallpaper.getExposureInfos();
        if (infos == null) {
            return;
        }
        List<Wallpaper.ExposureInfo> scaled = new ArrayList<Wallpaper.ExposureInfo>();
        for (Wallpaper.ExposureInfo info : infos) {
            Wallpaper.ExposureInfo copy = new Wallpaper.ExposureInfo();
            copy.showTimeRange = info.showTimeRange;
            copy.maxShowTimes = info.maxShowTimes;
            copy.forceViewCount = info.forceViewCount;
            copy.expect = (int) Math.ceil(info.expect * ratio);
            scaled.add(copy);
        }
        mTable.put(String.valueOf(wallpaper.getWallpaperId()), scaled.toArray(new Wallpaper.ExposureInfo[0]));
    }

    public Wallpaper.ExposureInfo[] queryExposure(long wallpaperId) {
        return mTable.get(String.valueOf(wallpaperId));
    }

    /** Drops the ranges of wallpapers no longer stored. */
    public void deleteInvalidExposure() {
        List<String> keep = new ArrayList<String>();
        for (Wallpaper wallpaper : WallpaperDBManager.getInstance(mContext).queryAllPictures()) {
            keep.add(String.valueOf(wallpaper.getWallpaperId()));
        }
        List<String> stale = new ArrayList<String>();
        for (String key : mTable.keys()) {
            if (!keep.contains(key)) {
                stale.add(key);
            }
        }
        for (String key : stale) {
            mTable.remove(key);
        }
    }
}
