/*
 * Saves the wallpaper screenshot and builds an image-share bundle for QQ on a worker thread. It
 * then posts the shareToQQ call to the activity's UI thread through ImageShareToQqRunnable.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.os.Bundle;

import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;

class ImageShareTask implements Runnable {
    final QqShareHandler handler;
    final Activity activity;
    final ShareDataWrapper data;

    ImageShareTask(QqShareHandler handler, Activity activity, ShareDataWrapper data) {
        this.handler = handler;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        // The save runs here, off the UI thread, before the bundle reads the local image path.
        handler.saveWallpaperScreenshot(activity, data);
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", data.getImageLocalPath());
        params.putString("appName", data.getShareText());
        params.putInt("req_type", 5);
        params.putInt("cflag", 0x00000002);
        activity.runOnUiThread(new ImageShareToQqRunnable(this, params));
    }
}
