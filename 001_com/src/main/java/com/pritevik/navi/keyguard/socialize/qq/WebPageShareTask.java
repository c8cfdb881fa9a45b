/*
 * Worker-thread step of a QQ web-page share. It saves the web-page screenshot, then builds the
 * bundle, which may also save a wallpaper screenshot when no icon URL is set. Finally it posts the
 * send to the UI thread.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.os.Bundle;

import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;

class WebPageShareTask implements Runnable {
    final QqShareHandler handler;
    final Activity activity;
    final ShareDataWrapper data;

    WebPageShareTask(QqShareHandler handler, Activity activity, ShareDataWrapper data) {
        this.handler = handler;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        handler.saveWebpageScreenshot(activity.getApplicationContext(), data);
        final Bundle params = handler.buildQqBundle(activity.getApplicationContext(), data);
        activity.runOnUiThread(new WebPageShareToQqRunnable(this, params));
    }
}
