package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pritevik.navi.keyguard.view.CaptionsLayout;

/**
 * Lets the wallpaper's captions take a touch first: a gesture that starts on the caption body
 * goes to the captions and not to the lock screen's own scrolling.
 */
public class CaptionsManager {
    private static final CaptionsManager INSTANCE = new CaptionsManager();

    private Context context;
    private boolean captionsTouched;

    public static CaptionsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void release() {
        context = null;
        captionsTouched = false;
    }

    /** True while the gesture began on the caption body. */
    public boolean interceptTouch(MotionEvent event) {
        if (context == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            CaptionsLayout captions = UIController.getInstance().getCaptionsLayout();
            RectF body = captions != null ? captions.getCaptionsBodyRectF() : null;
            captionsTouched = body != null && body.contains(event.getRawX(), event.getRawY());
        }
        return captionsTouched;
    }
}
