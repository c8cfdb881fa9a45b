/*
 * Callback contract that reports when a touch begins and ends, and whether a touch is in progress.
 */
package com.pritevik.navi.keyguard.picturepage.widget;

import android.view.MotionEvent;

public interface TouchStateListener {

    void onTouchStarted(MotionEvent event);

    boolean isTouchActive();

    void onTouchEnded(MotionEvent event);
}
