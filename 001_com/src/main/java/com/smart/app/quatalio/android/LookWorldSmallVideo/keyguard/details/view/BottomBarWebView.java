/*
 * Web view subclass that only passes each constructor through to DetailWebView; its type is how
 * BottomBarWebViewContainer picks it out among its children as the view to scroll.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view;

import android.content.Context;
import android.util.AttributeSet;

import com.smart.system.webview.view.DetailWebView;

public class BottomBarWebView extends DetailWebView {
    public BottomBarWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarWebView(Context context) {
        super(context);
    }
}
