package com.pritevik.navi.keyguard.ui;

import android.content.Context;

import com.pritevik.navi.keyguard.AmigoKeyguardPage;

/**
 * Moves the lock screen page in and out of fullscreen: entering stops the page's running
 * animation; leaving without an animation puts the page back at once.
 */
public class FullscreenAnimator implements FullscreenCallback {
    private final AmigoKeyguardPage page;

    public FullscreenAnimator(Context context, AmigoKeyguardPage page) {
        this.page = page;
    }

    /** Stops the page's enter or exit animation where it is. */
    public void cancel() {
        page.animate().cancel();
    }

    @Override
    public void onCancel() {
        cancel();
    }

    @Override
    public void onAnimatedState(boolean animated) {
        if (!animated) {
            cancel();
            page.setAlpha(1f);
        }
    }
}
