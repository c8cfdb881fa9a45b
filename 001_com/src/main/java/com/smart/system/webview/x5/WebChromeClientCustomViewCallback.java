package com.smart.system.webview.x5;

/**
 * Handed with a page's full-screen view (such as a playing video): tells the page that the host
 * has hidden that view again.
 */
public interface WebChromeClientCustomViewCallback {
    void onCustomViewHidden();
}
