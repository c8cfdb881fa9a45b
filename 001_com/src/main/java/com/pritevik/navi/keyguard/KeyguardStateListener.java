package com.pritevik.navi.keyguard;

import android.os.Bundle;

import com.pritevik.storylocker.entity.Wallpaper;

/**
 * Hears the lock screen's state from KeyguardUpdateMonitor; each view overrides the events it
 * needs, the others do nothing.
 */
public abstract class KeyguardStateListener {

    public void onScreenTurnedOn() {
    }

    public void onScreenTurnedOff() {
    }

    public void onShow(Bundle options) {
    }

    public void onHide() {
    }

    public void onScrollBegin() {
    }

    public void onScrollEnd() {
    }

    public void onKeyguardStateChanged() {
    }

    public void onKeyguardShown() {
    }

    public void onKeyguardHidden() {
    }

    public void onKeyguardDismissed() {
    }

    public void onKeyguardOccluded() {
    }

    public void onKeyguardGoingAway() {
    }

    public void onWallpaperChanged(Wallpaper wallpaper) {
    }

    public void onPageChanged() {
    }
}
