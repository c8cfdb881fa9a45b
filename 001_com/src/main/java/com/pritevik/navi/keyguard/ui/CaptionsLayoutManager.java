package com.pritevik.navi.keyguard.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.pritevik.navi.keyguard.view.CaptionsLayout;

/**
 * Follows a gesture on the captions layout itself: while a finger rests on it, the layout is
 * showing and a downward drag from the top is left to it.
 */
public class CaptionsLayoutManager {
    private static final CaptionsLayoutManager INSTANCE = new CaptionsLayoutManager();

    private Context context;
    private boolean showing;

    public static CaptionsLayoutManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void release() {
        context = null;
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    /** The layout keeps the gesture it is showing for. */
    public boolean interceptTouch(MotionEvent event) {
        return context != null && showing;
    }

    public void onTouchEvent(MotionEvent event) {
        CaptionsLayout captions = UIController.getInstance().getCaptionsLayout();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                showing = captions != null && captions.isShown()
                        && captions.getCaptionsBodyRectF().contains(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showing = false;
                break;
            default:
                break;
        }
    }
}
