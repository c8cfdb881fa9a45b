/*
 * FrameLayout that places one HeadsUpHostView at (hostLeft, hostTop) at the child's measured size,
 * replacing FrameLayout's usual child layout. hostLeft and hostTop are private and assigned
 * nowhere, so they stay 0.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.headsup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 弹窗外层布局
 */
public class HeadsUpHostLayout extends FrameLayout {
	private HeadsUpHostView hostView;
	private int hostLeft;
	private int hostTop;

	public HeadsUpHostLayout(@NonNull Context context) {
		super(context);
	}

	public HeadsUpHostLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadsUpHostLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setHostView(HeadsUpHostView hostView) {
		this.hostView = hostView;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// super.onLayout is not called, so only the host view is positioned and any other children
		// keep their previous bounds.
		layoutHostView();
	}

	private void layoutHostView() {
		// Before setHostView is called, layout positions nothing.
		if(hostView != null){
			// Uses the measured width and height, so the host view must already have been measured
			// in the parent's measure pass.
			this.hostView.layout(hostLeft, hostTop, this.hostLeft + this.hostView.getMeasuredWidth(), this.hostTop + this.hostView.getMeasuredHeight());
		}
	}
}
