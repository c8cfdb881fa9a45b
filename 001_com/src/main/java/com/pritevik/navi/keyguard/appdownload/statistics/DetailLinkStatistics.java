/*
 * Maps every download stage to its own hourly image event, codes 222 to 228, all sent through one
 * recordEvent override. For example, onPause passes 225. After the null check, that code is logged
 * by the base class and sent with the item's source item id, wallpaper type id and source item
 * type, plus the fixed values -1 and 1.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 
 * 描述：详情链接的统计逻辑
 */

public class DetailLinkStatistics extends StatisticsItem {

	@Override
	public void onResume(Context context, DownloadInfoObject item) {
		recordEvent(context, 227, item);
	}

	@Override
	public void onPrepare(Context context, DownloadInfoObject item) {
		recordEvent(context, 222, item);
	}

	@Override
	public void onProgress(Context context, DownloadInfoObject item) {
		recordEvent(context, 223, item);
	}

	@Override
	public void onComplete(Context context, DownloadInfoObject item) {
		recordEvent(context, 226, item);
	}

	@Override
	public void onPause(Context context, DownloadInfoObject item) {
		recordEvent(context, 225, item);
	}

	@Override
	public void onFinish(Context context, DownloadInfoObject item) {
		recordEvent(context, 228, item);
	}

	@Override
	public void onStart(Context context, DownloadInfoObject item) {
		recordEvent(context, 224, item);	
	}
	
	/**
	 * Returns before the base log when item is null, since every argument of the send is read from
	 * item.
	 */
	@Override
	protected void recordEvent(Context context, int eventId,
			DownloadInfoObject item) {
		if (null == item) {
			DebugLogUtil.d("DetailLinkStaticsItems", "statistics downloadInfo = null");
			return;
		}
		
		super.recordEvent(context, eventId, item);

		HKAgent.onEventByHourToImage(context, item.getSourceFromItemId(), item.getWallpaperTypeId(), -1, eventId, 1, item.getSourceFromItemType());
	}
}
