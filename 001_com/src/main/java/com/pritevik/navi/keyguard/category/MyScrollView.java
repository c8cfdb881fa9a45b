/*
 * A ScrollView that passes each scroll change to a single listener as the new and old vertical
 * positions.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	public interface ScrollListener {
		public void onScrolled(int x, int y);
	}

	private ScrollListener listener;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	/**
	 * Replaces any earlier listener; passing null removes it.
	 */
	public void setScrollListener(ScrollListener scrollListener) {
		listener = null;
		listener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// Passes t and oldt and drops the horizontal values, so the interface's x and y
			// receive the new and old vertical offsets.
			listener.onScrolled(t, oldt);
		}
	}
	
	/**
	 * Unlike setScrollListener, a null argument here keeps the current listener.
	 */
	public void setOnScrollChangedListener(ScrollListener listener){
		if (listener != null) {
			this.listener = listener;
		}
	}
}
