package com.pritevik.storylocker.provider.storylocker;

import android.content.Context;

import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.DateUtils;

import java.io.File;
import java.util.Arrays;

/**
 * The story locker's first data: the wallpapers the system ships (image files in
 * {@link #SYSTEM_WALLPAPER_DIR}), stored once as system wallpapers that are always downloaded.
 */
public class StorylockerDBInitManager {
    public static final String SYSTEM_WALLPAPER_DIR = "/system/etc/ScreenLock";
    private static StorylockerDBInitManager sInstance;

    public static synchronized StorylockerDBInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new StorylockerDBInitManager();
        }
        return sInstance;
    }

    public void initStorylockerData(Context context) {
        initFrom(context, new File(SYSTEM_WALLPAPER_DIR));
    }

    /** Stores the images of the folder as system wallpapers, unless stored already. */
    void initFrom(Context context, File dir) {
        WallpaperDBManager db = WallpaperDBManager.getInstance(context);
        if (!db.queryAllWallpapersFromFixedFolder().isEmpty()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        WallpaperList wallpapers = new WallpaperList();
        int sort = 0;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (!(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))) {
                continue;
            }
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.setImgId(db.generateImgIdForFixedWallpaper() - sort);
            wallpaper.setImgUrl(file.getName());
            wallpaper.setImgName(file.getName());
            wallpaper.setType(Wallpaper.TYPE_SYSTEM);
            wallpaper.setDownloadFinish(1);
            wallpaper.setSort(sort++);
            wallpaper.setDate(DateUtils.currentSimpleDate());
            wallpapers.add(wallpaper);
        }
        db.insertWallpaperList(wallpapers);
    }
}
