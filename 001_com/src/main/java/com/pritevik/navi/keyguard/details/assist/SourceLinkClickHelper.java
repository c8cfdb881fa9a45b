package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.storylocker.entity.Wallpaper;

/** Opens the link of a wallpaper's source, the underlined name in its caption. */
public class SourceLinkClickHelper extends WallpaperDetailLinkClickHelper {

    public SourceLinkClickHelper(Context context) {
        super(context);
    }

    /** safeMode comes from the safe mode check; the link opens the same way in both modes. */
    public void onSourceLinkClick(Wallpaper wallpaper, boolean safeMode) {
        handleLinkClick(wallpaper, false);
    }

    public void handleLinkClick(Wallpaper wallpaper, boolean isWallpaperDetail) {
        handleOnClick(wallpaper, isWallpaperDetail);
    }

    @Override
    protected void onLinkClicked(Wallpaper wallpaper) {
        CarouselManager.getInstance().updateExposure(wallpaper);
    }

    @Override
    protected void dismissKeyguard(Context context) {
        KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
        if (manager != null) {
            manager.dismissKeyguard();
        }
    }
}
