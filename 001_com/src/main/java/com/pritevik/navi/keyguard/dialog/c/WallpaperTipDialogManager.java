/*
 * Decides when to show three kinds of wallpaper tip dialog and records how the user answered them.
 * Flags loaded from preferences in init gate the tips. onWallpaperPageChanged tries the once-a-day
 * more tip and then the reverse-scroll tip, while the extra tip is shown only on request. Every
 * dialog calls back into onOptionClick with its type, which persists the matching clicked flag or
 * runs the extra action. init must run first, since it sets the context that every dialog,
 * preference and event call uses.
 */
package com.pritevik.navi.keyguard.dialog.c;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.ui.LockedGuideUtil;
import com.pritevik.navi.keyguard.ui.menu.MenuLockHelper;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多壁纸提示框管理器
 */
public class WallpaperTipDialogManager implements WallpaperTipDialog.OnTipClickListener {
    public static final int DIALOG_TYPE_MORE = 0;
    public static final int DIALOG_TYPE_REVERSE = 1;
    public static final int DIALOG_TYPE_EXTRA = 2;

    /**
     * The fewest exposed wallpapers, as counted by the wallpaper manager, before the reverse tip
     * can appear.
     */
    public static final int REVERSE_REQUEST_MIN_EXPOSURE_COUNT = 5;

    public static final int DEFAULT_NO_POSITION = -1;

    /**
     * How many pages the user must move left of the anchor page before the reverse tip is
     * considered.
     */
    public static final int REVERSE_INDEX_OFFSET = 2;
    private boolean moreCopyClicked = false;
    private boolean todayShown = false;
    private boolean isMoreRequest = false;
    private boolean reverseCopyClicked = false;
    private boolean moreWallpaperShown = false;

    private int exposureCount;
    /**
     * Anchor page index for detecting backward scrolling; DEFAULT_NO_POSITION means no anchor is
     * set.
     */
    private int reverseIndex = DEFAULT_NO_POSITION;

    private Context context;

    /**
     * The holder class defers creating the single instance until getInstance first runs, and class
     * initialization guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final WallpaperTipDialogManager INSTANCE = new WallpaperTipDialogManager();
    }

    public static WallpaperTipDialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null when there is no host manager; callers then fall back to 0 for both page
     * indices and exposure counts.
     */
    private KeyguardWallpaperManager getWallpaperManager() {
        KeyguardViewHostManager hostManager = KeyguardViewHostManager.getInstance();
        if (hostManager == null) {
            return null;
        }
        return hostManager.getKeyguardWallpaperManager();
    }

    /**
     * 处理引导提示框的点击
     */
    private void onMoreTipAction() {
        //统计点击事件
        HKAgent.onCommonEvent(context, 2200002);
        // Reached only from the extra-type dialog through onOptionClick. After the click event is
        // recorded, any pending guide is cancelled and the current wallpaper is unlocked.
        LockedGuideUtil.cancelGuideIfNeeded();
        MenuLockHelper.unlockCurrentWallpaper(context);
    }


    /**
     * 展示"更多好看的"弹框
     */
    private void showMoreTipIfNeeded() {
        if (!canShowMoreTip()) {
            return;
        }
        // The count is read before the dialog is built because the tip text is formatted with it.
        // Marking today as shown afterwards blocks another showing until onOneDayChange clears the
        // flag.
        exposureCount = getExposureCount();
        showMoreTipDialog();
        saveTodayDisplay(true);
    }

    /**
     * All four conditions must hold: the tip was not yet clicked, it was not shown today, the last
     * request was a more request, and the more wallpapers have been shown.
     */
    private boolean canShowMoreTip() {
        if (moreCopyClicked) {
            DebugLogUtil.d("WallpaperTipDialogManager", "moreTipDialog clicked.");
            return false;
        }
        if (todayShown) {
            DebugLogUtil.d("WallpaperTipDialogManager", "moreTipDialog shown today.");
            return false;
        }
        if (!isMoreRequest) {
            DebugLogUtil.d("WallpaperTipDialogManager", "moreTipDialog not more request.");
            return false;
        }
        if (!moreWallpaperShown) {
            DebugLogUtil.d("WallpaperTipDialogManager", "moreTipDialog more wallpaper not show.");
            return false;
        }
        return true;
    }

    private boolean canShowReverseTip() {
        if (reverseCopyClicked) {
            DebugLogUtil.d("WallpaperTipDialogManager", "reverseTipDialog clicked.");
            return false;
        }
        return true;
    }

    /**
     * Set in memory and in preferences so init restores it after a restart; once set, the more tip
     * never passes canShowMoreTip again.
     */
    private void saveMoreCopyClicked() {
        DebugLogUtil.d("WallpaperTipDialogManager", "saveMoreCopyThatClicked.");
        moreCopyClicked = true;
        AppPreferencesBase.setMoreWallpaperTipClicked(context, true);
    }

    private void saveReverseCopyClicked() {
        DebugLogUtil.d("WallpaperTipDialogManager", "saveReverseCopyThatClicked.");
        reverseCopyClicked = true;
        AppPreferencesBase.setReverseScrollTipClicked(context, true);
    }

    /**
     * Position of the wallpaper in the list as reported by the wallpaper manager, or 0 when there
     * is no manager.
     */
    private int getPageIndex(Wallpaper wallpaper, WallpaperList list) {
        KeyguardWallpaperManager wallpaperManager = getWallpaperManager();
        if (wallpaperManager == null) {
            return 0;
        }
        return wallpaperManager.indexOfWallpaperById(wallpaper, list);
    }

    private int getExposureCount() {
        KeyguardWallpaperManager wallpaperManager = getWallpaperManager();
        if (wallpaperManager == null) {
            return 0;
        }
        return wallpaperManager.countExposedWallpapers();
    }

    private void showReverseTipDialog() {
        WallpaperTipDialog dialog = new WallpaperTipDialog(context, DIALOG_TYPE_REVERSE);
        dialog.setCallback(this);
        String tipText = context.getString(R.string.reverse_scroll_tip_text);
        String buttonText = context.getString(R.string.I_got_it);
        dialog.setTipText(tipText);
        dialog.setButtonText(buttonText);
        dialog.alert(context);
    }

    private void maybeShowReverseTip(Wallpaper lastPage, Wallpaper currentWallpaper, WallpaperList wallpaperList) {
        if (!canShowReverseTip()) {
            return;
        }
        if (lastPage == null || currentWallpaper == null) {
            DebugLogUtil.d("WallpaperTipDialogManager", "page = null.");
            return;
        }
        // 未达到出现弹框的最低曝光量
        int exposureCount = getExposureCount();
        if (exposureCount < REVERSE_REQUEST_MIN_EXPOSURE_COUNT) {
            DebugLogUtil.d("WallpaperTipDialogManager", "exposureCnt not enough.");
            return;
        } else {
            int currentPageIndex = getPageIndex(currentWallpaper, wallpaperList);
            // 右翻（从左向右）后重新设置初始位置
            int lastPageIndex = getPageIndex(lastPage, wallpaperList);
            int distance = currentPageIndex - lastPageIndex;
            // The anchor moves to the current page on a forward or zero move, when no anchor is
            // set, or when it sits on the list's last index. Example with 10 pages: moving from 5
            // to 6 sets the anchor to 6; moving from 6 back to 5 leaves it, so distRight is 1.
            if (distance >= 0 || reverseIndex == DEFAULT_NO_POSITION || reverseIndex == wallpaperList.size() - 1) {
                reverseIndex = currentPageIndex;
            }
            int distRight = reverseIndex - currentPageIndex;
            // Continuing the example, moving from 5 to 4 gives distRight 2 and the tip is checked.
            // The anchor is cleared whether or not the tip shows, so the next backward run needs a
            // fresh anchor.
            if (distRight >= REVERSE_INDEX_OFFSET) {
                DebugLogUtil.d("WallpaperTipDialogManager", "reverse index suit.");
                if (isReverseIndexValid(currentPageIndex,wallpaperList)) {
                    showReverseTipDialog();
                }
                resetReverseIndex();
            }

        }
    }

    /**
     * 更新今日是否展示过更多壁纸弹框
     */
    private void saveTodayDisplay(boolean isTodayDisplay) {
        DebugLogUtil.d("WallpaperTipDialogManager", "saveTodayDisplay isTodayDisplay = " + isTodayDisplay);
        todayShown = isTodayDisplay;
        AppPreferencesBase.setMoreWallpaperTipTodayShow(context, todayShown);
    }

    /**
     * 弹出更多提示框
     */
    private void showMoreTipDialog() {
        WallpaperTipDialog dialog = new WallpaperTipDialog(context, DIALOG_TYPE_MORE);
        dialog.setCallback(this);
        // The more_wallpaper_tip_text resource is formatted with the exposure count stored by
        // showMoreTipIfNeeded.
        String tipText = context.getString(R.string.more_wallpaper_tip_text, exposureCount);
        String buttonText = context.getString(R.string.I_got_it);
        dialog.setTipText(tipText);
        dialog.setButtonText(buttonText);
        dialog.alert(context);
    }

    /**
     * The context is stored at once, but the four flags load on a worker thread, so they keep
     * their false defaults until it finishes. moreWallpaperShown is never loaded and comes only
     * from setMoreWallpaperShown.
     */
    public void init(Context context) {
        this.context = context;
        NotImmediateWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                isMoreRequest = AppPreferencesBase.isMoreWallpaperRequest(WallpaperTipDialogManager.this.context);
                moreCopyClicked = AppPreferencesBase.getMoreWallpaperTipClicked(WallpaperTipDialogManager.this.context);
                todayShown = AppPreferencesBase.getMoreWallpaperTipTodayShow(WallpaperTipDialogManager.this.context);
                reverseCopyClicked = AppPreferencesBase.getReverseScrollTipClicked(WallpaperTipDialogManager.this.context);
                DebugLogUtil.d("WallpaperTipDialogManager", String.format("initTipArgs isMoreRequest = %b, isMoreCopyThatClicked = %b, isTodayDisplay = %b, isReverseCopyClicked = %b",
                        isMoreRequest, moreCopyClicked, todayShown, reverseCopyClicked));
            }
        });
    }


    /**
     * The value is sent as the event's only label, as a decimal string.
     */
    public void reportEvent(int eventId, int value) {
        List<String> labels = new ArrayList<String>();
        labels.add(String.valueOf(value));
        HKAgent.onCommonEvent(context, eventId, labels);
    }
    void resetReverseIndex() {
        reverseIndex = DEFAULT_NO_POSITION;
    }

    @Override
    public void onOptionClick(int type) {
        DebugLogUtil.d("WallpaperTipDialogManager", "onClick --> type = " + type);
        // Each dialog type maps to one action; any other value is only logged.
        switch (type) {
            case DIALOG_TYPE_EXTRA:
                onMoreTipAction();
                break;
            case DIALOG_TYPE_MORE:
                saveMoreCopyClicked();
                break;
            case DIALOG_TYPE_REVERSE:
                saveReverseCopyClicked();
                break;
        }
    }

    public void setMoreWallpaperShown(boolean show) {
        moreWallpaperShown = show;
    }

    public void onWallpaperPageChanged(Wallpaper lastPage, Wallpaper currentWallpaper, WallpaperList list) {
        // A null or empty list shows nothing; otherwise the more tip is tried before the reverse
        // tip.
        if (list == null || list.isEmpty()) {
            return;
        }
        showMoreTipIfNeeded();
        maybeShowReverseTip(lastPage, currentWallpaper, list);
    }

    /**
     * The page left of the target must be exposed, wrapping to the last page when the target is 0,
     * and the first and last pages must not both be exposed. A null at any checked position also
     * fails. With 10 pages and target 0, page 9 is the one checked.
     */
    private boolean isReverseIndexValid(int targetIndex, WallpaperList list) {
        int size = list.size();
        int targetLeft = targetIndex - 1;
        if (targetLeft < 0) {
            targetLeft = size - 1;
        }
        Wallpaper leftPage = list.get(targetLeft);
        if (leftPage == null || !leftPage.isExposure()) {
            DebugLogUtil.d("WallpaperTipDialogManager", "left page not exposure.");
            return false;
        }
        Wallpaper firstWallpaper = list.get(0);
        Wallpaper lastWallpaper = list.get(size - 1);
        if (firstWallpaper == null || lastWallpaper == null
                || (firstWallpaper.isExposure() && lastWallpaper.isExposure())) {
            DebugLogUtil.d("WallpaperTipDialogManager", "first and last page exposure.");
            return false;
        }
        return true;
    }

    public void showExtraTipDialog(int extraWallpaperCount) {
        reportEvent(2200001, extraWallpaperCount);
        WallpaperTipDialog dialog = new WallpaperTipDialog(context, DIALOG_TYPE_EXTRA);
        dialog.setCallback(this);
        // Element 0 becomes the tip text and element 1 the button text. An empty tip leaves the
        // dialog showing a single space, and an empty button text falls back to I_got_it.
        String[] guideTexts = LockedGuideUtil.getGuideTexts(context);
        dialog.setTipText(guideTexts[0]);
        dialog.setButtonText(guideTexts[1]);
        dialog.alert(context);
    }

    public void setMoreRequest(boolean isMore) {
        DebugLogUtil.d("WallpaperTipDialogManager", "saveRequestType isMoreRequest = " + isMore);
        // Kept in memory and persisted so init restores it on the next start.
        isMoreRequest = isMore;
        AppPreferencesBase.setMoreWallpaperRequest(context, isMore);
    }

    /**
     * 跨天时的逻辑
     */
    public void onOneDayChange() {
        // 隔天触发
        DebugLogUtil.d("WallpaperTipDialogManager", "onOneDayChange -->");
        // Only an unclicked tip is re-enabled for the new day; once clicked, the tip stays hidden
        // anyway.
        if (!moreCopyClicked) {
            saveTodayDisplay(false);
        }
    }

    /**
     * Clears the reverse-scroll anchor so backward counting starts again from the next page
     * change.
     */
    public void onTipDismissed() {
        resetReverseIndex();
    }
}
