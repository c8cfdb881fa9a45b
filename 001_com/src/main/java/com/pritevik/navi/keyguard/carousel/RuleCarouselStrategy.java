/*
 * Chooses wallpapers by how many forced views each has left. getWallpapersToShow puts each
 * wallpaper into a list once per remaining view, and one entry is picked at random, so larger
 * quotas are likelier. A locked wallpaper always counts 1 and the current one 0. When no quota is
 * left, the locked wallpaper is the fallback, unless a day-based exposure rule fires by chance and
 * picks the least-exposed showable wallpaper instead. View counts are reconciled through a static
 * map that keeps the highest count seen for each id.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.config.KeyguardWallpaperExposureRuleInfo;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class RuleCarouselStrategy extends CarouselStrategy {
    /**
     * Rebuilt and sorted only by refreshRuleLists; the local list in getWallpaperByRule shadows
     * it.
     */
    private List<Wallpaper> showList = new ArrayList<Wallpaper>();
    private List<KeyguardWallpaperExposureRuleInfo> exposureRules = new ArrayList<KeyguardWallpaperExposureRuleInfo>();

    /**
     * Subtracted from DateUtils.getCurrentDays() in getElapsedDays, so both must use the same day
     * unit.
     */
    private long startDay; // 起始时间，以天数表示
    /**
     * Static, so it is shared by every instance and any reset clears it for all of them.
     */
    private static Map<Long, Integer> viewCounts = new HashMap<>();
    private final Map<Long, Wallpaper> wallpapers = new HashMap<Long, Wallpaper>();

    /**
     * Rules and startDay survive a reset; only wallpapers and recorded view counts are dropped.
     */
    void reset() {
        wallpapers.clear();
        viewCounts.clear();
    }

    /**
     * Showable means the random-show flag is 1, fewer than 3 exposures and not locked.
     */
    private List<Wallpaper> getShowableWallpapers() {
        List<Wallpaper> retList = new ArrayList<Wallpaper>();
        for (Map.Entry<Long, Wallpaper> ent : wallpapers.entrySet()) {
            Wallpaper wallpaper = ent.getValue();
            if (wallpaper.getWallpaperUnlockedRandomIsShow() == 1
                    && wallpaper.getExposureCount() < 3
                    && !wallpaper.isLocked()) {
                retList.add(wallpaper);
            }
        }
        return retList;
    }

    /**
     * First locked entry in HashMap iteration order, unspecified if several are locked.
     */
    private Wallpaper getLockedWallpaper() {
        for (Map.Entry<Long, Wallpaper> ent : wallpapers.entrySet()) {
            Wallpaper wallpaper = ent.getValue();
            if (wallpaper.isLocked()) {
                return wallpaper;
            }
        }
        return null;
    }

    /**
     * nextFloat is uniform in [0,1), so a sensitometry of 0.3 passes about 30% of the time and any
     * value of 1 or more always passes.
     */
    private boolean matchesSensitometry(int index) {
        float sensitometry = exposureRules.get(index).getSensitometry();
        float randomSensitometry = nextRandomFloat();
        if (randomSensitometry <= sensitometry)
            return true;
        else
            return false;
    }

    private boolean isExposureDayReached(int index) {
        long elapsedDays = getElapsedDays();
        long exposureDay = Long.valueOf(exposureRules.get(index).getExposureDay());
        if (elapsedDays >= exposureDay)
            return true;
        else
            return false;
    }

    private float nextRandomFloat() {
        return new Random().nextFloat();
    }

    /**
     * Expects rules sorted by day descending, as refreshRuleLists does first, so only the largest
     * reached day decides. Example: days 7 and 3, 5 days elapsed: day 7 is skipped and day 3's
     * sensitometry is rolled. If no rule is reached, false.
     */
    private boolean shouldUseRule() {
        for (int i = 0; i < exposureRules.size(); i++) {
            if (isExposureDayReached(i)) {
                if (!matchesSensitometry(i)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshRuleLists() {
        showList = getShowableWallpapers();
        // Sorts in place, and setRules stores the caller's list by reference, so the caller's list
        // is reordered too.
        exposureRules = sortRulesByExposureDay(exposureRules);
        sortWallpapersByExposure(showList);
    }

    private Wallpaper getTopShowWallpaper() {
        // Precondition: showList is non-empty; getWallpaperByRule checks its size before calling
        // this.
        return showList.get(0);
    }

    @Override
    Wallpaper getWallpaperByRule(Wallpaper cw) {

        Wallpaper retWallpaper = null;
        Wallpaper lockedWallpaper = getLockedWallpaper();

        // With no current wallpaper, a locked one wins outright without checking any quota.
        if (cw == null && lockedWallpaper != null) {
            DebugLogUtil.d("CarouselLocked", "---getWallpaperByRule---return lockedWallpaper");
            return lockedWallpaper;
        }

        // Long.MIN_VALUE as the id makes getRemainingCount treat no wallpaper as the current one.
        long currentId = cw == null ? Long.MIN_VALUE : cw.getWallpaperId();
        List<Wallpaper> showList = getWallpapersToShow(currentId);
        if (showList.isEmpty()) {
            if (lockedWallpaper == null) {
                DebugLogUtil.d("CarouselLocked", "---getWallpaperByRule---showList.isEmpty, return null");
                return retWallpaper;
            }
            // Reached only with a locked wallpaper and no quota left; rules can then override the
            // locked fallback.
            refreshRuleLists();
            if (this.showList != null && this.showList.size() != 0 && exposureRules != null
                    && exposureRules.size() != 0) {
                boolean shouldUseRule = shouldUseRule();
                if (shouldUseRule) {
                    return getTopShowWallpaper();
                } else {
                    return lockedWallpaper;
                }
            }
            return lockedWallpaper;
        }

        // Weighted pick. Example: quotas A 3 and B 1 give a 4-entry list, so A is chosen 3 times
        // in 4.
        int index = CarouselFactory.randomIndex(showList.size());
        Wallpaper wallpaper = showList.get(index);
        DebugLogUtil.d("CarouselLocked", "---getWallpaperByRule---wallpaper.Id---" + wallpaper.getWallpaperId());
        return wallpaper;
    }

    /**
     * 按曝光天数降序排列
     */
    private List<KeyguardWallpaperExposureRuleInfo> sortRulesByExposureDay(List<KeyguardWallpaperExposureRuleInfo> rules) {
        Collections.sort(rules, new Comparator<KeyguardWallpaperExposureRuleInfo>() {
            @Override
            public int compare(KeyguardWallpaperExposureRuleInfo carouselRuleResult,
                               KeyguardWallpaperExposureRuleInfo carouselRuleResult2) {
                if (Long.valueOf(carouselRuleResult.getExposureDay()) > Long.valueOf(carouselRuleResult2.getExposureDay()))
                    return -1;
                else if (Long.valueOf(carouselRuleResult.getExposureDay()) < Long.valueOf(carouselRuleResult2.getExposureDay()))
                    return 1;
                else
                    return 0;
            }
        });
        return rules;
    }

    /**
     * 按曝光次数升序排列，如果曝光次数相同且Sort值均不为0，再按Sort值升序排列
     */
    private void sortWallpapersByExposure(List<Wallpaper> data) {
        Collections.sort(data, new Comparator<Wallpaper>() {
            @Override
            public int compare(Wallpaper lhs, Wallpaper rhs) {
                if (lhs.getExposureCount() > rhs.getExposureCount()) {
                    return 1;
                } else if (lhs.getExposureCount() < rhs.getExposureCount()) {
                    return -1;
                } else {
                    if (lhs.getSort() == 0 || rhs.getSort() == 0) {
                        return 0;
                    }
                    if (lhs.getSort() > rhs.getSort()) {
                        return 1;
                    } else if (lhs.getSort() < rhs.getSort()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    @Override
    void refreshWallpaper(Wallpaper wallpaper) {
        wallpapers.put(wallpaper.getWallpaperId(), wallpaper);
    }

    /**
     * Takes the larger of the wallpaper's count and the recorded one and writes it to both, so the
     * count never goes down here. Example: wallpaper 2, record 4 gives 4.
     */
    private int syncViewCount(Wallpaper wallpaper) {
        long id = wallpaper.getWallpaperId();
        int currentViewCount = wallpaper.getCurrentViewCount();
        if (viewCounts.containsKey(id)) {
            int record = viewCounts.get(id);
            currentViewCount = Math.max(currentViewCount, record);
        }
        wallpaper.setCurrentViewCount(currentViewCount);
        viewCounts.put(id, currentViewCount);
        return currentViewCount;
    }

    @Override
    void addWallpaper(Wallpaper wallpaper) {
        if (wallpaper == null)
            return;

        long id = wallpaper.getWallpaperId();
        wallpapers.put(id, wallpaper);
    }

    @Override
    void removeWallpaper(Wallpaper wallpaper) {
        wallpapers.remove(wallpaper.getWallpaperId());
    }

    @Override
    void markShowFailed(long unusedWallpaperId) {
    }

    @Override
    boolean isEmpty() {
        return wallpapers.isEmpty();
    }

    @Override
    void updateWallpaper(Wallpaper wallpaper, boolean isPictureRefresh) {
        wallpapers.put(wallpaper.getWallpaperId(), wallpaper);
    }

    /**
     * Rules are kept by reference and now is the day count the elapsed days are measured from.
     */
    public void setRules(List<KeyguardWallpaperExposureRuleInfo> rules, long now) {
        exposureRules = rules;
        startDay = now;
    }

    /**
     * 得到起始时间到现在时间相隔的天数
     */
    private long getElapsedDays() {
        long currentDays = DateUtils.getCurrentDays();
        return currentDays - startDay;
    }


    /**
     * The current-id check comes first, so a locked current wallpaper gets 0. A locked one
     * otherwise gets 1 even with its quota used up, and only unlocked wallpapers have their view
     * count synced. Example: force 5, viewed 3 gives 2.
     */
    private int getRemainingCount(long wallpaperId, Wallpaper wallpaper) {
        if (wallpaperId == wallpaper.getWallpaperId())
            return 0;
        if (wallpaper.isLocked())
            return 1;
        int currentViewCount = syncViewCount(wallpaper);

        int invisibleCount = wallpaper.getForceViewCountWithExposure() - currentViewCount;
        return Math.max(0, invisibleCount);
    }


    @Override
    Wallpaper nextWallpaper(Wallpaper cw) {
        return getWallpaperByRule(cw);
    }

    /**
     * Builds a list with repeats, one entry per remaining view, for the weighted pick in
     * getWallpaperByRule.
     */
    private List<Wallpaper> getWallpapersToShow(long wallpaperId) {
        List<Wallpaper> showList = new ArrayList<>();
        for (Map.Entry<Long, Wallpaper> entry : wallpapers.entrySet()) {
            Wallpaper value = entry.getValue();
            int remaining = getRemainingCount(wallpaperId,value);
            for (int j = 0; j < remaining; j++) {
                showList.add(value);
            }
        }
        return showList;
    }
}
