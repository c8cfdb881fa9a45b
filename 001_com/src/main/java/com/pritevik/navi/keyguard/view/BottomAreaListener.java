package com.pritevik.navi.keyguard.view;

import com.pritevik.storylocker.entity.Wallpaper;

/**
 * A view of the lock screen page that follows its scrolling and its wallpaper. The horizontal
 * page scroll arrives as onHorizontalOffset, the vertical scroll of the page as onScroll and the
 * fullscreen switch as onFullscreenChanged; the other events are overridden by the views that
 * get them.
 */
public abstract class BottomAreaListener extends AbstractWallpaperListener {

    @Override
    public void onScrollMoving(int distanceX) {
        onHorizontalOffset(distanceX);
    }

    @Override
    public void onOffsetChanged(float offset, float lastOffset) {
        onScroll(offset, lastOffset);
    }

    @Override
    public void onWallpaperSwitched(Wallpaper wallpaper, boolean fullScreen, boolean animated) {
        onFullscreenChanged(wallpaper, fullScreen, animated);
    }

    public void onHorizontalOffset(int offset) {
    }

    public void onScroll(float offset, float lastOffset) {
    }

    public void onScrollEnd(float distance, float velocity) {
    }

    public void onScrolled(float offset, float progress) {
    }

    public void onScrollMoved(float pagePosition, float pageProgress) {
    }

    public void onDrag(float offset, float lastOffset) {
    }

    public void onDragMoved(float moveX, float moveY) {
    }

    public void onDragProgress(float progress, float velocity) {
    }

    public void onDragOffset(float offset, float velocity) {
    }

    public void onOffsetChanged(int offset) {
    }

    public void onPositionChanged(int position) {
    }

    public void onScaleChanged(float scale, float recommendScale) {
    }

    public void onWallpaperBound(Wallpaper wallpaper) {
    }

    public void onWallpaperUpdated(Wallpaper wallpaper, boolean first, boolean second) {
    }

    public void onPlayerVisibility(Wallpaper wallpaper, boolean invisible, boolean darkTheme) {
    }

    public void onFullscreenChanged(Wallpaper wallpaper, boolean fullScreen, boolean hideToFull) {
    }

    public void onProgressBarMove(int type, int index, int urlIndex, int directoryIndex, int count) {
    }
}
