/*
 * Decides, gesture by gesture, whether this expandable download list or its swipeable rows get the
 * touch stream. On ACTION_DOWN it records the start point and sets shouldIntercept from the
 * visible rows' state: a row showing its delete button, or a touch outside the expanded row's
 * button area. On ACTION_MOVE it fixes the direction once per gesture. Vertical swipes and
 * intercepted gestures are taken by the list, and intercepted ones collapse every row.
 * updateItemByKey separately pushes new download data to the visible row whose key matches.
 */
package com.pritevik.navi.keyguard.appdownload.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.view.ListItemView;
import com.smart.system.keyguard.R;


/**
 * 下载管理listView，包含展开效果，和滑动效果
 */

public class DownloadManagerListView extends ExpandableListView {
    private static final String TAG = "DownloadManagerListView";

    /**
     * Equals about 1, so a move counts as vertical when its vertical distance is at least its
     * horizontal distance.
     */
    private static final double ANGLE_SLOPE = Math.tan(Math.toRadians(45));
    /**
     * Starting point of the current gesture, set only on ACTION_DOWN, so move deltas are measured
     * from the down point rather than from the previous move.
     */
    private float lastY = -Integer.MAX_VALUE;
    private float lastX = -Integer.MAX_VALUE;
    // -1 未确定，1 上下滑动，2 左右滑动
    private int scrollDirection = -1;
    /**
     * Once true, later moves in the same gesture no longer change scrollDirection; cleared on
     * down, up and cancel.
     */
    private boolean hasConfirmed = false;

    /**
     * Twice the platform default slop, so a direction is fixed only after a clearly deliberate
     * movement.
     */
    private int touchSlop = ViewConfiguration.getTouchSlop() * 2;
    /**
     * Computed once per gesture on ACTION_DOWN and read by both onInterceptTouchEvent and
     * onTouchEvent for the rest of that gesture.
     */
    private boolean shouldIntercept = false;

    public DownloadManagerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Item 是否展开
     *
     * @param view
     * @return
     */
    private boolean isItemExpanded(View view) {
        if (view != null && view instanceof ListItemView) {
            return ((ListItemView) view).isExpanded();
        }
        return false;
    }

    /**
     * Item 删除按钮是否显示
     *
     * @param view
     * @return
     */
    private boolean isItemDeleteVisible(View view) {
        if (view != null && view instanceof ListItemView) {
            return ((ListItemView) view).isSliding();
        }
        return false;
    }

    /**
     * 收起item
     *
     * @param view
     */
    private void collapseItem(View view) {
        if (view != null && view instanceof ListItemView) {
            ((ListItemView) view).collapseRightBar(true);
        }
    }

    /**
     * 点击手势
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masked actions other than these four, such as a second pointer going down, are not
        // dispatched and report false.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * 事件拦截，如果触控坐标不在删除按钮上时，则需要隐藏删除按钮，同时拦截点击事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                resetScrollState(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                resetScrollState(ev);
                break;
        }

        // For a horizontal gesture the list's own intercept logic is skipped so it does not start
        // scrolling and the row keeps receiving moves for its slide.
        if (scrollDirection != 2) {
            super.onInterceptTouchEvent(ev);
        }

        // scrollDirection is not reset on up or cancel, so the final event of a vertical gesture
        // still returns true.
        return scrollDirection == 1 || shouldIntercept;
    }

    /**
     * 触发onInterceptTouchEvent事件拦截后进来的请求事件，此时只需要触发按钮事件，不需要触发子View的事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (shouldIntercept) {
                collapseChildren();
            }
        }

        // While intercepting, every event of the gesture is consumed here, so neither row clicks
        // nor list scrolling happen.
        if (shouldIntercept) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 处理移动的触控事件
     *
     * @param ev
     */
    private void handleMove(MotionEvent ev) {
        // Y is passed first to match confirmScrollDirection's parameter order.
        confirmScrollDirection(ev.getY(), ev.getX());
    }

    /**
     * 确定scrollDirection方向
     * 偶尔左右滑动时会上下跳动一下，通过判断滑动角度
     * 满足角度条件时，上下滑动，否则优先判断为左右滑动
     *
     * @param y
     * @param x
     */
    private void confirmScrollDirection(float y, float x) {
        DebugLogUtil.d(TAG, "confirmScrollDirection...mScrollDirectionConfirmed="
                + hasConfirmed);

        if (!hasConfirmed) {
            float deltaY = Math.abs(y - lastY);
            float deltaX = Math.abs(x - lastX);
            boolean isAngleConform = isAngleConform(deltaX, deltaY);
            DebugLogUtil.d(TAG, "confirmScrollDirection angleConform:" + isAngleConform);

            // Example: down at (100, 200) and move to (105, 240) give deltaX 5 and deltaY 40, a
            // ratio of 8, so the gesture is vertical once 40 exceeds touchSlop.
            if (isAngleConform) {
                if (deltaY > touchSlop) {
                    scrollDirection = 1;
                    hasConfirmed = true;
                }
            } else {
                if (deltaX > touchSlop) {
                    scrollDirection = 2;
                    hasConfirmed = true;
                }
            }
            DebugLogUtil.d(TAG, "confirmScrollDirection,deltaY" + deltaY
                    + ",Direction:" + scrollDirection);
        }

    }

    /**
     * 获取展开的view
     *
     * @return
     */
    private View getExpandedView() {
        // Only attached child views are scanned, so an expanded row scrolled off screen is not
        // found; the first expanded one wins.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (isItemExpanded(childView)) {
                return childView;
            }
        }
        return null;
    }

    /**
     * 是否有删除按钮显示
     *
     * @return
     */
    private boolean isAnyDeleteVisible() {
        boolean hasDeleteShow = false;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            boolean isShow = isItemDeleteVisible(childView);
            if (isShow) {
                hasDeleteShow = isShow;
                break;
            }
        }
        return hasDeleteShow;
    }

    /**
     * 判断手势是否上下
     * compare deltaX and deltaY
     */
    private boolean isAngleConform(float deltaX, float deltaY) {
        // A purely vertical move, including no movement at all, is classed as vertical here; 0/0
        // would otherwise give NaN and fail the comparison.
        if (deltaX == 0) {
            return true;
        }

        float tan = deltaY / deltaX;
        return tan >= ANGLE_SLOPE;
    }

    /**
     * 点击事件拦截
     *
     * @param ev
     * @return
     */
    private boolean onInterceptDown(MotionEvent ev) {
        // Must run before lastX/lastY are reset, since it only reads row state and raw screen
        // coordinates.
        shouldIntercept = shouldInterceptTouch(ev);
        DebugLogUtil.d(TAG, "onInterceptTouchEvent"
                + "  mShouldIntercept: " + shouldIntercept);

        lastX = ev.getX();
        lastY = ev.getY();
        scrollDirection = -1;
        hasConfirmed = false;
        return shouldIntercept;
    }

    private void resetScrollState(MotionEvent event) {
        // scrollDirection is left as is; the next ACTION_DOWN sets it back to -1.
        hasConfirmed = false;
    }

    /**
     * 判断当前位置是否点击在删除按钮上
     *
     * @param ev
     * @return true 有删除按钮正在展示中，或者触控点不在展开项的删除按钮区域内，拦截点击事件
     * false 不拦截
     */
    private boolean shouldInterceptTouch(MotionEvent ev) {
        // If any row already shows its delete button, the whole next gesture is intercepted so the
        // rows collapse first.
        if (isAnyDeleteVisible()) {
            return true;
        }

        View expandedView = getExpandedView();
        if (expandedView == null) {
            return false;
        }

        View deleteBtn = expandedView.findViewById(R.id.deleteBtn);
        int[] location = new int[2];
        deleteBtn.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // The hit area starts at the delete button's top-left on screen and extends by the
        // expanded row's width and height; raw coordinates are used because location is in screen
        // space.
        int right = left + expandedView.getWidth();
        int bottom = top + expandedView.getHeight();

        float rawX = ev.getRawX();
        float rawY = ev.getRawY();
        return !(rawX >= left && rawX < right
                && rawY >= top && rawY < bottom);
    }

    private void updateItem(final View view, final String key, final DownloadInfoObject downloadInfoObject) {
        // Requires the list's adapter to be a DownloadManagerAdapter; another adapter type causes
        // a ClassCastException.
        final DownloadManagerAdapter adapter = (DownloadManagerAdapter) getExpandableListAdapter();
        adapter.updateItem((ListItemView) view, downloadInfoObject);
    }

    public void collapseChildren() {
        // Posted so the collapse runs after the current touch event finishes; each visible row is
        // asked to collapse its right bar with animation.
        post(new Runnable() {
            @Override
            public void run() {
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = getChildAt(i);
                    collapseItem(v);
                }
            }
        });
    }

    public void updateItemByKey(final String key, final DownloadInfoObject downloadInfoObject) {
        // A null or empty key changes nothing.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Only rows currently attached are searched, so an off-screen or unmatched key leaves
        // every row unchanged; only the first matching row is updated.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView == null || !(childView instanceof ListItemView)) {
                continue;
            }

            String tag = ((ListItemView) childView).getKey();
            if (key.equals(tag)) {
                updateItem(childView, tag, downloadInfoObject);
                return;
            }
        }
    }

    public DownloadManagerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadManagerListView(Context context) {
        super(context);
    }
}
