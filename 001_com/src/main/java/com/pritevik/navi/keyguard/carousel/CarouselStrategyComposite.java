/*
 * Combines four child strategies behind one CarouselStrategy interface. Add, refresh, remove,
 * update and show-failure calls go to all four children. A selection is forwarded only to the type
 * strategy. getWallpaperByRule asks the children in a fixed priority order and takes the first
 * non-null answer, while the view-count child also stores a current wallpaper that syncViewCount
 * sets and getSpecialWallpaper reads.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.config.KeyguardWallpaperExposureRuleInfo;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.List;

class CarouselStrategyComposite extends CarouselStrategy {
    private MapCarouselStrategy praiseStrategy;
    private TypeCarouselStrategy localStrategy;
    private RuleCarouselStrategy ruleStrategy;
    private ScreenOffCarouselStrategy viewCountStrategy;

    CarouselStrategyComposite() {
        praiseStrategy = new MapCarouselStrategy();
        localStrategy = new TypeCarouselStrategy();
        ruleStrategy = new RuleCarouselStrategy();
        viewCountStrategy = new ScreenOffCarouselStrategy();
    }

    @Override
    void addWallpaper(Wallpaper wallpaper) {
        DebugLogUtil.d("CarouselMain", "---addWallpaper---wallpaper.Id---" + wallpaper.getWallpaperId());
        praiseStrategy.addWallpaper(wallpaper);
        localStrategy.addWallpaper(wallpaper);
        ruleStrategy.addWallpaper(wallpaper);
        viewCountStrategy.addWallpaper(wallpaper);
    }

    /**
     * Returns whatever syncViewCount last stored in the view-count child, not a newly selected
     * wallpaper.
     */
    public Wallpaper getSpecialWallpaper() {
        return viewCountStrategy.getCurrentWallpaper();
    }

    @Override
    boolean isEmpty() {
        // Always reports non-empty, whatever the children hold, so callers relying on isEmpty
        // never skip the composite.
        return false;
    }

    /**
     * Each child has its own reset method; the rule child's reset also clears its static
     * view-count record shared by all its instances.
     */
    void resetStates() {
        DebugLogUtil.d("CarouselMain", "----resetStates---");
        praiseStrategy.clearAll();
        localStrategy.resetStates();
        ruleStrategy.reset();
        viewCountStrategy.reset();
    }

    @Override
    Wallpaper nextWallpaper(Wallpaper cw) {
        // Same as getWallpaperByRule; the one-wallpaper shortcut some children have in
        // nextWallpaper is not used here.
        return getWallpaperByRule(cw);
    }

    @Override
    void onWallpaperSelected(Wallpaper wallpaper) {
        // Null is ignored, and only the type strategy learns of the selection; the other three
        // children never receive it.
        if (wallpaper != null) {
            localStrategy.onWallpaperSelected(wallpaper);
        }
    }

    @Override
    void refreshWallpaper(Wallpaper wallpaper) {
        praiseStrategy.refreshWallpaper(wallpaper);
        localStrategy.refreshWallpaper(wallpaper);
        ruleStrategy.refreshWallpaper(wallpaper);
        viewCountStrategy.refreshWallpaper(wallpaper);
    }

    public void syncViewCount(Wallpaper wallpaper) {
        viewCountStrategy.setCurrentWallpaper(wallpaper);
    }

    @Override
    void removeWallpaper(Wallpaper wallpaper) {
        praiseStrategy.removeWallpaper(wallpaper);
        localStrategy.removeWallpaper(wallpaper);
        ruleStrategy.removeWallpaper(wallpaper);
        viewCountStrategy.removeWallpaper(wallpaper);
    }

    @Override
    void markShowFailed(long wallpaperId) {
        DebugLogUtil.d("CarouselMain", "---addUnusedWallpaperId---addUnusedWallpaperId---" + wallpaperId);
        praiseStrategy.markShowFailed(wallpaperId);
        localStrategy.markShowFailed(wallpaperId);
        ruleStrategy.markShowFailed(wallpaperId);
        viewCountStrategy.markShowFailed(wallpaperId);
    }

    @Override
    Wallpaper getWallpaperByRule(Wallpaper cw) {
        Wallpaper wallpaper;

        wallpaper = viewCountStrategy.getWallpaperByRule(cw);
        if (wallpaper != null) {
            return wallpaper;
        }

        wallpaper = ruleStrategy.getWallpaperByRule(cw);
        if (wallpaper != null) {
            return wallpaper;
        }
        wallpaper = praiseStrategy.getWallpaperByRule(cw);
        if (wallpaper != null) {
            return wallpaper;
        }

        wallpaper = localStrategy.getWallpaperByRule(cw);
        return wallpaper;
    }

    @Override
    void updateWallpaper(Wallpaper wallpaper, boolean isPictureRefresh) {
        DebugLogUtil.d("CarouselMain", "---updateWallpaperExpect---");
        praiseStrategy.updateWallpaper(wallpaper, isPictureRefresh);
        localStrategy.updateWallpaper(wallpaper, isPictureRefresh);
        ruleStrategy.updateWallpaper(wallpaper, isPictureRefresh);
        viewCountStrategy.updateWallpaper(wallpaper, isPictureRefresh);
    }

    /**
     * 设置曝光规则
     */
    public void setExposureRules(List<KeyguardWallpaperExposureRuleInfo> rules, long now) {
        ruleStrategy.setRules(rules, now);
    }
}
