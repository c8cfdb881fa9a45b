package com.obtatec.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The category page's scroll view; scrolling can be switched off (setCanScroll(false)) while the
 * page must stay put.
 */
public class GNScrollView extends ScrollView {
    private boolean mCanScroll = true;

    public GNScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll ? super.onTouchEvent(ev) : false;
    }
}
