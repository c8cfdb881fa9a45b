package com.pritevik.navi.keyguard.tripartite;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;

public abstract class WallpaperApplier {
    public abstract void applyWallpaper(String str, int i, Context context);

    public void applyToKeyguard(String str, int i, int type) {
        KeyguardViewHostManager keyguardViewHostManager = KeyguardViewHostManager.getInstance();
        if (keyguardViewHostManager != null) {
            keyguardViewHostManager.getKeyguardWallpaperManager().updateThirdPartyWallpaper(str, i, type);
        }
    }
}
