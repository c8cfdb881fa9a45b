/*
 * Worker-thread step of a Qzone image share. It renders the wallpaper to a PNG in the socialize
 * cache and packs title, summary, target URL and that one local path into a req_type 3 Bundle. It
 * then posts a QzonePublishTask to the activity's UI thread.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.os.Bundle;

import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.ArrayList;

class QzoneShareImageTask implements Runnable {
	
	final QzoneShareHandler handler;
	final ShareDataWrapper data;
	final Activity activity;
	
	QzoneShareImageTask(QzoneShareHandler handler, Activity activity, ShareDataWrapper data) {
		this.handler = handler;
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		// Must come first, because it sets the local image path that is read below.
		handler.saveWallpaperScreenshot(activity, data);

		Bundle params = new Bundle();
		String title = data.getImageTitle();
		String summary = data.getImageContent();
		DebugLogUtil.d("share", "shareImageToQzone title " + title + ", summary = " + summary);
		params.putInt("req_type", 3);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", data.getTargetUrl());
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The image list holds exactly one entry, the local file path, not a remote URL.
		imageUrls.add(data.getImageLocalPath());
		params.putStringArrayList("imageUrl", imageUrls);

		Runnable runnable = new QzonePublishTask(this, params);
		activity.runOnUiThread(runnable);
	}
}
