package com.pritevik.navi.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * Scroll view that holds the detail page's web view. While the web view can still scroll itself,
 * the touch goes to it; the scroll view takes over at its ends.
 */
public class ZookingScrollView extends ScrollView {
    private WebView contentWebView;
    private ZookingRelativeLayout zookingLayout;

    public ZookingScrollView(Context context) {
        super(context);
    }

    public ZookingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZookingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentWebView(WebView webView) {
        this.contentWebView = webView;
    }

    public WebView getContentWebView() {
        return contentWebView;
    }

    public void setZookingLayout(ZookingRelativeLayout layout) {
        this.zookingLayout = layout;
    }

    public ZookingRelativeLayout getZookingLayout() {
        return zookingLayout;
    }
}
