/*
 * Base for the type-specific appliers, which store a wallpaper and then call applyToKeyguard with
 * its saved name.
 */
package com.pritevik.navi.keyguard.tripartite;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;

public abstract class WallpaperApplier {
    public abstract void applyWallpaper(String wallpaperPath, int isLocked, Context context);

    /**
     * Does nothing when KeyguardViewHostManager has no instance.
     */
    public void applyToKeyguard(String wallpaperName, int isLocked, int type) {
        KeyguardViewHostManager keyguardViewHostManager = KeyguardViewHostManager.getInstance();
        if (keyguardViewHostManager != null) {
            keyguardViewHostManager.getKeyguardWallpaperManager().updateThirdPartyWallpaper(wallpaperName, isLocked, type);
        }
    }
}
