/*
 * Sends only common events: prepare, progress and complete call recordCommonEvent with action type
 * 1, 2 or 3, and the other four callbacks are empty. No hourly image event is sent, because
 * recordEvent is neither called nor overridden here.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.assist.PackageStatisticData;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.List;

public class WallpaperInstallNecessaryStatistics extends StatisticsItem {
	
	@Override
	void onResume(Context context, DownloadInfoObject item) {
	}

	@Override
	void onPrepare(Context context, DownloadInfoObject item) {
		recordCommonEvent(context, item, 1);
	}

	@Override
	void onProgress(Context context, DownloadInfoObject item) {
		recordCommonEvent(context, item, 2);
	}

	@Override
	void onComplete(Context context, DownloadInfoObject item) {
		recordCommonEvent(context, item, 3);
	}

	@Override
	void onPause(Context context, DownloadInfoObject item) {
	}

	@Override
	void onFinish(Context context, DownloadInfoObject item) {
	}

	@Override
	void onStart(Context context, DownloadInfoObject item) {
	}
	
	/**
	 * After the null check and base log, the payload is built with the constant 113 and sent under
	 * event 101001; completion, for instance, sends action 3.
	 */
	@Override
	protected void recordCommonEvent(Context context, DownloadInfoObject item, int actionType) {
		if (null == item) {
			DebugLogUtil.d("WallpaperInstallNecessaryStatisticItems", "commonStatistic statisticObj = null");
			return;
		}

		super.recordCommonEvent(context, item, actionType);
		
		
		List<String> logData = PackageStatisticData.constructImgLogData(item.getSourceFromItemId(), item.getWallpaperTypeId(), 113, actionType, item.getUrl(), "");
		HKAgent.onCommonEvent(context, 101001, logData);
	}

}
