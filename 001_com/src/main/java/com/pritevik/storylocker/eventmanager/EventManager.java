package com.pritevik.storylocker.eventmanager;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

import java.util.Collections;

/**
 * What happens to wallpapers on the lock screen, counted: a wallpaper shown counts one exposure
 * (kept in the database), and clicks and swipes are recorded as statistics.
 */
public class EventManager {
    /** Statistics ids of the events. */
    public static final int EVENT_SHOWN = 1001;
    public static final int EVENT_NOT_SHOWN = 1002;
    public static final int EVENT_SCROLL_BEGIN = 1003;
    public static final int EVENT_SCROLL_END = 1004;

    private static EventManager sInstance;
    private final Context mContext;

    private EventManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EventManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventManager(context);
        }
        return sInstance;
    }

    /** The wallpaper was seen: one more exposure, stored in the background. */
    public void onWallpaperShown(Context context, final Wallpaper wallpaper) {
        if (wallpaper == null) {
            return;
        }
        wallpaper.onWallpaperShow();
        wallpaper.increaseExposureCount(1);
        HKAgent.onEventIMGShow(context, wallpaper);
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                WallpaperDBManager.getInstance(mContext)
                        .updateWallpaperExposureCount(new WallpaperList(Collections.singletonList(wallpaper)));
            }
        });
    }

    public void onWallpaperNotShown(Context context, Wallpaper wallpaper) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper, EVENT_NOT_SHOWN);
        }
    }

    public void onWallpaperScrollBegin(Wallpaper wallpaper) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(mContext, wallpaper, EVENT_SCROLL_BEGIN);
        }
    }

    public void onWallpaperScrollEnd(Context context, Wallpaper wallpaper) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper, EVENT_SCROLL_END);
        }
    }

    /** An action on the wallpaper (a click on its link, ...), by its event id. */
    public void onEventCount(Wallpaper wallpaper, int eventId) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(mContext, wallpaper, eventId);
        }
    }

    /** Removes the wallpapers no longer needed. */
    public void deleteNoNeedData() {
        WallpaperDBManager.getInstance(mContext).deleteNotNeedWallpaper();
    }
}
