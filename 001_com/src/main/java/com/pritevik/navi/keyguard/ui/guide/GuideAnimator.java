package com.pritevik.navi.keyguard.ui.guide;

import android.animation.ValueAnimator;

/**
 * The finished flag and end state change only through these methods; an animation ending on its
 * own leaves them as they were.
 */
class GuideAnimator extends ValueAnimator {
	private boolean finished;
	private int endState;
	
	public int getEndState() {
		return endState;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Marks the animator finished with end state 0 and pauses it.
	 */
	public void pauseAtStart() {
		setFinished(true);
		setEndState(0);
		pause();
	}

	/**
	 * Marks the animator finished with end state 1 and cancels it.
	 */
	public void cancelAtEnd() {
		setFinished(true);
		setEndState(1);
		cancel();
	}

	public void setEndState(int endState) {
		this.endState = endState;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
}
