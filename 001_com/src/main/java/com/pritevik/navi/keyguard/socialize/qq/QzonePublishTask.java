/*
 * Runs on the UI thread and hands a prepared Bundle to the handler's Tencent instance as a Qzone
 * publish; results go to the handler's shared listener.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.os.Bundle;

class QzonePublishTask implements Runnable {
	
	final Bundle bundle;
	final QzoneShareImageTask task;
	
	QzonePublishTask(QzoneShareImageTask task, Bundle bundle) {
		this.task = task;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		task.handler.tencent.publishToQzone(task.activity, bundle, task.handler.uiListener);
	}
}
