package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.smart.system.webview.view.DetailWebView;

/**
 * Detail web view placed by code inside the detail page: it knows the root it is shown in and the
 * scroll view that holds it.
 */
public class ZookingDetailWebView extends DetailWebView {
    private ViewGroup root;
    private ZookingScrollView scrollView;
    /** The layout the page is shown in; a finished page takes its height. */
    protected ZookingRelativeLayout mLayout;
    /** Runs once at the next size change of the web view, then is dropped. */
    protected Runnable mPendingRunnable;

    public ZookingDetailWebView(Context context, ViewGroup root, ZookingScrollView scrollView) {
        super(context);
        this.root = root;
        this.scrollView = scrollView;
    }

    public ZookingDetailWebView(Context context) {
        super(context);
    }

    public ZookingDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZookingDetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setZookingLayout(ZookingRelativeLayout layout) {
        this.mLayout = layout;
    }

    public ZookingRelativeLayout getZookingLayout() {
        return mLayout;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingRunnable != null) {
            Runnable pending = mPendingRunnable;
            mPendingRunnable = null;
            post(pending);
        }
    }

    public ViewGroup getRootLayout() {
        return root;
    }

    public ZookingScrollView getScrollView() {
        return scrollView;
    }
}
