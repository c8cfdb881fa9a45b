/*
 * Gives empty default bodies for the scroll callbacks of HorizontalListView.OnScrollListener and
 * for a wider set of wallpaper, lock-screen, visibility, layout and power notifications. A
 * subclass overrides only the callbacks it cares about. It keeps no state, and every method
 * returns without doing anything.
 */
package com.pritevik.navi.keyguard.view;

import android.view.View;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;

/**
 * Declared abstract although it has no abstract methods, so it can only be used through a
 * subclass.
 */
public abstract class AbstractWallpaperListener implements HorizontalListView.OnScrollListener {

    @Override
    public void onScrollBegin() {

    }

    public void onDragged(float distanceX, float distanceY) {

    }

    public void onEnabledChanged(boolean enabled) {

    }

    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onScrollEnd() {

    }

    public void onRefresh() {

    }

    public void onOffsetChanged(float offset, float viewOffset) {

    }

    public void onLayoutChanged(int width, int height, int oldWidth, int oldHeight, int state) {

    }

    public void setActionListener(int action, View.OnClickListener listener) {

    }

    public void onWallpaperChanged(Wallpaper w) {

    }

    public void onPositionSelected(int pos) {

    }

    public void onLoadingChanged(boolean isStart) {

    }

    public void onWallpaperApplied(Wallpaper w, boolean isOK, boolean isStart) {

    }

    public void onReset() {

    }

    @Override
    public void onScrollMoving(int distanceX) {

    }

    public void onLockStateChanged(boolean locked) {

    }

    public void onHide() {

    }

    public void onShow() {

    }

    public void updateView() {

    }

    public void onHomeStateChanged(boolean isHomePosition) {

    }

    public void onPageChanged(int page) {

    }

    public void onEmergencyVisibilityChanged(int visibility, View.OnClickListener listener) {

    }

    public void setPanelEnabled(boolean enabled) {

    }

    public void onPowerStateChanged(boolean pluggedOrCharging) {

    }

    /**
     * Like every other method here, this does nothing unless a subclass overrides it.
     */
    public void onWallpaperSwitched(Wallpaper wallpaper, boolean forward, boolean allowed) {

    }

}
