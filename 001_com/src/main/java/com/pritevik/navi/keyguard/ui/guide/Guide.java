/*
 * Drives a set of lock-screen hints through one shared static GuideState, so only one hint owns
 * the state at a time. Each guideX or showX method moves IDLE into its own state when its gates
 * pass and the GuideController callback accepts, and re-shows the hint if that state is already
 * current. hideX methods only change visibility and keep the state, while dismissX methods return
 * to IDLE and persist a done flag through GuidePrefs. The gates set the order: scroll-up first,
 * then slide-around, then either menu-item bubbles or the click-link and full-screen hints.
 */
package com.pritevik.navi.keyguard.ui.guide;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.KeyguardUiState;
import com.pritevik.navi.keyguard.view.AmigoKeyguardInfoZone;
import com.pritevik.navi.keyguard.view.BottomAreaCrystalBall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.pritevik.storylocker.debug.DebugLogUtil;

public class Guide {
    private static boolean existGuideTypeMust = false;
    private static boolean clickMoreEnabled = true;
    /**
     * Written by setGuideShowing; onTouchUp reads it to choose between callback.startAnimation and
     * callback.isDragging.
     */
    public static boolean guideShowing = false;

    /**
     * Must be set through setCallback before onGuideTouchDown, onTouchUp or showWallpaperGuide
     * run, because those three dereference it without a null check.
     */
    private static GuideController callback;

    /**
     * The single state shared by every hint. The show methods leave IDLE only when their callback
     * call succeeds, and resetState returns to IDLE.
     */
    private static GuideState state = GuideState.IDLE;
    /**
     * Persisted under guide_scroll_up and reloaded by loadPrefs. While true, every later hint
     * except new-wallpaper is held back.
     */
    private static boolean needScrollUp = true;
    private static boolean needSlideAround = true;
    /**
     * Session-only flag with no GuidePrefs key, so it is lost when the process restarts, unlike
     * needSlideAround.
     */
    private static boolean slideAroundDone = false;
    /**
     * Holds at most one Item per Pos. updateItems adds an item only when it is showable, and
     * Item.remove deletes it again.
     */
    private static HashMap<Item.Pos, Item> itemMap = new HashMap<>();
    /**
     * The position whose bubble showMenuGuide opened. The dismiss methods act only on this entry.
     */
    private static Item.Pos pendingPos;
    private static boolean newWallpaperShown = false;
    private static boolean fullScreenGuideNeeded = true;
    private static boolean needNewWallpaper = false;
    private static boolean menuGuideEnabled = true;
    private static boolean moreGuideEnabled = true;
    private static boolean menuClicked = false;

    private static boolean firstClickLink = true;
    private static boolean newWallpaperNext = false;
    private static long lastClickLinkTime = 0;
    private static long clickLinkInterval = 0;
    private static int clickLinkDayIndex = 0;
    /**
     * Days to wait between click-link guides, indexed by clickLinkDayIndex. Index 0 means no wait,
     * and recordClickLink never moves the index past the last entry.
     */
    private static final int[] CLICK_LINK_DAYS = new int[]{0, 2, 4, 6, 8};

    public static class ClickLinkOptions {
        private boolean skipSave = false;
        private boolean showAgain = false;

        public boolean isShowAgain() {
            return showAgain;
        }

        public boolean isNotify() {
            return notify;
        }


        public boolean isSkipSave() {
            return skipSave;
        }

        private boolean notify = false;
        private boolean lockKeyguard = true;

        /**
         * skipSave is not a constructor argument and keeps its false default. guideClickLink reads
         * lockKeyguard directly.
         */
        public ClickLinkOptions(boolean showAgain, boolean notify, boolean lockKeyguard) {
            this.showAgain = showAgain;
            this.notify = notify;
            this.lockKeyguard = lockKeyguard;
        }
    }

    /**
     * lastExposeTime and exposeCount are reset by showWallpaperGuide. showNotExposeWallpaperGuide
     * compares the fields below against them.
     */
    private static long lastExposeTime;
    private static int exposeCount;
    private static int sameDayMaxCount;//same day max count of showing guide for not clicking
    private static int sameDayShowCount;//same day has show count of  guide for not clicking
    private static long exposeInterval;//show not click guide interval
    private static int exposeMaxCount;
    private static int notExposeStarted;
    private static int guideStyle;
    private static long guideDelayMs;

    public static void guideClickMoreOnResume() {
        guideClickMore();
    }

    /**
     * An empty list returns early, so no stale item is removed in that case. Otherwise stale items
     * are removed first, and only then are the new items registered.
     */
    public static void updateItems(List<Item> items, boolean removeNoShow) {
        if (items.size() <= 0) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (Item item : items) {
            if (item == null) {
                continue;
            }
            // isBottomCrystal is true for all four Pos values, so every non-null item contributes
            // its crystal_id here.
            if (item.isBottomCrystal()) {
                ids.add(item.getCrystalId());
            }
        }
        // A registered item whose crystal id is missing from the new list is dropped from itemMap,
        // and its pref key is deleted. This frees its position for a replacement.
        if (removeNoShow) {
            for (Item.Pos pos : Item.Pos.values()) {
                Item item = itemMap.get(pos);
                if (item != null && item.isBottomCrystal()) {
                    if (!ids.contains(item.getCrystalId())) {
                        item.remove();
                    }
                }
            }
        }

        for (Item item : items) {
            if (item == null) {
                continue;
            }
            // The first item registered for a position stays there. A new item for that position
            // is skipped entirely, including its saveShown.
            Item oldItem = itemMap.get(item.getPos());

            // An item already registered for this position is left as it is
            if (oldItem != null) {
                continue;
            }
            if (item.isShowable()) {
                itemMap.put(item.getPos(), item);
            }
            // Writes the value isShowable just returned back into its own key. Later isShowable
            // reads then return the stored value rather than the needsGuideInfo default.
            item.saveShown(item.isShowable());
        }
    }

    public static void onGuideTouchDown() {
        callback.reset();
    }

    /**
     * An up or cancel while a guide is marked showing starts the callback animation and clears the
     * flag. Otherwise it calls callback.isDragging.
     */
    public static void onTouchUp() {
        if (isGuideShowing()) {
            callback.startAnimation();
            setGuideShowing(false);
        } else {
            callback.isDragging();
        }
    }

    /**
     * A slide-around that was never needed counts as done, so later hints are not blocked by it.
     */
    private static boolean isSlideAroundDone() {
        return !needSlideAround || slideAroundDone;
    }

    /**
     * Walks Pos in declaration order, and the first showable item whose view and guide_info the
     * callback accepts wins. Its position is stored in pendingPos so the dismiss methods close the
     * same bubble.
     */
    private static boolean showMenuGuide() {
        for (Item.Pos pos : Item.Pos.values()) {
            Item item = itemMap.get(pos);
            if (item != null && item.isShowable()) {
                if (callback.handleClick(item.view, item.getGuideInfo())) {
                    pendingPos = pos;
                    item.setBubbleVisible(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts only in CLICK_MENU and only on pendingPos. Unlike dismissItemGuide it keeps the item's
     * pref, so the bubble can show again later.
     */
    public static void dismissMenuGuide() {
        for (int i = 0; i < Item.Pos.values().length; i++) {
            Item.Pos pos = Item.Pos.values()[i];
            Item item = itemMap.get(pos);
            if (pos == pendingPos && item != null && item.isShowable()
                    && state == GuideState.CLICK_MENU) {
                if (callback != null) {
                    callback.isInteractive();
                    item.setBubbleVisible(false);
                }
                resetState();
            }
        }
    }


    /**
     * Also saves the item as not shown, so isShowable turns false and hasGuideItem stops counting
     * it.
     */
    public static void dismissItemGuide(Item.Pos pos) {
        Item item = itemMap.get(pos);
        if (pos == pendingPos && item != null && item.isShowable()
                && state == GuideState.CLICK_MENU) {
            if (callback != null) {
                callback.isInteractive();
                item.setBubbleVisible(false);
                item.saveShown(false);
            }
            resetState();
        }
    }

    public static boolean isGuideShowing() {
        return guideShowing;
    }

    public static void setGuideShowing(boolean showing) {
        guideShowing = showing;
    }

    public static boolean isIdle() {
        return state == GuideState.IDLE;
    }

    public static void setState(GuideState newState) {
        state = newState;
    }

    /**
     * From IDLE it enters SCROLL_UP only if callback.isAnimating returns true. If SCROLL_UP is
     * already current, it re-shows the hint with VISIBLE, which undoes hideScrollUpGuide.
     */
    public static boolean guideScrollUp() {
        if (needScrollUp && canShowGuide()) {
            switch (state) {
                case IDLE:
                    boolean ret = callback != null && callback.isAnimating();
                    if (ret) {
                        setState(GuideState.SCROLL_UP);
                    }
                    return ret;
                case SCROLL_UP:
                    if (callback != null) {
                        callback.setStep(View.VISIBLE);
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    public static boolean guideSlideAround() {
        // Runs only after scroll-up is finished and only while slide-around is still needed.
        if (needScrollUp || !needSlideAround || !canShowGuide()) {
            return false;
        }
        boolean ret = false;
        switch (state) {
            case IDLE:
                // With one wallpaper or none there is nothing to slide to. The guide is marked
                // done for this session without entering SLIDE_AROUND.
                if (KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getAdapterCount() <= 1) {
                    slideAroundDone = true;
                    break;
                }
                ret = callback != null && callback.hasPrevious();
                if (ret) {
                    setState(GuideState.SLIDE_AROUND);
                }
                break;
            case SLIDE_AROUND:
                // If the adapter shrank to one page while the hint was up, the hint is ended
                // instead of being re-shown.
                if (KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getAdapterCount() <= 1) {
                    endSlideAround();
                    break;
                }
                if (callback != null) {
                    callback.showStep(View.VISIBLE);
                    ret = true;
                }
                break;
        }
        return ret;
    }

    /**
     * Hides any click-menu bubble before asking the callback. menuClicked stays true until
     * resetGuideStateHelper clears it.
     */
    public static boolean guideMenuAt(int arrow) {
        hideClickMenuGuide();
        menuClicked = true;
        return callback != null && callback.shouldShowStep(arrow);
    }

    /**
     * Hides each hint without resetting state, so a later show call in the same state can bring
     * the hint back.
     */
    public static void hideAllGuides() {
        hideScrollUpGuide();
        hideSlideAroundGuide();
        hideClickMenuGuide();
        hideClickLinkGuide();
        hideFullScreenGuide();
        hideNewWallpaperGuide();
        resetGuideStateHelper();
    }

    /**
     * Finishing by sliding sets only the session flag, while dismissSlideAround persists
     * guide_slide_around.
     */
    private static void endSlideAround() {
        if (state == GuideState.SLIDE_AROUND) {
            if (callback != null) {
                callback.hasNext();
            }
            resetState();
            slideAroundDone = true;
        }
    }


    public static boolean guideFullScreenClick() {
        DebugLogUtil.d("Guide", "guideFullscreenClickIfNeeded sNeedGuideFullScreen:" + fullScreenGuideNeeded);
        // Runs only when no menu item is showable, so the full-screen hint and menu bubbles never
        // compete.
        if (!needScrollUp && isSlideAroundDone() && !hasGuideItem()
                && canShowGuide() && fullScreenGuideNeeded) {
            Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
            // A null current wallpaper and image types 2 and 6 return false here.
            // guideClickMenuIfNeeded, by contrast, lets a null wallpaper through.
            if (wallpaper == null || wallpaper.getImageType() == 2
                    || wallpaper.getImageType() == 6) {
                return false;
            }
            DebugLogUtil.d("Guide", String.format("Guide Fullscreen Click guideState[%s]", state));
            boolean ret = false;
            switch (state) {
                case IDLE:
                    // Enters FULL_SCREEN_CLICK only when callback.isLocked returns true. In that
                    // state later calls re-show the hint with setVisibleState(true).
                    ret = callback != null && callback.isLocked();
                    if (ret) {
                        setState(GuideState.FULL_SCREEN_CLICK);
                    }
                    break;
                case FULL_SCREEN_CLICK:
                    if (callback != null) {
                        callback.setVisibleState(true);
                        return true;
                    }
            }
            return ret;

        }
        return false;
    }

    public static void hideFullScreenGuide() {
        if (state == GuideState.FULL_SCREEN_CLICK) {
            if (callback != null) {
                callback.setVisibleState(false);
            }
        }
    }


    /**
     * When enabled it calls callback.isDragging. Both paths return false.
     */
    public static boolean guideClickMore() {
        if (!clickMoreEnabled) {
            DebugLogUtil.d("Guide", "guideClickMoreIfNeed:" + clickMoreEnabled);
            return false;
        }

        if (callback != null) {
            callback.isDragging();
        }

        return false;
    }

    public static void hideMoreGuide() {
        if (callback != null) {
            callback.isReady();
        }
    }

    /**
     * Re-checks only the hints tied to paging. The menu and click-link hints are left alone.
     */
    public static void showGuidesOnPageChange() {
        guideScrollUp();
        guideSlideAround();
        guideNewWallpaper(null);
        guideFullScreenClick();
    }

    /**
     * Only the first call has an effect, because needScrollUp is then false and the flag is
     * persisted. The callback is called and state reset only if the hint is on screen.
     */
    public static void dismissScrollUp(Context context) {
        if (needScrollUp) {
            if (state == GuideState.SCROLL_UP) {
                if (callback != null) {
                    callback.isFinished();
                }
                resetState();
            }
            needScrollUp = false;
            GuidePrefs.putBoolean(context, "guide_scroll_up", false);
        }
    }

    private static void dismissSlideAround(Context context) {
        if (state == GuideState.SLIDE_AROUND) {
            if (callback != null) {
                callback.hasNext();
            }
            resetState();
        }
        needSlideAround = false;
        GuidePrefs.putBoolean(context, "guide_slide_around", false);
    }

    /**
     * guideEnd true finishes the hint for this session only. False dismisses it and persists that
     * choice.
     */
    public static void onSlideAround(Context context, boolean guideEnd) {
        if (needSlideAround) {
            if (guideEnd) {
                endSlideAround();
            } else {
                dismissSlideAround(context);
            }
        }
    }

    public static void setCallback(GuideController controller) {
        callback = controller;
    }

    /** Reads back what the dismiss and click-link methods stored, so a done guide stays done. */
    public static void loadPrefs(Context context) {
        needScrollUp = GuidePrefs.getBoolean(context, "guide_scroll_up", true);
        needSlideAround = GuidePrefs.getBoolean(context, "guide_slide_around", true);
        fullScreenGuideNeeded = GuidePrefs.getBoolean(context, "guide_need_full_screen_click", true);
        firstClickLink = GuidePrefs.getBoolean(context, "guide_frist_click_link", true);
        lastClickLinkTime = GuidePrefs.getLastClickLinkTime(context);
        clickLinkDayIndex = GuidePrefs.getClickLinkDayIndex(context);
        // Turns the stored step into milliseconds. Index 2, for example, gives 4 days, and 4 ×
        // 86,400,000 is 345,600,000 ms. A stored index outside 0 to 4 would fail the array lookup.
        clickLinkInterval = (long) CLICK_LINK_DAYS[clickLinkDayIndex] * 24 * 60 * 60 * 1000;
    }

    /**
     * Persists guide_need_full_screen_click as false, so guideFullScreenClick stops trying after
     * the next loadPrefs as well.
     */
    public static void dismissFullScreenGuide(Context context) {
        if (state == GuideState.FULL_SCREEN_CLICK) {
            if (callback != null) {
                callback.isVisible();
            }
            resetState();
        }
        fullScreenGuideNeeded = false;
        GuidePrefs.putBoolean(context, "guide_need_full_screen_click", false);
    }


    /**
     * Ties a view at a fixed Pos to its extras. Whether it shows is kept in GuidePrefs under
     * getGuideKey.
     */
    public static class Item {
        public enum Pos {
            BOTTOM_MENU_INFO_ZONE,
            BOTTOM_MENU_CRYSTALS_1,
            BOTTOM_MENU_CRYSTALS_2,
            BOTTOM_MENU_CRYSTALS_3
        }


        Context context = null;
        View view;
        Pos pos;
        Bundle extras;

        public Item(Context context, Pos pos, View view, Bundle extras) {
            this.context = context;
            this.pos = pos;
            this.view = view;
            this.extras = extras;
        }

        int getCrystalId() {
            return extras.getInt("crystal_id");
        }

        String getGuideInfo() {
            return extras.getString("guide_info");
        }

        /**
         * Every Pos counts as a bottom crystal, so the key always carries the crystal id. Crystal
         * id 7, for example, gives guide_bottom_crystals_ball_7. A missing crystal_id reads as 0.
         */
        String getGuideKey() {
            if (isBottomCrystal()) {
                return "guide_bottom_crystals_ball_" + getCrystalId();
            }
            return "unknow_guide_" + pos;
        }

        boolean isBottomCrystal() {
            return pos == Pos.BOTTOM_MENU_CRYSTALS_1
                    || pos == Pos.BOTTOM_MENU_CRYSTALS_2
                    || pos == Pos.BOTTOM_MENU_CRYSTALS_3
                    || pos == Pos.BOTTOM_MENU_INFO_ZONE;
        }

        /**
         * Because isBottomCrystal always holds, this is true only when guide_info is non-empty.
         */
        boolean needsGuideInfo() {
            return !isBottomCrystal() || !TextUtils.isEmpty(getGuideInfo());
        }

        Pos getPos() {
            return pos;
        }

        /**
         * A stored value wins. Without one, an item with empty guide_info is not showable.
         */
        boolean isShowable() {
            return GuidePrefs.getBoolean(context, getGuideKey(), needsGuideInfo());
        }

        /**
         * Deletes both the map entry and the stored flag, so a re-added item at this position
         * starts again from the needsGuideInfo default.
         */
        void remove() {
            itemMap.remove(pos);
            GuidePrefs.remove(context, getGuideKey());
        }

        /**
         * Only the two known view types get a bubble. For any other view this does nothing.
         */
        void setBubbleVisible(boolean visible) {
            if (view instanceof AmigoKeyguardInfoZone) {
                ((AmigoKeyguardInfoZone) view).setBubbleVisibility(visible);
                ((AmigoKeyguardInfoZone) view).invalidate();
            } else if (view instanceof BottomAreaCrystalBall) {
                ((BottomAreaCrystalBall) view).setBubbleVisibility(visible);
            }
        }

        void saveShown(boolean shown) {
            GuidePrefs.putBoolean(context, getGuideKey(), shown);
        }
    }

    /**
     * IDLE is the only state from which the guide methods may enter a new hint.
     */
    public enum GuideState {
        IDLE,
        SLIDE_AROUND,
        SCROLL_UP,
        CLICK_MENU,
        CLICK_LINK,
        FULL_SCREEN_CLICK,
        NEW_WALLPAPER
    }

    /**
     * Hides the bubble but keeps CLICK_MENU, so guideClickMenuIfNeeded re-shows it with
     * setPosition(VISIBLE).
     */
    public static void hideClickMenuGuide() {
        if (state == GuideState.CLICK_MENU) {
            if (callback != null) {
                callback.setPosition(View.GONE);
            }
        }
    }

    public static void hideScrollUpGuide() {
        if (state == GuideState.SCROLL_UP) {
            Log.v("guide", "hideGuideScrollUp setGuideScrollUpVisibility(View.GONE)");
            if (callback != null) {
                callback.setStep(View.GONE);
            }
        }
    }

    public static void hideSlideAroundGuide() {
        if (state == GuideState.SLIDE_AROUND) {
            if (callback != null) {
                callback.showStep(View.GONE);
            }
        }
    }

    /**
     * Clears the guideMenuAt flag and asks the callback to hide, whatever the current state.
     */
    public static void resetGuideStateHelper() {
        menuClicked = false;
        if (callback != null) {
            callback.hideGuide();
        }
    }

    /**
     * Also puts keyguard locking back to true, undoing the false set by guideClickLink for
     * first-time options.
     */
    public static void hideClickLinkGuide() {
        if (state == GuideState.CLICK_LINK) {
            DebugLogUtil.d("Guide", "hide click link guide");
            if (callback != null) {
                callback.setTouchEnabled(false);
            }
            KeyguardViewHostManager.getInstance().setLockKeyguard(true);
        }
    }

    public static void resetState() {
        state = GuideState.IDLE;
    }

    public static void resetGuideState() {
        resetState();
    }

    /**
     * Notes, as a refreshed list comes, whether one of its wallpapers with a caption link carries
     * a guide type that shows without the interval (2 to 4): then the interval guide (type 1)
     * shows only for the first click link.
     */
    public static void prepareWallpaperList(WallpaperList wallpaperList) {
        boolean exists = false;
        // Stops at the first wallpaper with guide type above 1 and a caption link. A null list
        // leaves the flag false.
        for (int i = 0; wallpaperList != null && i < wallpaperList.size() && !exists; i++) {
            Wallpaper wallpaper = wallpaperList.get(i);
            exists = wallpaper.getGuideType() > 1 && hasClickLink(wallpaper);
        }
        existGuideTypeMust = exists;
    }

    private static boolean hasClickLink(Wallpaper wallpaper) {
        if (wallpaper != null) {
            Caption caption = wallpaper.getCaption();
            return caption != null && caption.getLinkState() != Caption.LinkState.NONE;
        }
        return false;
    }

    public static boolean guideClickMenuIfNeeded() {
        // Needs scroll-up and slide-around finished and at least one showable item; the click-link
        // and full-screen hints require the opposite.
        if (!needScrollUp && isSlideAroundDone() && hasGuideItem() && canShowGuide()) {
            Wallpaper currentWallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
            if (currentWallpaper != null && (currentWallpaper.getImageType() == 2
                    || currentWallpaper.getImageType() == 6)) {
                return false;
            }

            boolean ret = false;

            switch (state) {
                case IDLE:
                    // showMenuGuide records pendingPos and shows the bubble. The state changes
                    // only when it succeeds.
                    ret = callback != null && showMenuGuide();
                    if (ret) {
                        setState(GuideState.CLICK_MENU);
                    }
                    return ret;
                case CLICK_MENU:
                    if (callback != null) {
                        callback.setPosition(View.VISIBLE);
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Scroll-up and slide-around are tried first so their state claims IDLE before the later,
     * gated hints are checked.
     */
    public static void showGuidesOnResume(Context context) {
        guideScrollUp();
        guideSlideAround();
        guideClickMenuIfNeeded();
        showClickLinkGuide(context);
        guideNewWallpaper(null);
        guideFullScreenClick();
    }

    public static void clearAllGuides() {
        hideScrollUpGuide();
        hideSlideAroundGuide();
        hideClickMenuGuide();
        hideClickLinkGuide();
        hideFullScreenGuide();
        hideNewWallpaperGuide();
        resetGuideStateHelper();
    }

    /**
     * 根据时间间隔尝试显示ClickLink导引
     *
     * @param opts    提供一些选项
     * @return
     */
    private static boolean tryClickLinkInterval(ClickLinkOptions opts) {
        // With lastClickLinkTime 0 the elapsed time is huge, so the first guide always passes. At
        // index 0 the interval is 0, so any positive elapsed time passes.
        long interval = System.currentTimeMillis() - lastClickLinkTime;
        if (interval > clickLinkInterval) {
            return guideClickLink(opts);
        }
        return false;
    }


    private static boolean guideClickLink(ClickLinkOptions opts) {
        boolean ret = false;
        DebugLogUtil.d("Guide", String.format("guide click link guideState[%s]", state));
        switch (state) {
            case IDLE:
                // From IDLE the callback decides whether the hint shows. In CLICK_LINK the result
                // of setTouchEnabled(true) counts as shown.
                ret = callback != null && callback.handleClickLink(opts);
                if (ret) {
                    setState(GuideState.CLICK_LINK);
                }
                break;
            case CLICK_LINK:
                if (callback != null) {
                    ret = callback.setTouchEnabled(true);
                }
                break;
        }
        if (ret) {
            // With first-time options (lockKeyguard false) a successful show turns keyguard
            // locking off. hideClickLinkGuide and cancelClickLink turn it back on.
            if (!opts.lockKeyguard) {
                KeyguardViewHostManager.getInstance().setLockKeyguard(false);
            }
        }


        return ret;
    }

    /**
     * Does nothing outside CLICK_LINK, so callers may call it freely when the hint is not up.
     */
    private static void cancelClickLink(Context context) {

        if (state == GuideState.CLICK_LINK) {
            DebugLogUtil.d("Guide", "cancel click link guide");
            if (callback != null) {
                //取消点击连接的导向tip
                callback.isPaused();
            }
            Guide.resetState();
            KeyguardViewHostManager.getInstance().setLockKeyguard(true);
        }
    }

    public static void onClickLinkClicked(Context context) {
        // Recording must come first: recordClickLink reads CLICK_LINK to decide whether to advance
        // the day index, and cancelClickLink would reset it to IDLE.
        recordClickLink(context);
        if (state == GuideState.CLICK_LINK) {
            cancelClickLink(context);
            if (firstClickLink) {
                firstClickLink = false;
                GuidePrefs.putBoolean(context, "guide_frist_click_link", false);
            }
        }

    }

    private static void recordClickLink(Context context) {
        Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        if (wallpaper != null) {
            // Clearing neverClickDetail makes showClickLinkGuide cancel the hint for this
            // wallpaper from now on.
            if (wallpaper.isNeverClickDetail()) {
                wallpaper.setNeverClickDetail(false);
                ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
                    @Override
                    protected void runTask() {
                    }
                });
            }

        }
        long now = System.currentTimeMillis();
        // The step advances when the click came through the hint, or on the very first recorded
        // click (index 0) whatever the state.
        if (state == GuideState.CLICK_LINK || Guide.clickLinkDayIndex == 0) {
            Guide.clickLinkDayIndex += 1;
        }
        lastClickLinkTime = now;
        // Caps the index at 4, so the wait grows 0, 2, 4, 6 and then stays at 8 days. Index 4, for
        // example, gives 691,200,000 ms.
        clickLinkDayIndex = Math.min(Guide.clickLinkDayIndex, CLICK_LINK_DAYS.length - 1);
        clickLinkInterval = (long) CLICK_LINK_DAYS[clickLinkDayIndex] * 24 * 60 * 60 * 1000;
        DebugLogUtil.d("Guide", String.format("record click link time [%d], time interval [%d], DayListIndex[%d]",
                now, clickLinkInterval, clickLinkDayIndex));
        GuidePrefs.saveClickLinkState(context, lastClickLinkTime, clickLinkDayIndex);
    }


    public static boolean showClickLinkGuide(Context context) {
        Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        boolean ret = false;
        // Runs only when no menu item is showable. A null current wallpaper skips everything and
        // returns false.
        if (!needScrollUp && isSlideAroundDone() && !hasGuideItem() && wallpaper != null) {

            DebugLogUtil.d("Guide", String.format("guideClickLinkIfNeeded GuideType[%d], ExistGuideTypeMust[%s], GuideState[%s]",
                    wallpaper.getGuideType(), existGuideTypeMust, state));

            // The hint is cancelled for a wallpaper with no caption link, guide type 0, or one
            // whose detail was already clicked.
            if (!hasClickLink(wallpaper) || wallpaper.getGuideType() == 0 || !wallpaper.isNeverClickDetail()) {//如果壁纸没有点击链接，取消连接导向
                DebugLogUtil.d("Guide", "guideClickLinkIfNeeded ClickLinkEnable[fasle] || GuideType[0] || ClickDetail");
                cancelClickLink(context);
            } else {
                // guideType is never 0 in this branch, so only canShowGuide decides. A blocked
                // screen returns false without cancelling, which keeps a pending CLICK_LINK state.
                if (wallpaper.getGuideType() != 0 && (!canShowGuide())) {
                    return false;
                }
                //需要显示点击连接导向
                boolean first = firstClickLink;
                int guideType = wallpaper.getGuideType();

                switch (guideType) {
                    case 1: //仅wifi可用下显示, 有显示间隔
                        // Before the first click link, options are showAgain and notify true with
                        // lockKeyguard false. After it, they become false, false, true.
                        ret = tryWifiIntervalClickLink(context, new ClickLinkOptions(first, first, !first));
                        break;
                    case 2: //仅网络可用下显示
                        ret = tryNetworkClickLink(context, new ClickLinkOptions(first, first, !first));
                        break;
                    case 3: //仅wifi可用下显示
                        ret = tryWifiClickLink(context, new ClickLinkOptions(first, first, !first));
                        break;
                    case 4:
                        // Type 4 always passes lockKeyguard false, so a successful show turns
                        // keyguard locking off every time. Any type other than 1 to 4 leaves ret
                        // false and cancels.
                        ret = tryNetworkClickLink(context, new ClickLinkOptions(first, false, false));
                        break;
                }

                if (!ret) {
                    cancelClickLink(context);
                }
            }
        }
        return ret;
    }


    /**
     * 在wifi可用下尝试显示ClickLink导引
     *
     * @param context
     * @param opts    提供一些选项
     * @return
     */
    private static boolean tryWifiClickLink(Context context, ClickLinkOptions opts) {
        if (NetWorkUtils.isWifi(context)) {
            return guideClickLink(opts);
        }

        return false;
    }


    /**
     * 仅尝试wifi可用下显示, 显示间隔选项
     *
     * @param context
     * @param opts    提供一些选项
     * @return
     */
    private static boolean tryWifiIntervalClickLink(Context context, ClickLinkOptions opts) {
        if (NetWorkUtils.isWifi(context)) {//wifi可用
            // The interval guide is skipped after the first click link whenever the list holds a
            // wallpaper with a higher guide type.
            if (firstClickLink || !existGuideTypeMust) {
                return tryClickLinkInterval(opts);
            }
        }
        return false;
    }


    /**
     * 在网络可用下尝试显示ClickLink导引
     *
     * @param context
     * @param opts    提供一些选项
     * @return
     */
    private static boolean tryNetworkClickLink(Context context, ClickLinkOptions opts) {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            return guideClickLink(opts);
        }

        return false;
    }




    /**
     * Every listed condition must hold: not fullscreen, user unlocked, the ready flags set,
     * keyguard showing and screen on.
     */
    public static boolean canShowGuide() {
        if (FullscreenController.isFullscreen() || KeyguardUiState.isCurUserLocked() || !KeyguardUiState.isCctIsReady()
                ||
                !KeyguardViewHostManager.getInstance().isCrystalBallReady()
                ||
                !KeyguardViewHostManager.getInstance().isShowing() || !KeyguardViewHostManager.getInstance().isScreenOn()
                || !KeyguardViewHostManager.getInstance().isWallpaperReady()) {
            DebugLogUtil.d("Guide", "guideClickLinkIfNeeded be forbidden");
            return false;
        }

        return true;
    }

    /**
     * On wake the menu and click-link hints are tried before scroll-up and slide-around.
     * hideMoreGuide then calls callback.isReady.
     */
    public static void showGuidesOnWake(Context context) {
        guideClickMenuIfNeeded();
        showClickLinkGuide(context);
        guideScrollUp();
        guideSlideAround();
        guideNewWallpaper(null);
        hideMoreGuide();
    }

    /**
     * 判断壁纸对应的正反面那个没有被曝光，并显示对应面的提示view
     *
     * @param wallpaperList
     * @param disPlayIndex
     */
    public static void showNotExposeWallpaperGuide(Context context, WallpaperList wallpaperList, int disPlayIndex, KeyguardWallpaperManager helper) {


        DebugLogUtil.d("Guide", String.format("sNeedNotExposureWallpaperGuide sExposeCount[%s]  sNeedGuideNewWallpaper[%s]  ", exposeCount, needNewWallpaper)); //打印log
        // The first exposeMaxCount calls only count. If exposeMaxCount were 3, calls 1 to 3 raise
        // the count to 3 and the 4th goes on.
        if (exposeCount < exposeMaxCount) {

            exposeCount += 1;
            return;
        }

        DebugLogUtil.d("Guide", String.format("sNeedNotExposureWallpaperGuide sNeedGuideScrollUp[%s]  sNeedGuideSlideAround[%s]  sNeedGuideNewWallpaper[%s]  ", needScrollUp, needSlideAround, needNewWallpaper)); //打印log
        // Waits until scroll-up, slide-around and new-wallpaper are no longer needed.
        if (needScrollUp || needSlideAround || needNewWallpaper) {
            return;
        }

        DebugLogUtil.d("Guide", String.format("sNeedNotExposureWallpaperGuide sIsStartNotExposureWallpaperGuide[%s]  ", notExposeStarted)); //打印log
        if (notExposeStarted == 0) {
            return;
        }
        DebugLogUtil.d("Guide", String.format("sNeedNotExposeWallpaperGuide sSamedayShowCountNotExposeGuide[%s]  sSamedayShowMaxCountNotExposeGuide[%s]  ", sameDayShowCount, sameDayMaxCount)); //打印log
        // The daily cap is checked before the time gap. showWallpaperGuide resets exposeCount and
        // lastExposeTime, which restarts this cycle.
        if (sameDayShowCount >= sameDayMaxCount) {
            return;
        }


        DebugLogUtil.d("Guide", String.format("sNeedNotExposureWallpaperGuide currentTimeMillis[%s]  sSamedayShowIntervalTimeNotExposureGuid[%s]  ", (System.currentTimeMillis() - lastExposeTime), exposeInterval)); //打印log
        if ((System.currentTimeMillis() - lastExposeTime) < exposeInterval && System.currentTimeMillis() > sameDayShowCount) {
            return;
        }

        int isRL = chooseExposeSide(wallpaperList, disPlayIndex);
        DebugLogUtil.d("Guide", String.format("sNeedNotExposureWallpaperGuide isRL[%s]  ", isRL)); //打印log
        // -1 means both neighbours were already exposed, so there is no side to point at.
        if (isRL == -1) {
            return;
        }
        showWallpaperGuide(context, helper, wallpaperList, isRL, disPlayIndex);
    }

    public static void onTouchEvent(Context context, MotionEvent ev) {
        // ACTION_UP and ACTION_CANCEL both end the touch, so a cancelled gesture also runs
        // onTouchUp.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                onGuideTouchDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                onTouchUp();
                break;
        }
    }

    /**
     * 判断从哪一边显示壁纸提示
     *
     * @param wallpaperList
     * @param disPlayIndex
     */
    private static int chooseExposeSide(WallpaperList wallpaperList, int disPlayIndex) {


        // The neighbours wrap around. With 5 wallpapers, index 0 has neighbours 4 and 1, and index
        // 4 has neighbours 3 and 0.
        Wallpaper lastWallpaper = wallpaperList.get(disPlayIndex == 0 ? wallpaperList.size() - 1 : disPlayIndex - 1);
        Wallpaper nextWallpaper = wallpaperList.get(disPlayIndex == wallpaperList.size() - 1 ? 0 : disPlayIndex + 1);

        boolean leftExposure = lastWallpaper.isExposure();
        boolean rightExposure = nextWallpaper.isExposure();

        Log.d("Guide", "leftExposure    " + leftExposure + "     rightExposure    " + rightExposure);
        // Exactly one exposed neighbour picks the other side: 1 for the previous wallpaper, 2 for
        // the next one.
        if (leftExposure || rightExposure) {
            if (!leftExposure) {
                return 1;
            }
            if (!rightExposure) {
                return 2;
            }
            return -1;
        } else {

            int leftGeneralExpect = lastWallpaper.getGeneralExpect();
            int rightGeneralExpect = nextWallpaper.getGeneralExpect();
            Log.d("Guide", "leftGeneralExpect     " + leftGeneralExpect + "     rightGeneralExpect    " + rightGeneralExpect);
            // If neither neighbour is exposed, the larger general expect value wins, and a tie
            // goes to side 1.
            if (leftGeneralExpect >= rightGeneralExpect) {
                return 1;
            } else {
                return 2;
            }
        }


    }


    /**
     * 显示view
     *
     * @param exposureInfo
     * @param disPlayIndex
     */
    public static void showWallpaperGuide(final Context context, final KeyguardWallpaperManager helper, final WallpaperList wallpaperList, int exposureInfo, int disPlayIndex) {
        // Resets the counters read by showNotExposeWallpaperGuide and starts scroll statistics for
        // the displayed index before asking the callback to scroll.
        newWallpaperShown = true;
        exposeCount = 0;
        lastExposeTime = System.currentTimeMillis();

        GuideScrollStatistics.getInstance().startScrollStatistics(disPlayIndex);

        callback.onPageScrolled(helper.getListView(), exposureInfo, guideStyle, guideDelayMs);

    }

    /**
     * Returns false at once while needNewWallpaper is false. In NEW_WALLPAPER a call re-shows the
     * hint if the screen allows it.
     */
    public static boolean guideNewWallpaper(WallpaperList WallpaperList) {
        if (!needNewWallpaper) {
            return false;
        }

        DebugLogUtil.d("Guide", String.format("guideNewWallpaperIfNeeded guideState[%s], sGuideNewWallpaperNext[%s]", state, newWallpaperNext));
        if (state == GuideState.NEW_WALLPAPER) {

            if (canShowGuide() && callback != null) {
                callback.setCurrentIndex(View.VISIBLE);
                return true;
            }
        } else if (newWallpaperNext) {
            int wallpaperCount = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getAdapterCount();
            if (canShowGuide() && wallpaperCount >= 2 && isIdle()) {
                if (callback != null && callback.isCancelled()) {
                    setState(GuideState.NEW_WALLPAPER);
                    newWallpaperNext = false;
                    return true;
                }
            }
        } else if (WallpaperList != null && WallpaperList.size() >= 2) {
            if (canShowGuide() && isIdle()) {
                if (callback != null && callback.isCancelled()) {
                    setState(GuideState.NEW_WALLPAPER);
                    newWallpaperNext = false;
                    return true;
                }
            } else {
                newWallpaperNext = true;
            }
        }

        return false;
    }

    public static void hideNewWallpaperGuide() {

        if (state == GuideState.NEW_WALLPAPER) {
            DebugLogUtil.d("Guide", "hide guide new wallpaper");
            if (callback != null) {
                callback.setCurrentIndex(View.GONE);
            }
        }
    }

    /**
     * Unlike hideAllGuides, this leaves the full-screen hint and the callback's hideGuide alone.
     */
    public static void hideMostGuides() {
        hideClickLinkGuide();
        hideClickMenuGuide();
        hideScrollUpGuide();
        hideSlideAroundGuide();
        hideNewWallpaperGuide();
    }

    /**
     * Counts only registered items that are still showable, so items closed by dismissItemGuide no
     * longer block the click-link and full-screen hints.
     */
    public static boolean hasGuideItem() {

        boolean exits = false;
        for (Item.Pos pos : Item.Pos.values()) {
            Item item = itemMap.get(pos);
            if (item != null && item.isShowable()) {
                exits = true;
                break;
            }
        }

        return exits;
    }

    public static boolean isMenuGuideEnabled() {
        return menuGuideEnabled;
    }

    public static boolean isMoreGuideEnabled() {
        return moreGuideEnabled;
    }
}
