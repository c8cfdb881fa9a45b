/*
 * Stacks a BottomBarWebView and a bottom bar and scrolls them as one column, whose combined offset
 * is the web view's scrollY plus this container's scrollY. scrollToY splits any target so that the
 * page scrolls first and the container scrolls only to reveal the bar. Drags past the page's
 * bottom are taken over in dispatchTouchEvent, flings replay through the same split in
 * computeScroll, and the web view's height changes and non-touch over-scrolls come back through
 * the OnScrollListener methods.
 */
package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.PointVelocityTracker;

public class BottomBarWebViewContainer extends FrameLayout implements BottomBarWebView.OnScrollListener {
	private static final String TAG = "BottomBarWebViewContainer";
	private int lastTouchY = 0;
	private int touchSlop;
	private int downY = 0;
	private VelocityTracker velocityT;
	private BottomBarWebViewContainer.OnBottomBarDisplayListener mBottomBarDisplayListener;
	private boolean dragging = false;
	private android.widget.Scroller mScroller;
	private int activePointerId = -1;
	private BottomBarWebView webView;
	private View bottomBar;
	/**
	 * Last value given to the display listener; starts false, so the first time the bar scrolls
	 * into view is reported.
	 */
	private boolean lastBottomBarVisible;
	private PointVelocityTracker pointVelocityTracker;

	public BottomBarWebViewContainer(Context context) {
		super(context);
		initView();
	}

	public BottomBarWebViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private boolean isScrollable() {
		return this.webView != null && this.webView.getVisibility() != View.GONE && this.bottomBar != null && this.bottomBar.getVisibility() != View.GONE;
	}

	private void initView() {
		ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
		this.touchSlop = configuration.getScaledPagingTouchSlop();
		this.mScroller = new android.widget.Scroller(this.getContext(), new DecelerateInterpolator());
		this.pointVelocityTracker = new PointVelocityTracker();
	}

	private void trackVelocity(MotionEvent motionEvent) {
		if(this.velocityT == null) {
			this.velocityT = VelocityTracker.obtain();
		}

		this.velocityT.addMovement(motionEvent);
	}

	private void obtainVelocityTracker() {
		if(this.velocityT == null) {
			this.velocityT = VelocityTracker.obtain();
		} else {
			this.velocityT.clear();
		}

	}

	private void scrollWebViewBy(int deltaY) {
		int curScrollY = this.getCurScrollY();
		curScrollY += deltaY;
		this.scrollToY(curScrollY);
	}

	/**
	 * Example with a web view maximum of 2000 and a 200 px bar: a target of 1500 puts the page at
	 * 1500 and the container at 0; 2150 gives page 2000 and container 150; 2500 is clamped to
	 * 2200, so the container stops at 200.
	 */
	private void scrollToY(int targetScrollY) {
		int webViewMaxScrollY = this.getWebViewMaxScrollY();
		if(targetScrollY <= webViewMaxScrollY) {
			this.webView.scrollTo(this.webView.getScrollX(), targetScrollY);
			this.scrollTo(this.getScrollX(), 0);
		} else {
			this.webView.scrollTo(this.webView.getScrollX(), webViewMaxScrollY);
			if(targetScrollY > this.getMaxScrollY()) {
				targetScrollY = this.getMaxScrollY();
			}

			int selfScrollY = targetScrollY - webViewMaxScrollY;
			this.scrollTo(this.getScrollX(), selfScrollY);
		}

	}


	/**
	 * Combined offset, for example page 2000 plus container 150 gives 2150; with no web view only
	 * the container counts.
	 */
	private int getCurScrollY() {
		int scrollY = this.getScrollY();
		if(this.webView != null) {
			scrollY += this.webView.getScrollY();
		}

		return scrollY;
	}

	private int getMaxScrollY() {
		int maxScrollY = this.getWebViewMaxScrollY();
		if(this.bottomBar != null && this.bottomBar.getVisibility() != View.GONE) {
			maxScrollY += this.bottomBar.getHeight();
		}

		return maxScrollY;
	}

	private int getWebViewContentHeight() {
		DebugLogUtil.d(TAG, "getWebViewContentHeight  mBottomBarWebView.getContentHeight() = " + this.webView.getContentHeight());
		DebugLogUtil.d(TAG, "getWebViewContentHeight  mBottomBarWebView.getScale() = " + this.webView.getScale());

		// getContentHeight is unscaled, so it is multiplied by the scale to compare with getHeight
		// and getScrollY; for example, 1500 at scale 2.0 gives 3000.
		return (int)((float)this.webView.getContentHeight() * this.webView.getScale());
	}

	private int getWebViewMaxScrollY() {
		// 0 when the page is shorter than the view; a GONE or absent web view counts as 0.
		return this.webView != null && this.webView.getVisibility() != View.GONE?Math.max(0, this.getWebViewContentHeight() - this.webView.getHeight()):0;
	}

	private boolean isWebViewAtBottom() {
		DebugLogUtil.d(TAG, "webViewIsScrollBottom  mBottomBarWebView.getScrollY() = " + this.webView.getScrollY());
		DebugLogUtil.d(TAG, "webViewIsScrollBottom  mBottomBarWebView.getHeight() = " + this.webView.getHeight());
		// True once scrollY plus the view height reaches the scaled content height: with 3000 of
		// content and a 1000-high view, scrollY 2000 gives 3001 > 3000, while 1999 gives exactly
		// 3000 and fails.
		return this.webView.getScrollY() + this.webView.getHeight() + 1 > this.getWebViewContentHeight();
	}

	/**
	 * The web view is the child that is a BottomBarWebView, whether it comes from the layout or is
	 * added in code; this container hears its content height changes and over-scrolls.
	 */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if(child instanceof BottomBarWebView) {
			this.webView = (BottomBarWebView) child;
			this.webView.setOnScrollListener(this);
		}
	}

	public void setBottomBar(View bottomBar, LayoutParams layoutParams) {
		if(this.bottomBar != null) {
			this.removeView(this.bottomBar);
		}

		this.bottomBar = bottomBar;
		if(bottomBar != null) {
			this.addView(bottomBar, layoutParams);
		}

	}

    /**
     * Claims every event that reaches it, so a down that no child takes still makes this container
     * the gesture's target and later moves keep arriving.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

	/**
	 * Each fling frame goes through scrollToY, so one fling moves the page and then the bar and
	 * stops at getMaxScrollY; the invalidate requests the next frame.
	 */
	public void computeScroll() {
		super.computeScroll();
		if(this.mScroller.computeScrollOffset()) {
			this.scrollToY(this.mScroller.getCurrY());
			this.postInvalidateOnAnimation();
		}

	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		int position;
		if(!this.isScrollable()) {
			return super.dispatchTouchEvent(ev);
		} else {
			// Any touch drops points gathered from the page's own flings, so a stale series can't
			// start a bar fling.
			this.pointVelocityTracker.clear();
			int action = ev.getAction();
			position = (int)ev.getY();

			int dy;
			switch(action) {
				case 0:
					if(!this.mScroller.isFinished()) {
						this.mScroller.forceFinished(true);
					}

					this.obtainVelocityTracker();
					this.trackVelocity(ev);
					this.activePointerId = ev.getPointerId(0);
					this.downY = position;
					this.lastTouchY = position;
					this.dragging = false;
					break;
				case 1:
				case 3:
					this.trackVelocity(ev);
					// On release during a consumed drag, fling with the negated finger velocity
					// and give the children a cancel instead of the event, as they last saw a move
					// from before the drag and an up could click.
					dy = position - this.lastTouchY;
					if(this.shouldConsumeScroll(dy)) {
						this.velocityT.computeCurrentVelocity(1000);
						this.fling(-((int)this.velocityT.getYVelocity(this.activePointerId)));
						this.dragging = false;
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						ev.setAction(action);
						return true;
					}

					this.dragging = false;
					this.recycleVelocityTracker();
					break;
				case 2:
					this.trackVelocity(ev);
					dy = position - this.lastTouchY;
					this.lastTouchY = position;
					if(Math.abs(position - this.downY) > this.touchSlop) {
						this.dragging = true;
					}

					if(this.shouldConsumeScroll(dy)) {
						// Finger deltas are negated: moving up 30 px gives dy -30 and raises the
						// combined offset by 30; returning true keeps the move from the children.
						this.scrollWebViewBy(-dy);
						return true;
					}
			}

			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * A drag is taken over when the bar is partly pulled up, in either direction, or when the page
	 * is at its bottom and the finger moves up; otherwise the page scrolls itself.
	 */
	private boolean shouldConsumeScroll(int distance) {
		if(!this.dragging) {
			return false;
		} else if(this.getScrollY() > 0) {
			return true;
		} else if(this.isWebViewAtBottom() && distance < 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Puts the web view at the top and the bar directly under it, so the bar is reached only by
	 * scrolling the container; re-applying the combined offset re-splits it for new sizes.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childTop = 0;
		if(this.webView != null && this.webView.getVisibility() != View.GONE) {
			this.webView.layout(0, 0, this.webView.getMeasuredWidth(), this.webView.getMeasuredHeight());
			childTop += this.webView.getMeasuredHeight();
		}

		if(this.bottomBar != null && this.bottomBar.getVisibility() != View.GONE) {
			this.bottomBar.layout(0, childTop, this.bottomBar.getMeasuredWidth(), childTop + this.bottomBar.getMeasuredHeight());
		}

		if(this.isScrollable()) {
			this.scrollToY(this.getCurScrollY());
		}

	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean currBottomBarVisible = this.isBottomBarInView();
		if(this.lastBottomBarVisible != currBottomBarVisible) {
			if(this.mBottomBarDisplayListener != null) {
				this.mBottomBarDisplayListener.onBottomBarVisibilityChanged(currBottomBarVisible);
			}

			this.lastBottomBarVisible = currBottomBarVisible;
		}

	}

	public void setBottomBarVisibility(int visibility) {
		if(this.bottomBar != null) {
			this.bottomBar.setVisibility(visibility);
		}

	}

	public void setOnBottomBarDisplayListerner(BottomBarWebViewContainer.OnBottomBarDisplayListener l) {
		this.mBottomBarDisplayListener = l;
	}

	private void recycleVelocityTracker() {
		if(this.velocityT != null) {
			this.velocityT.recycle();
			this.velocityT = null;
		}

	}

	private void fling(int velocityY) {
		DebugLogUtil.d(TAG, "fling --> velocityY = " + velocityY);
		DebugLogUtil.d(TAG, "fling --> getCurScrollY() = " + getCurScrollY());
		// Starts from the combined offset with a floor of 0 and no real ceiling
		// (Integer.MAX_VALUE); scrollToY clamps each frame instead.
		this.mScroller.fling(0, this.getCurScrollY(), 0, velocityY, 0, 0, 0, 2147483647);
		this.postInvalidateOnAnimation();

	}

	public boolean isBottomBarInView() {
		// True when the bar's rectangle, shifted by this container's scroll, overlaps its bounds:
		// in a 1000-high container with the bar top at 1000, scrollY 0 gives false and scrollY 1
		// gives true.
		return this.bottomBar != null && this.bottomBar.getVisibility() != View.GONE && this.bottomBar.getLeft() - this.getScrollX() < this.getWidth() && this.bottomBar.getRight() - this.getScrollX() > 0 && this.bottomBar.getTop() - this.getScrollY() < this.getHeight() && this.bottomBar.getBottom() - this.getScrollY() > 0;
	}

	/**
	 * A page that grows raises the web view's maximum, so re-splitting moves a container offset
	 * back into the page: combined 2150 with a new maximum of 2500 leaves the container at 0.
	 */
	public void onContentHeightChanged(int verticalChanged) {
		if(this.isScrollable()) {
			this.scrollToY(this.getCurScrollY());
		}
	}

	public boolean onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if(!this.isScrollable()) {
			return false;
		} else if(isTouchEvent) {
			this.pointVelocityTracker.clear();
			return false;
		} else {
			// Only the page's own non-touch over-scrolls reach here: each step's target is
			// recorded with its time, and once a target passes scrollRangeY, the velocity of those
			// points starts a container fling that carries the motion into the bar.
			int targetY = scrollY + deltaY;
			DebugLogUtil.d(TAG, "onOverScrollBy  scrollToY = " + targetY);
			DebugLogUtil.d(TAG, "onOverScrollBy  scrollRangeY = " + scrollRangeY);
			this.pointVelocityTracker.addPoint(scrollX + deltaX, targetY, SystemClock.uptimeMillis());
			if(targetY > scrollRangeY) {
				this.pointVelocityTracker.computeCurrentVelocity(1000);
				this.fling((int)this.pointVelocityTracker.getYVelocity());
				this.pointVelocityTracker.clear();
				return true;
			} else {
				return false;
			}
		}
	}

	public interface OnBottomBarDisplayListener {
		void onBottomBarVisibilityChanged(boolean bottomBarInView);
	}
}
