/*
 * Picks the next wallpaper in two steps. It first draws a source type from a weighted pool of type
 * copies, then asks that type's own strategy, built by CarouselFactory, for a wallpaper. allTypes
 * is the full weighted pool, availableTypes is what is left to draw this round, and usedTypes
 * holds the copies of a type that just failed, kept back for one pick. Wallpapers with no expect
 * weight are never added, and a type leaves all pools once its strategy runs empty.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.Wallpaper.WallpaperType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TypeCarouselStrategy extends CarouselStrategy {
    /**
     * Holds one sub-strategy per source type, created when the first wallpaper of that type
     * arrives.
     */
    private Map<WallpaperType, CarouselStrategy> strategies = new HashMap();

    /**
     * Each type appears min(100, weight) times, with the weight read from CarouselFactory when the
     * type is first added.
     */
    private List<WallpaperType> allTypes = new ArrayList();

    private List<WallpaperType> availableTypes = new ArrayList();

    private List<WallpaperType> usedTypes = new ArrayList();

    /**
     * Every wallpaper accepted here, keyed by id, across all types.
     */
    private Map<Long, Wallpaper> wallpapers = new HashMap();

    @Override
    void addWallpaper(Wallpaper wallpaper) {
        DebugLogUtil.d("CarouselType", "---addWallpaper---wallpaper.Id---"
                + wallpaper.getWallpaperId());
        // An expect count of 0 or less keeps the wallpaper out entirely.
        if (hasWeight(wallpaper)) {
            wallpapers.put(wallpaper.getWallpaperId(), wallpaper);
            WallpaperType wallpaperType = wallpaper.getWallpaperType();
            addType(wallpaperType);
            strategies
                    .get(wallpaperType)
                    .addWallpaper(wallpaper);
        }
    }

    /**
     * Only the first call for a type adds pool copies; later calls find the strategy and do
     * nothing. Example with the default weights: LOCAL, PRAISE and NET give a pool of 1 + 1 + 8 =
     * 10 entries.
     */
    private void addType(WallpaperType wallpaperType) {

        CarouselStrategy strategy = strategies
                .get(wallpaperType);
        if (strategy == null) {
            strategy = CarouselFactory
                    .createStrategy(wallpaperType);

            if (null == strategy) {
                return;
            }
            strategies.put(wallpaperType, strategy);
            int maxCount = Math.min(100,
                    CarouselFactory.getWeight(wallpaperType));
            for (int i = 0; i < maxCount; i++) {
                allTypes.add(wallpaperType);
                availableTypes.add(wallpaperType);
            }
        }
    }

    /**
     * Because the sub-strategies are dropped, the next additions read the factory weights afresh.
     */
    void resetStates() {
        DebugLogUtil
                .d("CarouselType", "----resetStates---");
        strategies.clear();
        allTypes.clear();
        availableTypes.clear();
        usedTypes.clear();
        wallpapers.clear();
    }

    @Override
    boolean isEmpty() {
        return strategies.isEmpty();

    }

    @Override
    Wallpaper getWallpaperByRule(Wallpaper mixWallpaper) {
        // Takes shortcuts before any type draw. No wallpapers gives null. A single wallpaper is
        // returned even if it is the one shown. A single type hands the choice to its strategy's
        // nextWallpaper.
        if (this.wallpapers.size() == 0) {
            DebugLogUtil.d("CarouselType", "---getWallpaperByRule---have none wallpaper---");
            return null;
        }
        if (this.wallpapers.size() == 1) {
            Iterator<Wallpaper> iterator = this.wallpapers.values().iterator();
            if (iterator.hasNext()) {
                Wallpaper onlyWallpaper = iterator.next();
                DebugLogUtil.d("CarouselType", "---getWallpaperByRule---only one wallpaper---"
                        + onlyWallpaper.getWallpaperId());
                return onlyWallpaper;
            }
        }
        if (this.strategies.size() == 1) {
            DebugLogUtil.d("CarouselType", "---getWallpaperByRule---only one type---getWallpaperWithoutOther---");
            Iterator<CarouselStrategy> iterator = this.strategies.values().iterator();
            if (iterator.hasNext()) {
                return iterator.next().nextWallpaper(mixWallpaper);
            }
        }
        return selectWallpaper(mixWallpaper);
    }

    private Wallpaper selectWallpaper(Wallpaper mixWallpaper) {
        Wallpaper wallpaper;
        Wallpaper picked = pickWallpaperFromTypes(mixWallpaper);
        if (picked != null) {
            wallpaper = picked;
        } else {
            return null;
        }
        return wallpaper;
    }

    /**
     * Held-back types go back first, and an empty pool is refilled. If both tries in
     * getWallpaperFromRandomType fail, allTypes is appended to what remains and the held-back
     * copies are restored before one more attempt.
     */
    private Wallpaper pickWallpaperFromTypes(Wallpaper ignore) {
        Wallpaper picked = null;
        flushUsedTypes();
        if (availableTypes.isEmpty()) {
            refillAvailableTypes();
        }
        picked = getWallpaperFromRandomType(ignore);
        if (picked == null) {
            refillAvailableTypes();
            flushUsedTypes();
            picked = getWallpaperFromRandomType(ignore);
        }
        return picked;
    }

    /**
     * Makes at most two draws. On success, one copy of the chosen type leaves availableTypes,
     * since List.remove(Object) drops the first match. On failure, every copy of that type moves
     * to usedTypes, so the second draw lands on another type. Example: with a pool of [LOCAL,
     * PRAISE, NET x8], NET is drawn but its strategy returns null. Its 8 copies are held back, and
     * the second draw picks LOCAL or PRAISE.
     */
    private Wallpaper getWallpaperFromRandomType(Wallpaper mixWallpaper) {
        // An empty pool (every type weighted 0 or less) yields nothing.
        if (availableTypes.isEmpty()) {
            return null;
        }
        WallpaperType wallpaperType = pickAvailableType();
        Wallpaper wallpaper = getFromType(mixWallpaper, wallpaperType);
        if (wallpaper != null) {
            availableTypes.remove(wallpaperType);
            return wallpaper;
        }
        moveToUsedTypes(wallpaperType);
        if (availableTypes.isEmpty()) {
            return null;
        }

        wallpaperType = pickAvailableType();
        wallpaper = getFromType(mixWallpaper, wallpaperType);
        if (wallpaper != null) {
            availableTypes.remove(wallpaperType);
            return wallpaper;
        } else {
            return null;
        }
    }

    /**
     * Callers check that availableTypes is non-empty, since randomIndex gives -1 for an empty
     * list.
     */
    private WallpaperType pickAvailableType() {
        int typeIndex = CarouselFactory.randomIndex(availableTypes.size());
        return availableTypes.get(typeIndex);
    }

    private boolean hasWeight(Wallpaper wallpaper) {
        return getExpectCount(wallpaper) > 0;
    }

    /**
     * Uses the registry's count, which can be halved for wallpapers already handled while linked
     * ones remain.
     */
    private int getExpectCount(Wallpaper mixWallpaper) {
        WallpaperLinkRegistry linkRegistry = WallpaperLinkRegistry.getInstance();
        return linkRegistry.getExpectCount(mixWallpaper);
    }

    private void refillAvailableTypes() {
        availableTypes.addAll(allTypes);
    }

    private void moveToUsedTypes(WallpaperType type) {
        for (int i = availableTypes.size() - 1; i >= 0; i--) {
            if (availableTypes.get(i) == type) {
                usedTypes.add(availableTypes.remove(i));
            }
        }
    }

    // Puts the types held back last round into the available pool again, at most 100 copies in total.
    private void flushUsedTypes() {
        // usedTypes only holds copies of the one type moved by the last moveToUsedTypes, so its
        // first entry stands for all of them. Example: 8 held-back NET copies give min(8, 100 - 8)
        // = 8 copies appended.
        if (!usedTypes.isEmpty()) {
            WallpaperType catchType = usedTypes.get(0);
            int usedCount = 100 - countUsedType(catchType);
            int toBeAppend = Math.min(usedTypes.size(), usedCount);
            for (int i = 0; i < toBeAppend; i++) {
                availableTypes.add(catchType);
            }
        }
        usedTypes.clear();
    }

    private int countUsedType(WallpaperType catchType) {
        int rest = 0;
        for (WallpaperType type : usedTypes) {
            if (type == catchType) {
                rest++;
            }
        }
        return rest;
    }

    /**
     * A type with no strategy gives null, which getWallpaperFromRandomType treats like a failed
     * draw.
     */
    private Wallpaper getFromType(Wallpaper mixWallpaper, WallpaperType type) {
        CarouselStrategy strategy = strategies.get(type);
        if (strategy == null) {
            return null;
        }
        return strategy.getWallpaperByRule(mixWallpaper);
    }

    @Override
    void removeWallpaper(Wallpaper mixWallpaper) {
        Wallpaper removed;
        if ((removed = wallpapers.remove(mixWallpaper.getWallpaperId())) == null) {
            return;
        }
        deleteWallpaperOfType(removed);
    }

    /**
     * Once a type's strategy is missing or holds nothing, the type and every copy of it leave all
     * three pools, so no later draw lands on an empty type.
     */
    private void deleteWallpaperOfType(Wallpaper wallpaper) {
        WallpaperType wallpaperType = wallpaper.getWallpaperType();
        DebugLogUtil.d("CarouselType",
                "---deleteWallpaper---id==" + wallpaper.getWallpaperId());
        CarouselStrategy strategy = strategies.get(wallpaperType);
        if (strategy != null) {
            strategy.removeWallpaper(wallpaper);
        }
        if (strategy == null || strategy.isEmpty()) {
            DebugLogUtil
                    .d("CarouselType", "---deleteWallpaper---type==" + wallpaperType);
            strategies
                    .remove(wallpaperType);
            for (int i = allTypes.size() - 1; i >= 0; i--) {
                if (wallpaperType == allTypes.get(i)) {
                    allTypes.remove(i);
                }
            }
            for (int i = availableTypes.size() - 1; i >= 0; i--) {
                if (wallpaperType == availableTypes.get(i)) {
                    availableTypes.remove(i);
                }
            }
            for (int i = usedTypes.size() - 1; i >= 0; i--) {
                if (wallpaperType == usedTypes.get(i)) {
                    usedTypes.remove(i);
                }
            }
        }
    }

    /**
     * True when the business flag or getType differs. Such a change is handled as a removal plus a
     * fresh add.
     */
    private boolean isDifferentKind(Wallpaper preWallpaper, Wallpaper wallpaper) {
        return (preWallpaper.isBussinessWallpaper() && !wallpaper.isBussinessWallpaper())
                || (!preWallpaper.isBussinessWallpaper() && wallpaper.isBussinessWallpaper())
                || preWallpaper.getType() != wallpaper.getType();
    }

    /**
     * An unknown id is added. A changed kind is removed under the old record and then added again.
     * A record whose weight dropped to 0 or less is removed. Otherwise the stored record is
     * replaced and the type's strategy refreshes it.
     */
    @Override
    void refreshWallpaper(Wallpaper wallpaper) {
        long id = wallpaper.getWallpaperId();
        DebugLogUtil
                .d("CarouselType", "---updateWallpaper---wallpaper.Id---" + id);

        Wallpaper preWallpaper = wallpapers.get(id);
        if (preWallpaper == null) {
            addWallpaper(wallpaper);
        } else {
            if (isDifferentKind(preWallpaper, wallpaper)) {
                removeWallpaper(preWallpaper);
                addWallpaper(wallpaper);
            } else if (!hasWeight(wallpaper)) {
                removeWallpaper(preWallpaper);
            } else {
                wallpapers.put(id, wallpaper);
                WallpaperType wallpaperType = wallpaper.getWallpaperType();
                CarouselStrategy strategy = strategies
                        .get(wallpaperType);
                if (strategy != null) {
                    strategy.refreshWallpaper(wallpaper);
                }
            }

        }
    }

    @Override
    void onWallpaperSelected(Wallpaper wallpaper) {
        if (wallpapers.size() == 0) {
            return;
        }
        if (strategies.get(wallpaper.getWallpaperType()) != null)
            strategies.get(wallpaper.getWallpaperType()).onWallpaperSelected(wallpaper);
    }

    @Override
    Wallpaper nextWallpaper(Wallpaper mixWallpaper) {
        return getWallpaperByRule(mixWallpaper);
    }

    /**
     * Ignores ids it does not hold and ids that have lost their weight. Otherwise the type's
     * strategy decides how to retry the wallpaper.
     */
    @Override
    void markShowFailed(long wallpaperId) {
        DebugLogUtil.d("CarouselType", "---addUnusedWallpaperId---addUnusedWallpaperId---" + wallpaperId);
        Wallpaper wallpaper = wallpapers.get(wallpaperId);
        if (wallpaper == null)
            return;
        if (!hasWeight(wallpaper))
            return;
        WallpaperType wallpaperType = wallpaper.getWallpaperType();
        CarouselStrategy strategy = strategies.get(wallpaperType);
        if (strategy != null)
            strategy.markShowFailed(wallpaperId);
    }

    @Override
    void updateWallpaper(Wallpaper wallpaper, boolean onlyDoRefreshUnused) {
        WallpaperType wallpaperType = wallpaper.getWallpaperType();
        CarouselStrategy strategy = strategies.get(wallpaperType);
        if (strategy != null) {
            strategy.updateWallpaper(wallpaper, onlyDoRefreshUnused);
        }
    }

}
