/*
 * UI-thread step of the web-page share: sends the prepared bundle through the handler's Tencent
 * instance, with callbacks going to its qqListener.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.os.Bundle;

class WebPageShareToQqRunnable implements Runnable {
    final WebPageShareTask task;
    final Bundle bundle;

    WebPageShareToQqRunnable(WebPageShareTask task, Bundle bundle) {
        this.task = task;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        task.handler.tencent.shareToQQ(task.activity, bundle, task.handler.qqListener);
    }
}
