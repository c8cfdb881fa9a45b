/*
 * Extends ViewPager so swiping can be switched off with setEnableOnScrolling; while disabled, both
 * touch hooks return false without reaching the pager. Exceptions thrown by the base touch
 * handling are caught and turned into a false result.
 */
package com.baidu.wingman.lwsv.ad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GNViewPager extends ViewPager{
    private boolean mIsEnabled = true;

    public GNViewPager(Context context) {
        super(context);
    }

    public GNViewPager(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsEnabled)
        {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsEnabled)
        {
            return false;
        }
        boolean ret =false;
        try {
            ret = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public void setEnableOnScrolling(boolean isEnabled)
    {
        mIsEnabled = isEnabled;
    }

}
