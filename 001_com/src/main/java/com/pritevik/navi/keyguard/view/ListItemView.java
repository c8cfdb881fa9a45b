/*
 * Implements a list row that lays its children side by side and lets a horizontal drag reveal a
 * right bar by scrolling the content left. The bar is inflated from the rightBarLayout attribute.
 * handleTouchEvent handles the gesture: down records the start x and resets velocity, move scrolls
 * by each finger delta, and up or cancel picks expand or collapse from distance and velocity, then
 * animates there with a Scroller. computeScroll advances that Scroller. When it stops exactly at 0
 * or at the bar width, computeScroll updates mIsExpanded and notifies the ExpandChangeListener.
 * The overridden scrollTo clamps every scroll to the range from 0 to the bar width. expandRightBar
 * and collapseRightBar drive the same animation from code. Touch handling stays off unless a bar
 * was inflated and attached in onFinishInflate.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

public class ListItemView extends ViewGroup {
    private static final String TAG = "ListItemView";
    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker velocityTracker;
    /**
     * x of the last processed touch event, so each move scrolls only by the change since then.
     */
    private int mLastScrollX = Integer.MIN_VALUE;
    private Scroller scroller;
    private View rightBarView = null;  //rightbar view
    private int contentWidth;
    /**
     * x at ACTION_DOWN, used at release to measure the whole drag.
     */
    private int mDownX = Integer.MIN_VALUE;
    /**
     * Drag distance needed to switch state: half the bar width. Zero means it is not yet known and
     * must be recomputed at release.
     */
    private int mMinDistance = 0;
    private boolean mIsExpanded = false;
    /**
     * Opaque identifier that the caller sets and reads.
     */
    private String mKey;

    private ExpandChangeListener expandChangeListener;

    public ListItemView(final Context context) {
        this(context, null);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.listItemView);

        // Zero means the attribute is absent, so no bar is created and the row never becomes
        // draggable.
        int rightbarResId = a.getResourceId(R.styleable.listItemView_rightBarLayout, 0);

        if (rightbarResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent; onFinishInflate adds it as the last child so it lays out
            // to the right of the content.
            rightBarView = inflater.inflate(rightbarResId, null);
            // Before layout the view has not been measured, so this logs 0.
            DebugLogUtil.d(TAG, "mRightBarView width: " + rightBarView.getWidth());
        }
        a.recycle();
        initScroller();
    }

    private void trackMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void fling(boolean isExpand) {
        flingTo(isExpand, 200);
    }

    /**
     * Ignored while an earlier animation is still running. The target is the bar width to expand
     * or 0 to collapse, and it requires a non-null rightBarView. A duration of 0 lets the next
     * computeScroll jump straight to the target.
     */
    private void flingTo(boolean isExpand, int duration) {
        if (!scroller.isFinished()) {
            return;
        }
        int scrollToX = 0;
        if (isExpand) {
            scrollToX = rightBarView.getWidth();
        }
        DebugLogUtil.d(TAG, "fling scrollToX: " + scrollToX);
        this.startScroll(scrollToX, 0, duration);
    }

    private int getExpandWidth() {
        // Returns 0 without a bar, so isSliding is then always false.
        return rightBarView != null ? rightBarView.getWidth() : 0;
    }

    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    /**
     * Clears samples from an earlier gesture so the release velocity reflects only the current
     * one.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Places each visible child at a running left edge with its measured width and the row's full
     * height. With content 1080 and bar 300, the bar occupies 1080..1380, and a scroll of 300
     * shows it fully.
     */
    private void layoutChildrenHorizontally() {
        int childLeft = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childHeight = getMeasuredHeight();
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, childHeight);
                childLeft += childWidth;
            }
        }
    }

    private void setDownX(int downX) {
        mDownX = downX;
        mLastScrollX = downX;
    }

    /**
     * Moving the finger left gives a negative delta and a positive scroll, which reveals the bar.
     * For example, x from 500 to 460 gives scrollBy(40).
     */
    private void moveScroll(int x) {
        int deltaX = x - mLastScrollX;
        scrollBy(-deltaX, 0);
        mLastScrollX = x;
    }

    /**
     * Velocity is in px per second, capped at 4000. A rightward drag past half the bar width or
     * faster than 500 collapses; a leftward one likewise expands. The sign check on deltaX stops
     * velocity alone from acting against the drag direction. Any other case, including no drag at
     * all, returns to the current state. With bar 300 the threshold is 150, so a drag of -100 at
     * -800 px/s expands, but at -200 px/s it settles back.
     */
    private void handleMotionUp(int upX) {
        VelocityTracker vt = velocityTracker;
        vt.computeCurrentVelocity(1000, 4000);
        int xVelocity = (int) vt.getXVelocity(mActivePointerId);
        int deltaX = upX - mDownX;
        if (mMinDistance == 0) {
            // The bar width is only known after layout, so the threshold is filled in here at the
            // first release.
            mMinDistance = rightBarView.getWidth() / 2;
        }
        DebugLogUtil.d(TAG, "motionUp  mMinDistance: " + mMinDistance + " deltax: " + deltaX + " velocityX: " + xVelocity);
        //判断是否滑轮到尽头还是来回弹
        if ((deltaX > mMinDistance || xVelocity > 500)
                && deltaX > 0) {
            fling(false);
        } else if ((deltaX < -mMinDistance || xVelocity < -500)
                && deltaX < 0) {
            fling(true);
        } else {
            fling(mIsExpanded);
        }
    }

    /***
     * 收起右边拉出来的view
     * @param isSmooth 是否平滑动画
     */
    public void collapseRightBar(boolean isSmooth) {
        DebugLogUtil.d(TAG, "collapseRightBar mIsExpanded : " + mIsExpanded + " mIsFinish: " + scroller.isFinished());
        // Aborting is needed because flingTo ignores requests while the Scroller is still running.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Only acts when some part of the bar is showing.
        if (getScrollX() > 0) {
            if (isSmooth) {
                fling(false);
            } else {
                flingTo(false, 0);
            }
        }


    }

    /**
     * Returns false when there is no bar, so the events pass on unhandled. Otherwise every event
     * is consumed, even when the action matches no case. Only the first pointer's x is used.
     */
    public boolean handleTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        //非拉手状态
        if (!expandable) {
            return false;
        }
        trackMovement(ev);
        final int x = (int) ev.getX();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                resetVelocityTracker();
                mActivePointerId = ev.getPointerId(0);
                setDownX(x);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveScroll(x);
                break;
            }

            case MotionEvent.ACTION_UP:
            // A cancelled gesture also settles to expanded or collapsed instead of stopping
            // halfway.
            case MotionEvent.ACTION_CANCEL: {
                handleMotionUp(x);
                // The tracker is released after each gesture; trackMovement obtains a new one on
                // the next event.
                recycleVelocityTracker();
                break;
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            int scrollX = scroller.getCurrX();
            scrollTo(scrollX, 0);
        } else {
            DebugLogUtil.d(TAG, "computeScroll  mIsFinish: " + scroller.isFinished());
            int scrollX = getScrollX();
            if (scrollX == 0) {
                if (mIsExpanded) {
                    mIsExpanded = false;
                    if (expandChangeListener != null) {
                        expandChangeListener.onExpandChanged(false);
                    }
                }
            } else if (scrollX == rightBarView.getWidth()) {
                if (!mIsExpanded) {
                    mIsExpanded = true;
                    if (expandChangeListener != null) {
                        expandChangeListener.onExpandChanged(true);
                    }
                }
            }
        }
    }

    /***
     * 展开右边滑出来的View
     * @param isSmooth 是否平滑动画
     */
    public void expandRightBar(boolean isSmooth) {
        DebugLogUtil.d(TAG, "expandRightBar mIsExpanded : " + mIsExpanded + " mIsFinish: " + scroller.isFinished());
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // Only acts when the bar is not already fully shown.
        if (getScrollX() < getExpandWidth()) {
            if (isSmooth) {
                fling(true);
            } else {
                flingTo(true, 0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!scroller.isFinished()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // onMeasure casts every child's params to MarginLayoutParams, so default params must be
        // that type.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 获取唯一标示
     */
    public String getKey() {
        return mKey;
    }

    /***
     * 右边栏是否展开
     */

    public boolean isExpanded() {
        return mIsExpanded;
    }

    /***
     * 右边栏是否处在滑动中
     */
    public boolean isSliding() {
        // True only strictly between the two ends; a fully open or fully closed bar is not
        // sliding.
        int scrollX = getScrollX();
        //判断偏移量区间
        int expandWidth = getExpandWidth();
        return scrollX > 0 && scrollX < expandWidth;
    }

    /**
     * Passes 0 as used width, so each child is measured against the full parent width on its own
     * and not the space left over.
     */
    void measureChild(View child, int index, int widthMeasureSpec, int totalWidth,
                      int heightMeasureSpec, int totalHeight) {
        measureChildWithMargins(child, widthMeasureSpec, totalWidth,
                heightMeasureSpec, totalHeight);
    }

    /**
     * This hook and the two below return 0, so the measure loop skips no children and adds no
     * extra width.
     */
    int getSkipCount(View child, int index) {
        return 0;
    }

    int getExtraWidth(View child) {
        return 0;
    }

    int getLeadingGap(int index) {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (rightBarView != null) {
            addView(rightBarView);
            mMinDistance = rightBarView.getWidth() / 2;
            expandable = true;
        }
        DebugLogUtil.d(TAG, "onFinishInflate: " + mMinDistance);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildrenHorizontally();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int childCount = getChildCount();

        int maxHeight = 0;
        contentWidth = 0;


        final boolean isExactly = widthMode == MeasureSpec.EXACTLY;

        DebugLogUtil.d(TAG, "isExactly: " + isExactly);

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child == null) {
                contentWidth += getLeadingGap(i);
                continue;
            }
            if (child.getVisibility() == GONE) {
                i += getSkipCount(child, i);
                continue;
            }

            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            DebugLogUtil.d(TAG, "child" + i + " lp width: " + lp.width);
            // Under EXACTLY, a zero-width child is not measured here; only its margins count.
            if (widthMode == MeasureSpec.EXACTLY && lp.width == 0) {
                // 0-weighted child should expand to fill space
                if (isExactly) {
                    contentWidth += lp.leftMargin + lp.rightMargin;
                } else {
                    // The max form differs from plain addition only when the margins are negative,
                    // in which case the total does not shrink.
                    contentWidth = Math.max(contentWidth, contentWidth + lp.leftMargin + lp.rightMargin);
                }
            } else {
                int oldWidth = Integer.MIN_VALUE;
                // A zero width is swapped for WRAP_CONTENT during measuring and then restored, so
                // the child gets a real size without its params changing.
                if (lp.width == 0) {
                    oldWidth = lp.width;
                    lp.width = LayoutParams.WRAP_CONTENT;
                }

                measureChild(child, i, widthMeasureSpec, 0,
                        heightMeasureSpec, 0);

                if (oldWidth != Integer.MIN_VALUE) {
                    lp.width = oldWidth;
                }

                final int childWidth = child.getMeasuredWidth();

                DebugLogUtil.d(TAG, "child" + i + "  childWidth: " + childWidth);

                if (isExactly) {
                    contentWidth += childWidth + lp.leftMargin + lp.rightMargin
                            + getExtraWidth(child);
                } else {
                    contentWidth = Math.max(contentWidth, contentWidth + childWidth + lp.leftMargin + lp.rightMargin
                            + getExtraWidth(child));
                }
            }

            final int totalLength = lp.topMargin + lp.bottomMargin;

            // Height is the tallest child plus its vertical margins.
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + totalLength);
        }

        contentWidth += (mPaddingLeft + mPaddingRight);

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight + (mPaddingTop + mPaddingBottom), getSuggestedMinimumHeight());
        final int measuredWidth = Math.max(contentWidth, getSuggestedMinimumWidth());

        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouchEvent(ev);
    }

    protected void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Routing through scrollTo makes drag scrolling obey the same clamp.
        scrollTo(getScrollX() + x, getScrollY() + y);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (x < 0) {
            x = 0;
        }
        if (x > rightBarView.getWidth()) {
            x = rightBarView.getWidth();
        }
        super.scrollTo(x, y);
        // The redraw triggers computeScroll, which keeps Scroller animations advancing.
        postInvalidate();
    }

    public void setExpandChangeListener(ExpandChangeListener listener) {
        expandChangeListener = listener;
    }

    /**
     * 设置唯一标示
     */

    public void setKey(String key) {
        this.mKey = key;
    }

    //rightbar is show
    private boolean expandable = false;

    public void startScroll(int startX, int startY, int duration) {
        // The first argument is the target scroll x, not a start position; the Scroller runs from
        // the current scroll to it. startY is unused.
        int currentScrollX = getScrollX();
        scroller.startScroll(currentScrollX, 0, startX - currentScrollX, 0, duration);
        postInvalidate();
    }

    //展开收起接口
    public static interface ExpandChangeListener {
        /**
         * Called from computeScroll only when the row settles at an end with a different state
         * than before.
         */
        public void onExpandChanged(boolean isExpand);
    }
}
