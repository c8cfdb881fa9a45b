/*
 * Runs on the UI thread and passes a prepared Bundle to the handler's Tencent shareToQQ call;
 * results go to the handler's shared listener.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.os.Bundle;

class QzoneShareToQqTask implements Runnable {
	
	final Bundle bundle;
	final QzoneShareWebPageTask task;
	
	QzoneShareToQqTask(QzoneShareWebPageTask task, Bundle bundle) {
		this.task = task;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		task.handler.tencent.shareToQQ(task.activity, bundle, task.handler.uiListener);
	}
}
