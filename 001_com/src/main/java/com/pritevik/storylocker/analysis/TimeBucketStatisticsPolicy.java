package com.pritevik.storylocker.analysis;

import android.app.Activity;
import android.content.Context;

import com.pritevik.storylocker.entity.Wallpaper;

/**
 * How long things are on screen: a wallpaper from shown to not shown (or to the start of a
 * swipe), the keyguard, a detail page. Each span ends as one statistic of its seconds.
 */
public class TimeBucketStatisticsPolicy {
    /** Statistics ids of the spans. */
    public static final int WALLPAPER_SHOWN_TIME = 2001;
    public static final int DETAIL_SHOWN_TIME = 2002;
    public static final int KEYGUARD_NOTI_COUNT = 2003;
    public static final int ZOOKING_SHOWN = 2004;
    public static final int ZOOKING_HIDDEN = 2005;
    public static final int WALLPAPER_ACTION = 2006;
    public static final int ZOOKING_VIDEO_PLAY = 2007;
    public static final int ZOOKING_VIDEO_SOUND = 2008;
    private static final long INVALID = -1;

    private static long sWallpaperShownAt = INVALID;
    private static long sKeyguardShownAt = INVALID;
    private static long sDetailShownAt = INVALID;
    private static Context sAppContext;

    public static synchronized boolean isWallpaperShownStatisticsInvalidValue() {
        return sWallpaperShownAt == INVALID;
    }

    public static synchronized boolean isKeyguardShownStatisticsInvalidValue() {
        return sKeyguardShownAt == INVALID;
    }

    public static synchronized void resetWallPaperShownStatistics(Context context) {
        sWallpaperShownAt = INVALID;
    }

    public static synchronized void resetKeyguardShownStatistics() {
        sKeyguardShownAt = INVALID;
    }

    /** The wallpaper came on screen (on the keyguard or not); a span already open is kept. */
    public static synchronized void onWallpaperShown(Context context, boolean onKeyguard, Wallpaper wallpaper,
            boolean restart) {
        long now = System.currentTimeMillis();
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
        if (restart || sWallpaperShownAt == INVALID) {
            sWallpaperShownAt = now;
        }
        if (onKeyguard && sKeyguardShownAt == INVALID) {
            sKeyguardShownAt = now;
        }
    }

    /** The wallpaper left the screen: its span is recorded in seconds and closed. */
    public static void onWallpaperNotShown(Context context, Wallpaper wallpaper) {
        long seconds;
        synchronized (TimeBucketStatisticsPolicy.class) {
            if (sWallpaperShownAt == INVALID) {
                return;
            }
            seconds = (System.currentTimeMillis() - sWallpaperShownAt) / 1000;
            sWallpaperShownAt = INVALID;
            sKeyguardShownAt = INVALID;
        }
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper.getImgId(), wallpaper.getTypeId(), -1,
                    WALLPAPER_SHOWN_TIME, (int) seconds, wallpaper.getSource());
        }
    }

    /** A swipe away from the wallpaper ends its span; the next one starts when the swipe ends. */
    public static void onWallpaperScrollBegin(Wallpaper wallpaper) {
        long seconds;
        Context context;
        synchronized (TimeBucketStatisticsPolicy.class) {
            if (sWallpaperShownAt == INVALID) {
                return;
            }
            seconds = (System.currentTimeMillis() - sWallpaperShownAt) / 1000;
            sWallpaperShownAt = INVALID;
            context = sAppContext;
        }
        if (wallpaper != null && context != null) {
            HKAgent.onEventByHourToImage(context, wallpaper.getImgId(), wallpaper.getTypeId(), -1,
                    WALLPAPER_SHOWN_TIME, (int) seconds, wallpaper.getSource());
        }
    }

    public static void onWallpaperScrollEnd(Context context, Wallpaper wallpaper) {
        onWallpaperShown(context, false, wallpaper, true);
    }

    public static void statisticsWallpaperShown(Context context, int action, Wallpaper wallpaper, int position) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper.getImgId(), wallpaper.getTypeId(), position,
                    WALLPAPER_ACTION, action, wallpaper.getSource());
        }
    }

    public static void statisticsZookingWallShown(Context context, Wallpaper wallpaper, int action) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper.getImgId(), wallpaper.getTypeId(), -1, ZOOKING_SHOWN, action,
                    wallpaper.getSource());
        }
    }

    public static void statisticsZookingWallHidden(Context context, Wallpaper wallpaper, int action) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper.getImgId(), wallpaper.getTypeId(), -1, ZOOKING_HIDDEN, action,
                    wallpaper.getSource());
        }
    }

    /** action: 1 auto play, 2 paused by the user, 3 played by the user. */
    public static void statisticsZookingVideoPlayState(Context context, Wallpaper wallpaper, int action) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper.getImgId(), wallpaper.getTypeId(), -1, ZOOKING_VIDEO_PLAY,
                    action, wallpaper.getSource());
        }
    }

    public static void statisticsZookingVideoSoundState(Context context, Wallpaper wallpaper, boolean soundOn) {
        if (wallpaper != null) {
            HKAgent.onEventByHourToImage(context, wallpaper.getImgId(), wallpaper.getTypeId(), -1, ZOOKING_VIDEO_SOUND,
                    soundOn ? 1 : 0, wallpaper.getSource());
        }
    }

    public static void onKeyguardNotiCountChanged(Context context, int count, Wallpaper wallpaper) {
        HKAgent.onEventByTime(context, KEYGUARD_NOTI_COUNT, count);
    }

    public static synchronized void onDetailPageShown() {
        sDetailShownAt = System.currentTimeMillis();
    }

    /** A detail page closed: how long, how far it was read (height ratio) and where it came from. */
    public static void onDetailPageNotShown(Activity activity, int sourceType, String link, int itemId, String itemType,
            float heightRatio, boolean report) {
        long seconds;
        synchronized (TimeBucketStatisticsPolicy.class) {
            if (sDetailShownAt == INVALID) {
                return;
            }
            seconds = (System.currentTimeMillis() - sDetailShownAt) / 1000;
            sDetailShownAt = INVALID;
        }
        if (report) {
            HKAgent.onEventByTimeContainRemarks(activity.getApplicationContext(), DETAIL_SHOWN_TIME, (int) seconds,
                    sourceType + "|" + itemId + "|" + itemType + "|" + heightRatio + "|" + link);
        }
    }
}
