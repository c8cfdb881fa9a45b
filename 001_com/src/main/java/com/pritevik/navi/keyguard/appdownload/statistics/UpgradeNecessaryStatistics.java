/*
 * Records a download's prepare, progress and complete stages. Each sends an hourly image event
 * with code 236, 237 or 238 and then a common event with action 1, 2 or 3; resume, pause, finish
 * and start do nothing. The common payload is built with the constant 105. Both hooks stop with a
 * debug line on a null item before any getter runs.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.assist.PackageStatisticData;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.List;

public class UpgradeNecessaryStatistics extends StatisticsItem {
	
	@Override
	public void onResume(Context context, DownloadInfoObject item) {
	}

	@Override
	public void onPrepare(Context context, DownloadInfoObject item) {
		recordEvent(context, 236, item);
		recordCommonEvent(context, item, 1);
	}

	@Override
	public void onProgress(Context context, DownloadInfoObject item) {
		recordEvent(context, 237, item);
		recordCommonEvent(context, item, 2);
	}

	@Override
	public void onComplete(Context context, DownloadInfoObject item) {
		recordEvent(context, 238, item);
		recordCommonEvent(context, item, 3);
	}

	@Override
	public void onPause(Context context, DownloadInfoObject item) {
	}

	@Override
	public void onFinish(Context context, DownloadInfoObject item) {
	}

	@Override
	public void onStart(Context context, DownloadInfoObject item) {
	}
	
	@Override
	protected void recordEvent(Context context, int eventId,
			DownloadInfoObject item) {
		if (null == item) {
			DebugLogUtil.d("UpgradeNecessaryStatisticItems", "statistics statisticObj = null");
			return;
		}

		super.recordEvent(context, eventId, item);

		HKAgent.onEventByHourToImage(context, item.getSourceFromItemId(), item.getWallpaperTypeId(), -1, eventId, 1, item.getSourceFromItemType());
		
	}
	/**
	 * Builds the payload with PackageStatisticData from the item's source item id, wallpaper type
	 * id, 105, the action type, the URL and an empty string, then sends it under 101001. For
	 * example, onProgress passes action 2.
	 */
	@Override
	protected void recordCommonEvent(Context context, DownloadInfoObject item,
			int actionType) {
		if (null == item) {
			DebugLogUtil.d("UpgradeNecessaryStatisticItems", "commonStatistic statisticObj = null");
			return;
		}

		super.recordCommonEvent(context, item, actionType);
		
		
		List<String> logData = PackageStatisticData.constructImgLogData(item.getSourceFromItemId(), item.getWallpaperTypeId(), 105, actionType, item.getUrl(), "");
		HKAgent.onCommonEvent(context, 101001, logData);
	}

}
