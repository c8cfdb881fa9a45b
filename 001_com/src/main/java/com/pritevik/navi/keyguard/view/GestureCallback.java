package com.pritevik.navi.keyguard.view;

/** Hears a vertical gesture on the lock screen: how far it has moved, and its release. */
public abstract class GestureCallback extends AbstractWallpaperListener {

    public void onMove(float distance, float velocity) {
    }

    public void onRelease(float distance, float velocity) {
    }
}
