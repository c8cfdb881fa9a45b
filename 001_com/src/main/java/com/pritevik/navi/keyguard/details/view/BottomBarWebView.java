/*
 * A DetailWebView that reports two things to a single replaceable listener: changes in its page
 * content height, found by polling on each computeScroll pass, and each over-scroll, passed on
 * before the normal over-scroll handling runs. With no listener set, the height is still tracked
 * but nothing is reported.
 */
package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.webview.view.DetailWebView;

public class BottomBarWebView extends DetailWebView {

    public interface OnScrollListener {
        /**
         * @return true，表示监听方已自行处理了fling
         */
        public boolean onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

        /** 监听到了网页高度的变化 */
        public void onContentHeightChanged(int deltaY);
    }

    /**
     * Last content height seen; starts at 0, so the first non-empty page reports its whole height
     * as the change.
     */
    private int contentHeight;
    private BottomBarWebView.OnScrollListener scrollListener;

    public BottomBarWebView(Context context) {
        super(context);
    }

    public BottomBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs as the view redraws, so a height change is noticed on a later frame
        // after the page relayouts; for example, 1200 to 1500 reports +300.
        int currContentHeight = this.getContentHeight();
        if(this.contentHeight != currContentHeight) {
            DebugLogUtil.d("View", "computeScroll()  contentHeight = " + currContentHeight);
            if(this.scrollListener != null) {
                this.scrollListener.onContentHeightChanged(currContentHeight - this.contentHeight);
            }

            this.contentHeight = currContentHeight;
        }

    }

    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean value = false;
        if(this.scrollListener != null) {
            this.scrollListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        return value | super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void setOnScrollListener(BottomBarWebView.OnScrollListener listener) {
        this.scrollListener = listener;
    }
}
