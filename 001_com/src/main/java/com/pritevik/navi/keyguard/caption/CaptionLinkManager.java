package com.pritevik.navi.keyguard.caption;

import com.pritevik.navi.keyguard.carousel.CarouselManager;
import com.pritevik.navi.keyguard.details.assist.KeyguardDetailLinkClickHelper;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;

/**
 * The caption links of the lock screen. The showing caption is the one whose link page was
 * opened from here; the pending caption is the one whose link the user chose on the lock screen,
 * which the link helper records with the carousel before the page opens, and which the lock
 * screen opens again once its wallpaper shows and no page of the link is up.
 */
public class CaptionLinkManager {
    private static final CaptionLinkManager INSTANCE = new CaptionLinkManager();

    private volatile Caption showingCaption;

    public static CaptionLinkManager getInstance() {
        return INSTANCE;
    }

    public void setShowingCaption(Caption caption) {
        showingCaption = caption;
    }

    /** The pending caption. */
    public Caption getCaption() {
        return CarouselManager.getInstance().getCaption();
    }

    public void setPendingCaption(Caption caption) {
        CarouselManager.getInstance().setCaption(caption);
    }

    /** Opens the link of the wallpaper's caption on the calling thread, as a click on it does. */
    public void openCaptionLink(Wallpaper wallpaper) {
        if (wallpaper == null || wallpaper.getCaption() == null) {
            return;
        }
        showingCaption = wallpaper.getCaption();
        KeyguardDetailLinkClickHelper.getInstance(Global.getContext()).dispatchLinkClick(wallpaper, false);
    }
}
