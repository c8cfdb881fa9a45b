/*
 * Makes the QQ image share on the UI thread, using the Tencent instance and listener held by the
 * task's handler.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.os.Bundle;

class ImageShareToQqRunnable implements Runnable {
    final ImageShareTask task;
    final Bundle bundle;

    ImageShareToQqRunnable(ImageShareTask task, Bundle bundle) {
        this.task = task;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        task.handler.tencent.shareToQQ(task.activity, bundle, task.handler.qqListener);
    }
}
