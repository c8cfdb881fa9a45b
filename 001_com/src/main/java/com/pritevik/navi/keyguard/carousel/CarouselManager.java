/*
 * Keeps a cache of wallpapers keyed by id in a lazily created singleton, and turns each incoming
 * wallpaper list into add, delete and update steps. Each step writes the cache, then the shared
 * link registry, then the composite strategy, in that order. getNextWallpaper asks the composite
 * for the next wallpaper and remembers it in lastShownWallpaper, which onShowFailed later checks
 * against. resetCarousel empties the cache and the strategies and reloads the show weights from
 * preferences, so the next refreshWallpaperList treats every wallpaper as new.
 */
package com.pritevik.navi.keyguard.carousel;

import android.content.Context;

import com.pritevik.storylocker.config.KeyguardWallpaperExposureRuleInfo;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播管理
 */
public class CarouselManager {
    /**
     * Shared registry singleton, so any other holder of WallpaperLinkRegistry.getInstance() sees
     * the same tracking state.
     */
    private WallpaperLinkRegistry exposureTracker;
    private CarouselStrategyComposite carouselStrategy;
    /**
     * Overwritten on every getNextWallpaper call, with null as well when nothing was chosen or
     * selection threw.
     */
    private Wallpaper lastShownWallpaper;           // 当前显示的壁纸
    /**
     * The id set that refreshWallpaperList diffs each incoming list against; it holds the latest
     * Wallpaper object seen for each id.
     */
    private Map<Long, Wallpaper> wallpaperMap;      // 壁纸缓存
    private Caption caption;                        // 提示语
    /**
     * singleton
     */
    private CarouselManager() {
        this.carouselStrategy = new CarouselStrategyComposite();
        this.wallpaperMap = new HashMap<Long, Wallpaper>();
        this.exposureTracker = WallpaperLinkRegistry.getInstance();
        this.lastShownWallpaper = null;
        this.caption = null;
    }


    public static CarouselManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static final CarouselManager INSTANCE = new CarouselManager();
    }

    /**
     * Runs after addNewWallpapers, so wallpapers added in the same refresh are already cached and
     * get refreshed here a second time.
     */
    private void updateWallpapers(List<Wallpaper> newList) {
        List<Wallpaper> updateList = filterKnownWallpapers(newList);
        DebugLogUtil.d("CarouselManager", "---getWallpaperByRule---updateWallpaper---" + updateList.size());
        for (Wallpaper wallpaper : updateList) {
            wallpaperMap.put(wallpaper.getWallpaperId(), wallpaper);
            exposureTracker.refreshLink(wallpaper);
            carouselStrategy.refreshWallpaper(wallpaper);
        }
    }

    /**
     * Keeps only wallpapers whose id is already cached; the incoming object then replaces the
     * cached one in updateWallpapers.
     */
    private List<Wallpaper> filterKnownWallpapers(List<Wallpaper> newList) {
        ArrayList<Wallpaper> updateList = new ArrayList<Wallpaper>();
        for (Wallpaper nextWallpaper : newList) {
            Long nextId = nextWallpaper.getWallpaperId();
            if (wallpaperMap.containsKey(nextId))
                updateList.add(nextWallpaper);
        }
        return updateList;
    }

    public void setExposureRules(List<KeyguardWallpaperExposureRuleInfo> rules, long startDay) {
        carouselStrategy.setExposureRules(rules, startDay);
    }

    public Wallpaper getFirstWallpaper() {
        return carouselStrategy.getSpecialWallpaper();
    }

    public Caption getCaption() {
        return caption;
    }

    public void setCaption(Caption caption) {
        this.caption = caption;
    }

    public void recordWallpaperView(Wallpaper wallpaper) {
        carouselStrategy.syncViewCount(wallpaper);
    }


    private void addNewWallpapers(List<Wallpaper> newList) {

        List<Wallpaper> addList = findNewWallpapers(newList);
        DebugLogUtil.d("CarouselManager", "---getWallpaperByRule---addWallpaper---" + addList.size());
        for (Wallpaper wallpaper : addList) {
            //1. 保存
            wallpaperMap.put(wallpaper.getWallpaperId(), wallpaper);
            //2. 保证exposure正确
            exposureTracker.trackLinked(wallpaper);
            //3. 执行
            carouselStrategy.addWallpaper(wallpaper);
        }
    }

    /**
     * Removal uses only membership in newList, so doing it after the add step does not change
     * which ids are deleted.
     */
    private void deleteRemovedWallpapers(List<Wallpaper> newList) {
        List<Wallpaper> deleteList = findRemovedWallpapers(newList);
        DebugLogUtil.d("CarouselManager", "---getWallpaperByRule---deleteWallpaper---" + deleteList.size());
        for (Wallpaper wallpaper : deleteList) {
            //1. 删除
            wallpaperMap.remove(wallpaper.getWallpaperId());
            //2. 清exposure
            exposureTracker.untrack(wallpaper);
            //3. 执行
            carouselStrategy.removeWallpaper(wallpaper);
        }
    }

    /**
     * 查找 “已不存在”的Wallpaper
     */
    private List<Wallpaper> findRemovedWallpapers(List<Wallpaper> newWallpapers) {
        ArrayList<Wallpaper> deleteList = new ArrayList<Wallpaper>();
        // Nested scan over cache times new list. Example: cache {1,2,3}, new list [2,3,4] gives
        // delete [1]; add finds [4]; update then covers [2,3,4].
        for (Map.Entry<Long, Wallpaper> ent : wallpaperMap.entrySet()) {
            long currWallpaperId = ent.getKey();
            boolean isToDel = true;
            for (Wallpaper newWallpaper : newWallpapers) {
                // currWallpaperId is a primitive long, so this compares ids by value even if
                // getWallpaperId returns a boxed Long.
                if (currWallpaperId == newWallpaper.getWallpaperId()) {
                    // 判定：存活
                    isToDel = false;
                    break;
                }
            }
            if (isToDel)
                deleteList.add(ent.getValue());
        }
        return deleteList;
    }

    /**
     * 查找新增的Wallpaper
     */
    private List<Wallpaper> findNewWallpapers(List<Wallpaper> newWallpapers) {
        ArrayList<Wallpaper> addList = new ArrayList<Wallpaper>();
        for (Wallpaper w : newWallpapers) {
            Long wIdInNew = w.getWallpaperId();
            if (!wallpaperMap.containsKey(wIdInNew))
                addList.add(w);
        }
        return addList;
    }

    public void markWallpaperShown(Wallpaper wallpaper) {
        carouselStrategy.onWallpaperSelected(wallpaper);
    }

    /**
     * Any exception from the strategy chain is logged and swallowed; the caller then gets null and
     * lastShownWallpaper becomes null.
     */
    public Wallpaper getNextWallpaper(Wallpaper cw) {
        Wallpaper nextWallpaper = null;
        try {
            nextWallpaper = carouselStrategy.getWallpaperByRule(cw);
            if (nextWallpaper != null) {
                DebugLogUtil.d("CarouselManager", "---nextWallpaper == " + nextWallpaper.getImgName());
                nextWallpaper.onWallpaperShow();
            }
        } catch (Exception e) {
            DebugLogUtil.d("CarouselManager", "---getNextShowWallpaper---Exception ");
            e.printStackTrace();
        }
        lastShownWallpaper = nextWallpaper;
        return nextWallpaper;
    }

    /**
     * Acts only when both wallpapers are non-null and their ids differ; it then flags the last
     * chosen wallpaper, not the argument, as failed in the wallpaper and in every strategy.
     */
    public void onShowFailed(Wallpaper wallpaper) {
        if (wallpaper != null && lastShownWallpaper != null) {
            long lastWallpaperId = lastShownWallpaper.getWallpaperId();
            if (wallpaper.getWallpaperId() != lastWallpaperId) {
                lastShownWallpaper.onWallpaperShowFail();
                carouselStrategy.markShowFailed(lastWallpaperId);
            }
        }
    }

    public void updateExposure(Wallpaper wallpaper) {
        // The registry receives the composite so it can push changes back into the strategies.
        exposureTracker.markHandled(wallpaper, carouselStrategy);
    }

    //恢复默认: 清理结果
    public void resetCarousel(Context mContext) {
        // After this clear, the next refreshWallpaperList finds every id missing from the cache
        // and re-adds them all.
        wallpaperMap.clear();
        carouselStrategy.resetStates();
        String weight = AppPreferencesBase.getExposureShowRate(mContext);
        applyShowRate(weight);
        exposureTracker.reset();
    }


    /**
     * 应用轮播加权信息
     * @param ruleStr 1:2:3
     */
    private void applyShowRate(String ruleStr) {
        String[] strArr = ruleStr.split(":");
        int localWeight = Integer.parseInt(strArr[0]);
        int praiseWeight = Integer.parseInt(strArr[1]);
        int netWeight = Integer.parseInt(strArr[2]);
        CarouselFactory.setWeights(localWeight, praiseWeight, netWeight);
    }


    /*
        3大类：新增，删除，更新
        */
    public void refreshWallpaperList(List<Wallpaper> newList) {
        DebugLogUtil.d("CarouselManager", "---getWallpaperByRule---refreshWallpaperList is refreshWallpaperList---" + newList.size());
        // Add must precede update so newly cached ids pass filterKnownWallpapers; the delete step
        // is independent of this order.
        addNewWallpapers(newList);
        deleteRemovedWallpapers(newList);
        updateWallpapers(newList);
    }

    /**
     * Returns the first locked wallpaper in HashMap iteration order, which is unspecified if
     * several are locked; null when none is.
     */
    public Wallpaper getLockedWallpaper() {
        for (Map.Entry<Long, Wallpaper> entry : wallpaperMap.entrySet()) {
            Wallpaper wallpaper = entry.getValue();
            if (wallpaper.isLocked()) {
                DebugLogUtil.d("CarouselManager", "---getLockedWallpaper wallpaper---" + wallpaper.getImgName());
                return wallpaper;
            }
        }
        return null;
    }
}
