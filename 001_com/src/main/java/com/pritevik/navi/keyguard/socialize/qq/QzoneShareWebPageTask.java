/*
 * Worker-thread step of a QQ web-page share. It refreshes title, summary and icon URL from the
 * server and picks either the remote icon or a locally saved preview image. It builds a req_type 1
 * Bundle and posts a QzoneShareToQqTask to the UI thread.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;

class QzoneShareWebPageTask implements Runnable {
	
	final QzoneShareHandler handler;
	final ShareDataWrapper data;
	final Activity activity;
	
	QzoneShareWebPageTask(QzoneShareHandler handler, Activity activity, ShareDataWrapper data) {
		this.handler = handler;
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		Bundle params = new Bundle();
		handler.fillWebPageInfo(activity.getApplicationContext(), data);
		// fillWebPageInfo may have just set the icon URL, so this test must follow it; with no
		// icon, the preview bitmap is saved and sent by its local path.
		if(TextUtils.isEmpty(data.getWebPageIconUrl())) {
			handler.saveWebpageScreenshot(activity.getApplicationContext(), data);
			params.putString("imageLocalUrl", data.getImageLocalPath());
		} else {
			params.putString("imageUrl", data.getWebPageIconUrl());
		}
		params.putInt("cflag", 0x01);
		String title = data.getWebPageTitle();
		String summary = data.getWebPageContent();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", data.getTargetUrl());
		
		Runnable runnable = new QzoneShareToQqTask(this, params);
		activity.runOnUiThread(runnable);
	}
}
