package com.smart.system.webview.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.smart.system.webview.x5.WebChromeClientCustomViewCallback;

/**
 * What an AdWebView reports to its host while it loads and shows pages.
 */
public interface WebViewCallBack {
    /** A page started loading. */
    void startLoading();

    /** The page at url finished loading. */
    void loadSuccess(String url);

    /** The main page failed to load. */
    void loadFail(int errorCode, String description, String failingUrl);

    /** The host is asked to load its page again. */
    void refreshWebView();

    void onProgressChanged(int newProgress);

    void onReceivedTitle(String title);

    void onReceivedIcon(Bitmap icon);

    /** The page wants view shown full screen; callback is told when the host hides it. */
    void onShowCustomView(View view, WebChromeClientCustomViewCallback callback);

    void onHideCustomView();
}
