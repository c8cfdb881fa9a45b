/*
 * Draws the wallpapers of one source at random, weighted by how many copies of each id sit in
 * weightedIds. unusedIds is the drawable pool for the round and is refilled from weightedIds once
 * it is spent. playedIds holds back the copies of the wallpaper last shown for one draw, so that
 * wallpaper is not picked twice in a row. Copy counts come from WallpaperLinkRegistry expect
 * counts, capped at 100.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RandomCarouselStrategy extends CarouselStrategy {
    final Map<Long, Wallpaper> wallpapers = new HashMap();

    /**
     * Holds one copy per unit of weight. addWallpaper puts in one copy, while refreshWallpaper and
     * refreshWeights rebuild it to min(100, expect count) copies.
     */
    final List<Long> weightedIds = new ArrayList();

    final List<Long> unusedIds = new ArrayList();

    final List<Long> playedIds = new ArrayList();

    public RandomCarouselStrategy() {
    }

    @Override
    void addWallpaper(Wallpaper wallpaper) {
        long wallpaperId = wallpaper.getWallpaperId();
        this.wallpapers.put(wallpaperId, wallpaper);
        this.weightedIds.add(wallpaperId);
        this.unusedIds.add(wallpaperId);
    }

    private int countUnusedId(long target) {
        int count = 0;
        for (Long id : this.unusedIds) {
            if (id.longValue() == target) {
                ++count;
            }
        }
        return count;
    }

    private Wallpaper getWallpaperByRandom(Wallpaper mixWallpaper) {
        // Callers check that unusedIds is non-empty first, because randomIndex returns -1 for an
        // empty list.
        long wallpaperId = this.unusedIds.remove(CarouselFactory.randomIndex(this.unusedIds.size()));
        return this.wallpapers.get(wallpaperId);
    }

    @Override
    Wallpaper getWallpaperByRule(Wallpaper mixWallpaper) {
        long mixId = mixWallpaper.getWallpaperId();
        // A lone wallpaper that is the one now shown gives null, since nothing else can be picked.
        if (this.wallpapers.size() == 1) {
            for (Wallpaper wallpaper : this.wallpapers.values()) {
                if (mixId != wallpaper.getWallpaperId()) continue;
                return null;
            }
        }
        // The order matters: first last round's held-back copies are returned, then the copies of
        // mixWallpaper are held back. Example: with unused [A, B] and mix A, unused becomes [B]
        // and B is drawn. On the next call with mix B, one A is put back and A is drawn.
        this.flushPlayed();
        this.moveToPlayed(mixWallpaper);
        if (this.unusedIds.isEmpty()) {
            // After a refill, the fresh copies of mixWallpaper must be held back again. If nothing
            // else is left, only that wallpaper remains and null is returned.
            this.refillUnusedIds();
            this.moveToPlayed(mixWallpaper);
            if (this.unusedIds.isEmpty()) {
                return null;
            }
        }
        return this.getWallpaperByRandom(mixWallpaper);
    }

    @Override
    boolean isEmpty() {
        boolean empty = this.wallpapers.isEmpty();
        if (empty) {
            DebugLogUtil.d("CarouselRandom", "---WallpaperType.PRAISE or WallpaperType.LOCAL-----isEmpty---");
        }
        return empty;
    }

    /**
     * Returns one copy of a known id to the drawable pool, so a wallpaper that could not be shown
     * gets another chance this round. Unknown ids are ignored.
     */
    @Override
    void markShowFailed(long wallpaperId) {
        DebugLogUtil.d("CarouselRandom", "---addUnusedWallpaperId---addUnusedWallpaperId---" + wallpaperId);
        Wallpaper wallpaper = this.wallpapers.get(wallpaperId);
        if (wallpaper == null)
            return;
        unusedIds.add(wallpaperId);
    }

    private void refillUnusedIds() {
        this.unusedIds.addAll(this.weightedIds);
    }

    private void moveToPlayed(Wallpaper wallpaper) {
        long wallpaperId = wallpaper.getWallpaperId();
        // Walks backwards so that removals do not shift indices not yet read. Every copy of the id
        // moves, not just one.
        for (int i = unusedIds.size() - 1; i >= 0; i--) {
            if (unusedIds.get(i) == wallpaperId)
                playedIds.add(unusedIds.remove(i));
        }

    }

    // Puts the ids held back last round into the unused pool again, at most 100 copies in total.
    private void flushPlayed() {
        // playedIds only holds copies of the one id moved by the last moveToPlayed, so its first
        // entry stands for all of them. Example: 3 held-back copies with 0 of that id still unused
        // gives min(3, 100) = 3 copies restored.
        if (!playedIds.isEmpty()) {
            long unusedId = playedIds.get(0);
            long left = 100 - countUnusedId(unusedId);
            for (int i = 0; i < Math.min(playedIds.size(), left); i++) {
                unusedIds.add(unusedId);
            }
        }
        playedIds.clear();
    }

    /**
     * Stores the new record and rebuilds its weighted copies from the registry's expect count.
     * unusedIds is left alone, so the new weight takes effect only after the next refill.
     */
    @Override
    void refreshWallpaper(Wallpaper currentWallpaper) {
        if (currentWallpaper != null) {
            long wallpaperId = currentWallpaper.getWallpaperId();
            wallpapers.put(wallpaperId, currentWallpaper);
            for (int i = weightedIds.size() - 1; i >= 0; i--) {
                if (wallpaperId == weightedIds.get(i))
                    weightedIds.remove(i);
            }
            int left = WallpaperLinkRegistry.getInstance().getExpectCount(currentWallpaper);
            for (int i = 0; i < Math.min(100, left); i++) {
                weightedIds.add(wallpaperId);
            }
        }
    }

    /**
     * Drops the id from the map and every copy of it from all three lists, so it cannot be drawn
     * again.
     */
    @Override
    void removeWallpaper(Wallpaper targetWallpaper) {
        DebugLogUtil.d("CarouselRandom", "---deleteWallpaper--- id = " + targetWallpaper.getWallpaperId());
        long targetId = targetWallpaper.getWallpaperId();
        this.wallpapers.remove(targetId);
        for (int i = weightedIds.size() - 1; i >= 0; i--) {
            if (targetId == weightedIds.get(i))
                weightedIds.remove(i);
        }
        for (int i = unusedIds.size() - 1; i >= 0; i--) {
            if (targetId == unusedIds.get(i))
                unusedIds.remove(i);
        }
        for (int i = playedIds.size() - 1; i >= 0; i--) {
            if (targetId == playedIds.get(i))
                playedIds.remove(i);
        }
    }

    private void removeUnused(Wallpaper wallpaper) {
        long targetId = wallpaper.getWallpaperId();
        for (int i = unusedIds.size() - 1; i >= 0; i--) {
            if (targetId == unusedIds.get(i))
                unusedIds.remove(i);
        }

    }

    /**
     * Does the same rebuild as refreshWallpaper but does not replace the stored record.
     */
    private void refreshWeights(Wallpaper wallpaper) {
        long targetId = wallpaper.getWallpaperId();
        for (int i = weightedIds.size() - 1; i >= 0; i--) {
            if (targetId == weightedIds.get(i))
                weightedIds.remove(i);
        }
        int left = WallpaperLinkRegistry.getInstance().getExpectCount(wallpaper);
        for (int i = 0; i < Math.min(100, left); i++) {
            weightedIds.add(targetId);
        }
    }

    @Override
    Wallpaper nextWallpaper(Wallpaper wallpaper) {
        // Unlike getWallpaperByRule, a single wallpaper is returned even when it is the one now
        // shown.
        if (wallpapers.size() == 1) {
            return wallpapers.values().iterator().next();
        } else {
            return getWallpaperByRule(wallpaper);
        }
    }

    @Override
    void updateWallpaper(Wallpaper wallpaper, boolean onlyDoRefreshUnused) {
        // With the flag set, the drawable copies are dropped before the weights are rebuilt, so
        // the wallpaper waits for the next refill.
        if (onlyDoRefreshUnused)
            removeUnused(wallpaper);
        refreshWeights(wallpaper);
    }
}
