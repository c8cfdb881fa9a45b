package com.ibimuyu.lockscreen.sdk.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the lock-screen magazine content SDK: it has no content source, so it preloads
 * nothing and makes no magazine view; the view type exists for the app's checks.
 */
public class MultiLoadWrapper {
    public void preLoadAd(String filePath) {
    }

    /** A lock-screen page of magazine content, shown, paused and released by the host. */
    public static class MagazineView extends FrameLayout {
        public MagazineView(Context context) {
            super(context);
        }

        public MagazineView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void resume() {
        }

        public void pause() {
        }

        public void release() {
            removeAllViews();
        }
    }
}
