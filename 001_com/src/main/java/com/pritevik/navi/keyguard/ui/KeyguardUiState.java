package com.pritevik.navi.keyguard.ui;

import android.content.Context;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.DeviceUtils;

/**
 * What the lock screen can show now: whether the user's storage is still locked (before the
 * first unlock after boot) and whether a wallpaper's content is ready. The guides wait for both.
 */
public final class KeyguardUiState {
    private static volatile boolean curUserLocked;
    private static volatile boolean cctIsReady;

    private KeyguardUiState() {
    }

    /** Read again on each page change, with the wallpaper that is now current. */
    public static void update(Context context, Wallpaper current) {
        curUserLocked = !DeviceUtils.isUserUnlocked(context);
        cctIsReady = current != null;
    }

    public static boolean isCurUserLocked() {
        return curUserLocked;
    }

    public static boolean isCctIsReady() {
        return cctIsReady;
    }

    /** A touch changes neither state: both are read again on the next page change. */
    public static void onTouchUp() {
    }
}
