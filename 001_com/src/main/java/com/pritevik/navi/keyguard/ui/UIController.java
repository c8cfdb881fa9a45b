/*
 * Central hub for lock-screen UI events. Components register an AbstractWallpaperListener under a
 * string key, and the keyguard host calls the notify, scroll and screen methods here, which pass
 * each event on to every listener. Two flags gate many of these broadcasts. keyguardVisible is set
 * true at screen-off and cleared by the first screen-on handler after that. scrolling is set when
 * a scroll begins and cleared by scroll end or by a screen-on at the home position. The class also
 * holds the keyguard page, captions layout, locked flag view and menu delegate, and it remembers
 * the last click listener so it can hand it to listeners that register later.
 */
package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.pritevik.navi.keyguard.AmigoKeyguardPage;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.picturepage.KeyguardListView;
import com.pritevik.navi.keyguard.ui.menu.MenuController;
import com.pritevik.navi.keyguard.view.AbstractWallpaperListener;
import com.pritevik.navi.keyguard.view.CaptionsLayout;
import com.pritevik.navi.keyguard.view.KeyguardUpperRightView;
import com.pritevik.navi.keyguard.view.LockedFlagView;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;

import java.util.HashMap;
import java.util.Map;

public class UIController {

    /**
     * Created lazily by getInstance, which then returns the same object on every later call.
     */
    private static UIController instance;

    private AmigoKeyguardPage keyguardPage;

    /**
     * Registering an existing key replaces its listener. Broadcasts iterate a HashMap, so
     * listeners receive events in no fixed order.
     */
    private HashMap<String, AbstractWallpaperListener> viewListeners = new HashMap<String, AbstractWallpaperListener>();

    private KeyguardWallpaperManager wallpaperManager;

    /**
     * Starts true and is set true again by onScreenTurnedOff; the screen-on handlers act only
     * while it is true and then clear it.
     */
    private boolean keyguardVisible = true;

    /**
     * Gates notifyPageChanged, notifyHomeStateChanged and onScreenTurnedOnHomeNotify: while it is
     * false, they send nothing.
     */
    private boolean scrolling = false;
    private MenuController wallpaperDelegate;
    private CaptionsLayout captionsLayout;
    private LockedFlagView lockedFlagView;
    /**
     * 8 means no click listener has been set; registerViewListener replays the listener only when
     * the type differs from 8.
     */
    private int pendingClickType = 8;
    private View.OnClickListener clickListener = null;
    /**
     * Kept as the settings provider last told them; no view reads them.
     */
    private boolean secureSettingEnabled = true;
    private boolean lockScreenStateEnabled = true;

    /**
     * 私有构造函数
     */
    private UIController() {

    }

    public static UIController getInstance() {
        if (instance == null) {
            instance = new UIController();
        }
        return instance;
    }

    public void onScreenTurnedOn(Context context) {
        DebugLogUtil.d("UIController", "UIController onScreenTurnedOn--1-" + isKeyguardVisible());

        // Acts only once per screen-off cycle, because it clears the flag it checks.
        if (isKeyguardVisible()) {
            setKeyguardVisible(false);
            notifyScreenOn();
        }
    }

    public void onScreenTurnedOnHome(Context context) {
        if (isKeyguardVisible()) {
            setKeyguardVisible(false);
            // Unlike onScreenTurnedOn, this sends onRefresh, and only at the home position. Away
            // from home the flag is still cleared but nothing is sent and scrolling is kept.
            if (KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion()) {
                for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
                    entry.getValue().onRefresh();
                }
                scrolling = false;
            }

        }
    }

    public int getBottomAreaTop() {
        // Returns Integer.MAX_VALUE when either the page or its bottom area is missing.
        return ((keyguardPage != null) && (keyguardPage.getmBottomArea() != null)) ? keyguardPage
                .getmBottomArea().getTop()
                : Integer.MAX_VALUE;
    }

    public CaptionsLayout getCaptionsLayout() {
        return captionsLayout;
    }

    public KeyguardWallpaperManager getWallpaperManager() {
        if (wallpaperManager == null) {
            // The manager is cached once it is non-null; a null from the host manager is requested
            // again on the next call.
            wallpaperManager = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager();
        }
        return wallpaperManager;
    }

    public boolean isKeyguardVisible() {
        return keyguardVisible;
    }

    public void refreshAllViews() {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().updateView();
        }
    }

    public void onScreenTurnedOff() {

        // Order: leave fullscreen, notify the guide util, send onShow to every listener, and only
        // then set the flag.
        FullscreenController.exitFullscreen();
        LockedGuideUtil.onScreenTurnedOff();
        cancelAnimators();
        DebugLogUtil.d("UIController", "UIController onScreenTurnedOff");
        setKeyguardVisible(true);
    }

    public void onUnlockScrollBegin() {
        // scrolling is set and the notification hidden even when the flag makes the method return
        // early.
        scrolling = true;
        KeyguardViewHostManager.getInstance().hideKeyguardNotification();
        if (keyguardVisible) {
            return;
        }

        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onScrollBegin();
        }
    }

    public void beginScroll() {
        scrolling = true;
    }

    public void endScroll() {
        // Listeners get onScrollEnd only while keyguardVisible is false, but scrolling is cleared
        // either way; endScrollForced skips this check.
        if (!keyguardVisible) {
            for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
                entry.getValue().onScrollEnd();
            }
        }
        scrolling = false;
    }

    public void endScrollForced() {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onScrollEnd();
        }
        scrolling = false;
    }

    public void cancelAnimators() {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            // Sends onShow; in the pull-down wrapper's listener this cancels and resets the panel
            // animation.
            entry.getValue().onShow();
        }
    }

    public void notifyScreenOn() {
        // Away from the home position, neither the onHide notification nor the scrolling reset
        // happens.
        if (KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion()) {
            for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
                entry.getValue().onHide();
            }
            scrolling = false;
        }

    }

    public void notifyHomeStateChanged(boolean isHomePosition) {
        boolean isYAtHomePosition = KeyguardViewHostManager.getInstance()
                .isAmigoHostYAtHomePostion();
        // Forwards only when the keyguard is not flagged visible, a scroll is in progress and the
        // host is at home.
        if (!keyguardVisible && scrolling && isYAtHomePosition) {
            for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
                entry.getValue().onHomeStateChanged(isHomePosition);
            }
        }
    }

    public boolean handleKeyEvent(boolean isVolumeUp) {
        if (wallpaperDelegate != null) {
            // The volume flag is forwarded to handleBackKey; the result is false when no delegate
            // is set.
            return wallpaperDelegate.handleBackKey(isVolumeUp);
        }
        return false;
    }

    public void notifyPageChanged(int page) {
        // Page changes that arrive outside a scroll are dropped.
        if (scrolling) {
            for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
                entry.getValue().onPageChanged(page);
            }
        }
    }

    public void setKeyguardVisible(boolean keyguardVisible) {
        this.keyguardVisible = keyguardVisible;
    }

    public void setKeyguardPage(AmigoKeyguardPage keyguardPage) {
        this.keyguardPage = keyguardPage;
    }

    public void onDefaultUpdate() {

    }

    public void registerViewListener(String key, AbstractWallpaperListener listener) {
        boolean containsKey = false;
        // containsKey is used only for the log. A null listener is not stored, but the log and the
        // click replay below still run.
        containsKey = viewListeners.containsKey(key);
        if (listener != null) {
            viewListeners.put(key, listener);
        }

        DebugLogUtil.d("UIController", String.format(
                "registerViewChangedListener  size : %d," + " key : %s, containsKey : %s", viewListeners.size(), key,
                containsKey));
        // Replays the remembered click listener to all listeners, including ones that already have
        // it, so a listener registered after setClickListener still receives it.
        if (clickListener != null && pendingClickType != 8) {
            setClickListener(pendingClickType, clickListener);
        }

    }

    /**
     * 通知其他界面控件：当前电量状态
     */
    public void notifyPowerState(boolean pluggedOrCharging) {

        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onPowerStateChanged(pluggedOrCharging);
        }
    }

    public AmigoKeyguardPage getKeyguardPage() {
        return keyguardPage;
    }

    /**
     * 控制层锁屏显示时通知控件滑动效果的处理
     */
    public void onScreenTurnedOnHomeNotify(int page) {
        boolean isYAtHomePosition = KeyguardViewHostManager.getInstance()
                .isAmigoHostYAtHomePostion();
        if (!keyguardVisible && scrolling && isYAtHomePosition) {
            for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
                entry.getValue().onPageChanged(page);
            }
        }

    }

    public void unregisterViewListener(String key) {
        // Unregistering a key that is not present has no effect.
        if (viewListeners.containsKey(key)) {
            viewListeners.remove(key);
        }
    }

    public void setCaptionsLayout(CaptionsLayout captionsLayout) {
        this.captionsLayout = captionsLayout;
    }

    public void setLockedFlagView(LockedFlagView lockedFlagView) {
        this.lockedFlagView = lockedFlagView;
    }

    public void notifyDragMove(float x, float pastWidth) {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onDragged(x, pastWidth);
        }
    }

    public void setWallpaperDelegate(MenuController delegate) {
        wallpaperDelegate = delegate;
    }

    public void notifyCurrentWallpaperChanged(Wallpaper wallpaper) {
        // Compares by reference: only the exact current wallpaper object is forwarded to the
        // delegate.
        if (wallpaperDelegate != null && wallpaper == KeyguardWallpaperManager.getCurrentWallpaper()) {
            wallpaperDelegate.updateWallpaper(wallpaper);
        }
    }

    public void notifyWallpaperChanged(Wallpaper wallpaper) {
        // A null wallpaper is dropped before reaching any listener.
        if (wallpaper != null) {
            for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
                entry.getValue().onWallpaperChanged(wallpaper);
            }
        }
    }

    public void setUpperRightView(KeyguardUpperRightView keyguardUpperRightView) {

    }

    public void notifyPageScrolled(int offset) {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onScrollMoving(offset);
        }
    }

    public void notifyScrollOffset(float offset, float lastOffset) {
        // Same as notifyOffsetChanged; in the pull-down wrapper these calls end up in onDragged.
        notifyOffsetChanged(offset, lastOffset);
    }

    public void notifyOffsetChanged(float viewPortOffset, float pageOffset) {

        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onOffsetChanged(viewPortOffset, pageOffset);
        }

    }

    public void notifyVisibilityChanged(boolean isForward) {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onVisibilityChanged(isForward);
        }

    }

    public void notifyLayoutChanged(int windowWidth, int windowHeight, int deviceOrientation,
                                    int foldPosture, int rotation) {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onLayoutChanged(windowWidth, windowHeight, deviceOrientation, foldPosture, rotation);
        }

    }

    public void notifyWallpaperSwitched(Wallpaper wallpaper, boolean forward, boolean allowed) {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().onWallpaperSwitched(wallpaper, forward, allowed);
        }

    }

    public void setClickListener(int id, View.OnClickListener listener) {
        // Stored before the broadcast so that registerViewListener can replay it to listeners
        // added later.
        pendingClickType = id;
        clickListener = listener;
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().setActionListener(id, listener);
        }
    }

    public void setLockedFlagVisible(boolean visible, Wallpaper wallpaper) {
        // Compares by reference, and does nothing when no flag view has been set.
        if (lockedFlagView != null && wallpaper == KeyguardWallpaperManager.getCurrentWallpaper()) {
            lockedFlagView.setVisible(visible);
        }
    }

    public void setPanelEnabled(boolean enabled) {
        for (Map.Entry<String, AbstractWallpaperListener> entry : viewListeners.entrySet()) {
            entry.getValue().setPanelEnabled(enabled);
        }
    }

    public void setSecureSettingEnabled(boolean enabled) {
        secureSettingEnabled = enabled;
    }

    public void setLockScreenStateEnabled(boolean enabled) {
        lockScreenStateEnabled = enabled;
    }

    /**
     * Requires the list view to be a HorizontalListView with a non-empty adapter; with zero items
     * the modulo throws ArithmeticException. Example: with count 5 and page 7, current is 2, prev
     * is 1 and next is 3; with page 0, prev wraps to 4.
     */
    public boolean hasVideoNeighbor(int nextOrPrev) {
        KeyguardWallpaperManager manager = getWallpaperManager();
        final KeyguardListView listView = manager.getListView();
        final ListAdapter adapter = ((HorizontalListView) listView).getAdapter();
        int count = ((HorizontalListView) listView).getAdapter().getCount();
        int currentPage = (listView.getPage()) % count;
        int prev = (currentPage - 1 + count) % count;
        int next = (currentPage + 1) % count;
        Wallpaper currentWallpaper = (Wallpaper)adapter.getItem(currentPage);
        Wallpaper wallpaperPrev = (Wallpaper)adapter.getItem(prev);
        Wallpaper wallpaperNext = (Wallpaper)adapter.getItem(next);
        // If the current item has type 5, the result is true in any direction.
        if (currentWallpaper.getImageType() == 5) {
            return true;
        }

        // A positive argument checks the previous item and a negative one checks the next; zero
        // checks only the current item.
        if (nextOrPrev > 0 && wallpaperPrev.getImageType() == 5) {
            return true;
        }

        if (nextOrPrev < 0 && wallpaperNext.getImageType() == 5) {
            return true;
        }

        return false;
    }
}
