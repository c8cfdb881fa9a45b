/*
 * A ViewPager whose swiping can be switched off. When mScrollEnable is false, both interception
 * and touch handling report the event as unhandled, so the pager neither steals nor consumes
 * gestures. Page changes made from code still work.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class SimpleViewPager extends ViewPager {

    public SimpleViewPager(@NonNull Context context) {
        super(context);
    }

    public SimpleViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until setScrollEnable(false)
     * is called.
     */
    private boolean mScrollEnable = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mScrollEnable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning false leaves the gesture with the child views instead of turning it into a
            // page drag.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollEnable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScrollEnable(boolean b) {
        mScrollEnable = b;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Only forwards to ViewPager.
        super.scrollTo(x, y);
    }
}
