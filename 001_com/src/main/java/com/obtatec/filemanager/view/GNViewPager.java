/*
 * A ViewPager whose paging can be switched off with setEnableOnScrolling. While off, both touch
 * hooks return false, so the pager neither intercepts nor consumes touches. While on, it defers to
 * ViewPager, and an exception thrown there gives false instead of being passed to the caller.
 */
package com.obtatec.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class GNViewPager extends ViewPager {

    private boolean mIsEnabled = true;

    public GNViewPager(Context context) {
        super(context);
    }

    public GNViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsEnabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsEnabled) {
            return false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

    /**
     * Takes effect from the next touch event, which is when mIsEnabled is read.
     */
    public void setEnableOnScrolling(boolean enabled) {
        mIsEnabled = enabled;
    }
}
