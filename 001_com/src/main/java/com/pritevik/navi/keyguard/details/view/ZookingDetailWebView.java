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
    private ZookingRelativeLayout zookingLayout;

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
        this.zookingLayout = layout;
    }

    public ZookingRelativeLayout getZookingLayout() {
        return zookingLayout;
    }

    public ViewGroup getRootLayout() {
        return root;
    }

    public ZookingScrollView getScrollView() {
        return scrollView;
    }
}
