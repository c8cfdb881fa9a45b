/*
 * Declares the contract for a guide overlay on the keyguard picture pages: callers query its
 * lifecycle and interaction state, move it between numbered steps and positions, feed it page
 * scroll progress from a KeyguardListView, route view and link clicks to it, and start its
 * animation.
 */
package com.pritevik.navi.keyguard.ui.guide;

import android.view.View;

import com.pritevik.navi.keyguard.picturepage.KeyguardListView;

public interface GuideController {
	
	boolean isShowing();

	boolean isFinished();

	boolean isPaused();

	boolean isCancelled();

	boolean isInteractive();

	void setGuideEnabled(boolean enabled);

	boolean isReady();
	boolean shouldShowStep(int step);

	boolean isAnimating();

	boolean isDragging();

	void hideGuide();

	void setPosition(int left);

	void reset();

	boolean isVisible();

	void setVisibleState(boolean isVisible);

	void showStep(int step);
	void setStep(int step);

	boolean hasNext();
	boolean hasPrevious();
	
	void setCurrentIndex(int index);

	void onPageScrolled(KeyguardListView pageView, int positionOffsetPixels, int positionOffsetDelta, long startTime);

	boolean setTouchEnabled(boolean enable);

	boolean isLocked();

	boolean handleClick(View source, String url);

	boolean handleClickLink(Guide.ClickLinkOptions info);

	void startAnimation();


}
