package com.smart.system.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * Start-up of the web view library: the host app's settings, and page debugging for debug hosts.
 */
public final class AdWebViewSdk {
    private static volatile WebPlusConfig sConfig = new WebPlusConfig.Builder().build();

    private AdWebViewSdk() {
    }

    public static void init(Context context, String appId, boolean debug) {
        init(context, new WebPlusConfig.Builder().setSmartLibsAppID(appId).build());
        WebView.setWebContentsDebuggingEnabled(debug);
    }

    public static void init(Context context, WebPlusConfig config) {
        sConfig = config;
    }
}
