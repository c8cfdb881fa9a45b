/*
 * Turns each download lifecycle callback into one numbered event for a crystal-ball item, with
 * codes 504 to 510 depending on the stage. Every callback goes through recordEvent. That method
 * drops a null item after a debug line, logs the code in the base class and then sends it with the
 * item's crystal-ball id, source item id and wallpaper type id.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;

public class CrystalBallStatistics extends StatisticsItem {

	@Override
	public void onStart(Context context, DownloadInfoObject item) {
		recordEvent(context, 506, item);
	}
	
	@Override
	public void onResume(Context context, DownloadInfoObject item) {
		recordEvent(context, 509, item);
	}

	@Override
	public void onPrepare(Context context, DownloadInfoObject item) {
		recordEvent(context, 504, item);
	}

	@Override
	public void onProgress(Context context, DownloadInfoObject item) {
		recordEvent(context, 505, item);
	}

	@Override
	public void onComplete(Context context, DownloadInfoObject item) {
		recordEvent(context, 508, item);
	}

	@Override
	public void onPause(Context context, DownloadInfoObject item) {
		recordEvent(context, 507, item);
	}

	@Override
	public void onFinish(Context context, DownloadInfoObject item) {
		recordEvent(context, 510, item);
	}
	
	/**
	 * The null check comes first because every getter below dereferences item. With a null item,
	 * nothing is logged by the base class and nothing is sent.
	 */
	@Override
	protected void recordEvent(Context context, int eventId, DownloadInfoObject item) {
		if (null == item) {
			DebugLogUtil.d("CrystalBallAppStaticsItems", "statistics downloadInfo = null");
			return;
		}

		super.recordEvent(context, eventId, item);

		HKAgent.onEventByTimeToCrystalBall(context, item.getCrystalBallId(), item.getSourceFromItemId(), item.getWallpaperTypeId(), eventId);
	}

}
