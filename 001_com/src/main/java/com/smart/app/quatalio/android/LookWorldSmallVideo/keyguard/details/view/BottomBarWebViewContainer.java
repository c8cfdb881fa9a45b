/*
 * Stacks a web view with a bottom bar view below it and scrolls both as one column, so an upward
 * drag past the end of the page pulls the bar into view. Position is one combined offset, the web
 * view's scrollY plus the container's own: scrollToOffset gives the web view all it can take and
 * the container the remainder, up to the bar's height. dispatchTouchEvent claims a drag only when
 * the page is at its bottom or the bar already shows. On release it flings a Scroller that
 * computeScroll replays each frame, and scroll changes report bar visibility flips to a listener.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.PointVelocityTracker;

public class BottomBarWebViewContainer extends FrameLayout {

    private BottomBarWebView bottomBarWebView;
    private View bottomBarView;

    /**
     * Y of the previous event in this gesture; each move's delta is measured from it.
     */
    private int lastY = 0;
    private int downY = 0;

    /**
     * Becomes true once the finger is more than touchSlop from downY, and only then may
     * canScrollContent claim a move.
     */
    private boolean isDragging = false;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private int activePointerId = INVALID_POINTER;
    private static final int INVALID_POINTER = -1;

    private Scroller scroller;
    private PointVelocityTracker pointVelocityTracker;

    /**
     * Called from onScrollChanged only when isBottomBarDisplayed differs from
     * lastBottomBarVisible, which starts false.
     */
    private BottomBarDisplayListener displayListener;
    private boolean lastBottomBarVisible;

    public interface BottomBarDisplayListener {
        void onBottomBarDisplayChanged(boolean displayed);
    }

    public BottomBarWebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBarWebViewContainer(Context context) {
        super(context);
        init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // A drag must pass this paging slop from ViewConfiguration before the container can take
        // it.
        touchSlop = configuration.getScaledPagingTouchSlop();

        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        pointVelocityTracker = new PointVelocityTracker();
    }

    /**
     * The web view is the child that is a BottomBarWebView, whether it comes from the layout or
     * is added in code.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof BottomBarWebView) {
            bottomBarWebView = (BottomBarWebView) child;
        }
    }

    /**
     * Replaces any earlier bar, and null just removes the current one. onLayout positions the bar
     * itself under the web view, so gravity in the params does not place it.
     */
    public void setBottomBar(View bottomBarView, FrameLayout.LayoutParams params) {
        if (this.bottomBarView != null) {
            removeView(this.bottomBarView);
        }
        this.bottomBarView = bottomBarView;
        if (this.bottomBarView != null) {
            addView(this.bottomBarView, params);
        }
    }

    public void setBottomBarVisibility(int visibility) {
        if (bottomBarView != null) {
            bottomBarView.setVisibility(visibility);
        }
    }

    public void setOnBottomBarDisplayListerner(BottomBarDisplayListener listener) {
        this.displayListener = listener;
    }

    /**
     * Displayed means not GONE and overlapping the container's bounds once shifted by its scroll.
     * Example: container 1000 high, bar laid out from 1000 to 1150; at scrollY 0 its top is 1000,
     * not below 1000, so false; at scrollY 1 it is 999, so true.
     */
    public boolean isBottomBarDisplayed() {
        if (bottomBarView != null && bottomBarView.getVisibility() != View.GONE
                && bottomBarView.getLeft() - getScrollX() < getWidth()
                && bottomBarView.getRight() - getScrollX() > 0
                && bottomBarView.getTop() - getScrollY() < getHeight()
                && bottomBarView.getBottom() - getScrollY() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returning true keeps the parent sending this view the rest of each gesture that starts on
     * it, even when no child accepts the down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 消费所有触摸事件
        return true;
    }

    private void addVelocityMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Touch handling and scroll clamping apply only when both the web view and the bar exist and
     * are not GONE; otherwise events go straight to the children.
     */
    private boolean hasVisibleContent() {
        return bottomBarWebView != null && bottomBarWebView.getVisibility() != View.GONE
                && bottomBarView != null && bottomBarView.getVisibility() != View.GONE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (hasVisibleContent()) {
            pointVelocityTracker.clear();

            int y = (int) event.getY();

            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }
                    resetVelocityTracker();
                    addVelocityMovement(event);

                    activePointerId = event.getPointerId(0);
                    downY = y;
                    lastY = y;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    addVelocityMovement(event);

                    final int deltaY = y - lastY;
                    lastY = y;

                    if (Math.abs(y - downY) > touchSlop) {
                        isDragging = true;
                    }

                    // Example: page at its bottom, finger moves up 30 px past the slop; deltaY is
                    // -30, and scrollBy(30) pushes the offset past the page's end, so the
                    // container scrolls 30 and the bar edges in. Returning here keeps the move
                    // from the web view.
                    if (canScrollContent(deltaY)) {
                        scrollBy(-deltaY);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    addVelocityMovement(event);

                    // lastY is not updated on release, so this is the delta from the last move,
                    // used only for the same claim test.
                    final int deltaY2 = y - lastY;
                    if (canScrollContent(deltaY2)) {
                        // Velocity in pixels per second; an upward flick is negative, so it is
                        // negated to push the offset toward the bar.
                        velocityTracker.computeCurrentVelocity(1000);
                        int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);

                        fling(-initialVelocity);

                        isDragging = false;
                        // The children last saw a move from before this drag, so they get a
                        // cancel to end their gesture, not the up, which could click.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(event);
                        event.setAction(action);
                        return true;
                    }

                    isDragging = false;
                    recycleVelocityTracker();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        boolean visible = isBottomBarDisplayed();
        if (lastBottomBarVisible != visible) {
            if (displayListener != null) {
                displayListener.onBottomBarDisplayChanged(visible);
            }
            lastBottomBarVisible = visible;
        }
    }

    /**
     * Lays the children out by hand rather than as a frame: the web view at the top left at its
     * measured size and the bar directly under it. The combined offset is then reapplied so both
     * scroll values fit the new heights.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        if (bottomBarWebView != null && bottomBarWebView.getVisibility() != View.GONE) {
            bottomBarWebView.layout(0, 0, bottomBarWebView.getMeasuredWidth(),
                    bottomBarWebView.getMeasuredHeight());
            top = bottomBarWebView.getMeasuredHeight();
        }
        if (bottomBarView != null && bottomBarView.getVisibility() != View.GONE) {
            bottomBarView.layout(0, top, bottomBarView.getMeasuredWidth(),
                    top + bottomBarView.getMeasuredHeight());
        }

        if (hasVisibleContent()) {
            scrollToOffset(getCurScrollY());
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void scrollBy(int dy) {
        scrollToOffset(getCurScrollY() + dy);
    }

    /**
     * Example: content 3000 px, web view 1000 high, bar 150, so the web view maximum is 2000. y
     * 1500 gives the web view 1500 and the container 0; y 2100 gives 2000 and 100; y 2500 is
     * capped at 2150, giving 2000 and 150. Assumes bottomBarWebView is set.
     */
    private void scrollToOffset(int y) {
        int webViewMaxY = getWebViewMaxScrollY();
        if (y <= webViewMaxY) {
            bottomBarWebView.scrollTo(bottomBarWebView.getScrollX(), y);
            scrollTo(getScrollX(), 0);
        } else {
            bottomBarWebView.scrollTo(bottomBarWebView.getScrollX(), webViewMaxY);

            int scrollY = y > getMaxScrollY() ? getMaxScrollY() : y;

            scrollTo(getScrollX(), scrollY - webViewMaxY);
        }
    }

    private int getCurScrollY() {
        int y = getScrollY();
        if (bottomBarWebView != null) {
            y += bottomBarWebView.getScrollY();
        }
        return y;
    }

    private int getMaxScrollY() {
        int maxY = getWebViewMaxScrollY();
        if (bottomBarView != null && bottomBarView.getVisibility() != View.GONE) {
            maxY += bottomBarView.getHeight();
        }
        return maxY;
    }

    private int getWebViewContentHeight() {
        DebugLogUtil.d("BottomBarWebViewContainer", "getWebViewContentHeight  mBottomBarWebView.getContentHeight() = " + bottomBarWebView.getContentHeight());
        DebugLogUtil.d("BottomBarWebViewContainer", "getWebViewContentHeight  mBottomBarWebView.getScale() = " + bottomBarWebView.getScale());
        // getContentHeight is in CSS pixels, so it is scaled to view pixels; 1500 at scale 2.0
        // gives 3000.
        int h = (int) (bottomBarWebView.getContentHeight() * bottomBarWebView.getScale());
        return h;
    }

    private int getWebViewMaxScrollY() {
        if (bottomBarWebView != null && bottomBarWebView.getVisibility() != View.GONE) {
            // Content 800 in a view 1000 high gives 0, as the page cannot scroll.
            return Math.max(0, getWebViewContentHeight() - bottomBarWebView.getHeight());
        }
        return 0;
    }

    private boolean canScrollContent(int deltaY) {
        if (isDragging) {
            if (getScrollY() > 0) {
                // BottomBarWebViewContainer的scrollY已经被偏移，开始滚动时应该优先让BottomBarWebViewContainer复位至0
                return true;
            }
            // With the container at 0, only an upward drag at the page's end is claimed; a
            // downward drag there still scrolls the page.
            if (isWebViewScrolledToBottom() && deltaY < 0) {
                return true;
            }

        }
        return false;
    }

    private boolean isWebViewScrolledToBottom() {
        DebugLogUtil.d("BottomBarWebViewContainer", "webViewIsScrollBottom  mBottomBarWebView.getScrollY() = " + bottomBarWebView.getScrollY());
        DebugLogUtil.d("BottomBarWebViewContainer", "webViewIsScrollBottom  mBottomBarWebView.getHeight() = " + bottomBarWebView.getHeight());
        // With integers this holds once scrollY plus height reaches the content height: content
        // 3000, height 1000, scrollY 2000 gives 3001 > 3000, true; scrollY 1999 gives 3000, false.
        return bottomBarWebView.getScrollY() + bottomBarWebView.getHeight() + 1 > getWebViewContentHeight();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private void fling(int velocityY) {
        DebugLogUtil.d("BottomBarWebViewContainer", "fling --> velocityY = " + velocityY);
        DebugLogUtil.d("BottomBarWebViewContainer", "fling --> getCurScrollY() = " + getCurScrollY());
        // The fling has no upper limit of its own; scrollToOffset clamps every frame to the web
        // view and bar range.
        scroller.fling(0, getCurScrollY(), 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        postInvalidateOnAnimation();
    }
}
