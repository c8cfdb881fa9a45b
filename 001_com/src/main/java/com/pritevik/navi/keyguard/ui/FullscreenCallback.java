package com.pritevik.navi.keyguard.ui;

/** Hears the fullscreen mode of the lock screen page being entered or left. */
public interface FullscreenCallback {
    /** Fullscreen is entered: a running change of the page stops where it is. */
    void onCancel();

    /** Fullscreen is left, with or without an animation. */
    void onAnimatedState(boolean animated);
}
