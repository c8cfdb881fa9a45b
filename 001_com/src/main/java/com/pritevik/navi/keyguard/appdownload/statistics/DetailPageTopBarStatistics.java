/*
 * Each of the seven callbacks passes its own code, 229 to 235, to recordEvent, which logs it and
 * sends an hourly image event built from the item. The stage order does not follow code order:
 * prepare is 229, progress 230, start 231, pause 232, complete 233, resume 234 and finish 235.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;

public class DetailPageTopBarStatistics extends StatisticsItem {
	@Override
	public void onStart(Context context, DownloadInfoObject item) {
		recordEvent(context, 231, item);
		
	}
	@Override
	public void onResume(Context context, DownloadInfoObject item) {
		recordEvent(context, 234, item);
	}

	@Override
	public void onPrepare(Context context, DownloadInfoObject item) {
		recordEvent(context, 229, item);
	}

	@Override
	public void onProgress(Context context, DownloadInfoObject item) {
		recordEvent(context, 230, item);
	}

	@Override
	public void onComplete(Context context, DownloadInfoObject item) {
		recordEvent(context, 233, item);
	}

	@Override
	public void onPause(Context context, DownloadInfoObject item) {
		recordEvent(context, 232, item);
	}

	@Override
	public void onFinish(Context context, DownloadInfoObject item) {
		recordEvent(context, 235, item);
	}

	/**
	 * A null item stops here with a debug line, so no event id is logged or sent.
	 */
	@Override
	protected void recordEvent(Context context, int eventId,
			DownloadInfoObject item) {
		if (null == item) {
			DebugLogUtil.d("DetailPageTopBarAppStaticsItems", "statistics downloadInfo = null");
			return;
		}
		
		super.recordEvent(context, eventId, item);

		HKAgent.onEventByHourToImage(context, item.getSourceFromItemId(), item.getWallpaperTypeId(), -1, eventId, 1, item.getSourceFromItemType());	
	}

}
