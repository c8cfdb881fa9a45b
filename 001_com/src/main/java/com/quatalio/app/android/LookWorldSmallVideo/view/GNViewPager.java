/*
 * Wraps ViewPager so that paging by finger can be switched off and so that errors from the
 * superclass touch handling do not reach the caller. While mIsEnabled is false, both touch methods
 * return false at once, so the pager neither intercepts nor consumes the gesture.
 */
package com.quatalio.app.android.LookWorldSmallVideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that swallows exceptions thrown while handling touch events.
 */
public class GNViewPager extends ViewPager {

    private boolean mIsEnabled = true;

    public GNViewPager(Context context) {
        super(context);
    }

    public GNViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * If mIsEnabled is false, ViewPager cannot scroll by finger.
     */
    public void setEnableOnScrolling(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsEnabled) {
            return false;
        } else {
            // ret starts as false, so a failed intercept leaves the event to the children.
            boolean ret = false;
            try {
                ret = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsEnabled) {
            return false;
        } else {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }
}
