/*
 * Keeps a map of wallpapers but answers only with the stored entry whose id matches the current
 * wallpaper. The current wallpaper is set from outside through setCurrentWallpaper, and the
 * wallpaper passed in is ignored. Failure marks and weight updates have no effect here.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.HashMap;
import java.util.Map;

class ScreenOffCarouselStrategy extends CarouselStrategy {
    Wallpaper currentWallpaper = null;

    final Map<Long, Wallpaper> wallpapers = new HashMap();

    @Override
    void addWallpaper(Wallpaper wallpaper) {
        if (wallpaper == null) {
            return;
        }
        long id = wallpaper.getWallpaperId();
        this.wallpapers.put(id, wallpaper);
    }

    public Wallpaper getCurrentWallpaper() {
        return currentWallpaper;
    }

    /**
     * Returns the map's record rather than the field itself, and that record may be a newer copy
     * from refreshWallpaper. Returns null when nothing is current or its id is not stored.
     */
    private Wallpaper findCurrentEntry() {
        Wallpaper current = this.currentWallpaper;
        if (current != null) {
            long id = current.getWallpaperId();
            for (Map.Entry<Long, Wallpaper> entry : this.wallpapers.entrySet()) {
                Wallpaper value = entry.getValue();
                if (value.getWallpaperId() != id)
                    continue;
                return value;
            }
        }
        return null;
    }

    @Override
    Wallpaper getWallpaperByRule(Wallpaper mixWallpaper) {
        Wallpaper wallpaper = this.findCurrentEntry();
        if (wallpaper == null) {
            DebugLogUtil.d("CarouselScreenOffWallpaperManager", "---getWallpaperByRule---ScreenOffFromDetailWallpaper == null");
            wallpaper = null;
        }
        return wallpaper;
    }

    @Override
    void refreshWallpaper(Wallpaper wallpaper) {
        long id = wallpaper.getWallpaperId();
        wallpapers.put(id, wallpaper);
    }

    public void setCurrentWallpaper(Wallpaper wallpaper) {
        currentWallpaper = wallpaper;
    }

    @Override
    boolean isEmpty() {
        return wallpapers.isEmpty();
    }

    /**
     * currentWallpaper stays set, so later lookups return null until a matching id is added again.
     */
    @Override
    void removeWallpaper(Wallpaper wallpaper) {
        wallpapers.remove(wallpaper.getWallpaperId());
    }

    /**
     * Clears both the selection and the map. Wallpapers must be added and the current one set
     * again before asking for the next wallpaper.
     */
    void reset() {
        currentWallpaper = null;
        wallpapers.clear();
    }

    @Override
    Wallpaper nextWallpaper(Wallpaper mixWallpaper) {
        return getWallpaperByRule(mixWallpaper);
    }

    @Override
    void markShowFailed(long wallpaperId) {
        //do nothing
    }

    @Override
    void updateWallpaper(Wallpaper wallpaper, boolean onlyDoRefreshUnused) {
        //do nothing
    }
}
