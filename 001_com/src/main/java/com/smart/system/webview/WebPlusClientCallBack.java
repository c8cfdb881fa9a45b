package com.smart.system.webview;

/**
 * Optional page events of an AdWebView; override what is needed.
 */
public class WebPlusClientCallBack {
    /**
     * A page finished loading: its url, its index in the view's back/forward history and the
     * load progress (0-100).
     */
    public void onPageFinished(String url, int currentIndex, int progress) {
    }
}
