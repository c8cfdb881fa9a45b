/*
 * ViewPager whose touch paging can be turned off with setEnableOnScrolling. When off, both touch
 * hooks return false at once; when on, exceptions from the base handlers are caught and yield
 * false.
 */
package com.quatalio.app.android.timelyInfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class GNViewPager extends ViewPager {
	private boolean mIsEnabled;

	public GNViewPager(Context context) {
		super(context);
		mIsEnabled = true;
	}

	public GNViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsEnabled = true;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mIsEnabled) {

			return false;
		}

		boolean ret = false;
		try {
			ret = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsEnabled) {
			return false;
		}

		boolean ret = false;
		try {
			ret = super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {

		}
		return ret;
	}

	public void setEnableOnScrolling(boolean bscrolling) {
		mIsEnabled = bscrolling;
	}
}
