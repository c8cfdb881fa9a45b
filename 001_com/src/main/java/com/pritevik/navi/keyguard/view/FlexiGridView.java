/*
 * A GridView tuned to scroll heavily: friction is ten times the platform default and fling speed
 * is cut to a thousandth. Once at least minChildCount children are showing, overscroll is damped
 * and capped to a third of the view's height.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.GridView;

public class FlexiGridView extends GridView {

	private int minChildCount = 10;

	public FlexiGridView(Context context) {
		super(context);

		this.mContext = context;
		applyFriction();
	}

	public FlexiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
		applyFriction();
	}

	public FlexiGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.mContext = context;
		applyFriction();
	}

	private void applyFriction() {
		float glance = ViewConfiguration.getScrollFriction() * 10.0f;
		setFriction(glance);
	}

	private int getMaxScrollAmount() {
		return (int) (0.33f * (mBottom - mTop));
	}

	@Override
	public void fling(int velocityY) {
		// For example 5000 px/s becomes 5, while any speed under 1000 truncates to 0 and is passed
		// on unchanged instead.
		int newVy = (int) (velocityY * 0.001);

		if (newVy == 0) {
			newVy = velocityY;
		}

		super.fling(newVy);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (getChildCount() < minChildCount) {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
					isTouchEvent);
		}

		// Deltas are scaled to 60%, so 10 becomes 6, while 1 would truncate to 0 and is kept as 1.
		// The overscroll limit becomes getMaxScrollAmount, 297 px for a 900 px tall view.
		int newDy = (int) (deltaY * 0.6f);

		if (newDy == 0) {
			newDy = deltaY;
		}

		return super.overScrollBy(deltaX, newDy, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX,
				getMaxScrollAmount(), isTouchEvent);
	}
}
