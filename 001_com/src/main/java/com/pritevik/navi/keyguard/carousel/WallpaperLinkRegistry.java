/*
 * Singleton that tracks NET wallpapers carrying a detail link and lowers the weight of those
 * already shown. linkedIds holds the links still waiting and handledIds the ones shown. While any
 * link waits, getExpectCount halves the expect count of handled wallpapers.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.Wallpaper.WallpaperType;

import java.util.HashSet;
import java.util.Set;

/**
 * 带详情跳转的壁纸注册器
 *
 */
public class WallpaperLinkRegistry {
    private static WallpaperLinkRegistry instance = new WallpaperLinkRegistry();

    Set<Long> linkedIds = new HashSet<Long>();
    Set<Long> handledIds = new HashSet<Long>();
    private boolean exhausted = false;


    private WallpaperLinkRegistry() {

    }

    public static WallpaperLinkRegistry getInstance() {
        return instance;
    }


    /**
     * 1 如果是继续跳转的壁纸,看是否已经处理过,如果处理过则不处理,如果没处理过，则算入统计中
     *
     * @param wallpaper 壁纸对象
     */
    void trackLinked(Wallpaper wallpaper) {
        long id = wallpaper.getWallpaperId();
        // Ids that are already handled are not tracked again, so each wallpaper is counted at most
        // once.
        if (wallpaper.getWallpaperType() == WallpaperType.NET && wallpaper.isHaveDetailLinked()) {
            if (handledIds.contains(id)) {
                return;
            }
            linkedIds.add(id);
        }
    }

    /**
     * 从继续跳转从筛掉
     */
    void untrack(Wallpaper wallpaper) {
        long id = wallpaper.getWallpaperId();
        linkedIds.remove(id);
    }

    /**
     * 壁纸不再带详情跳转时，取消跟踪
     *
     * @param wallpaper 壁纸对象
     */
    void refreshLink(Wallpaper wallpaper) {
        if (!wallpaper.isHaveDetailLinked()) {
            untrack(wallpaper);
        }
    }


    /**
     * Example: expect 5 gives 2, expect 1 gives max(1, 0) = 1, and 0 or a negative value is
     * returned unchanged. With no links waiting, the raw count is returned.
     */
    int getExpectCount(Wallpaper wallpaper) {
        int expectCount = wallpaper.getExpect();
        if (!linkedIds.isEmpty()) {
            if (handledIds.contains(wallpaper.getWallpaperId())) {
                if (expectCount > 0)
                    return Math.max(1, expectCount / 2);
            }
        }
        return expectCount;
    }

    void reset() {
        linkedIds.clear();
        handledIds.clear();
        exhausted = false;
    }


    /**
     * Once the last link is handled, exhausted stays true until reset. Later calls still move the
     * id into handledIds but no longer ask the carousel to update the wallpaper.
     */
    public void markHandled(Wallpaper targetShowWallpaper, CarouselStrategyComposite carouselStrategy) {
        long validId = targetShowWallpaper.getWallpaperId();
        linkedIds.remove(validId);
        handledIds.add(validId);
        if (exhausted) {
            return;
        }
        carouselStrategy.updateWallpaper(targetShowWallpaper, false);
        exhausted = isLinkedEmpty();
    }

    boolean isLinkedEmpty() {
        return linkedIds.isEmpty();
    }
}
