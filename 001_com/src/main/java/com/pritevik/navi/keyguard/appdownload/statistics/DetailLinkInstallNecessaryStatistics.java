/*
 * Records statistics for a download that reports only three stages. Prepare, progress and complete
 * each send an hourly image event (236, 237, 238) and then a common event with action type 1, 2 or
 * 3. Resume, pause, finish and start send nothing. The common event payload is built by
 * PackageStatisticData with the constant 102 and the item's URL, and is sent under event id
 * 101001.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.assist.PackageStatisticData;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.List;

/**
 * @Description：详情链接必须安装app的安装逻辑统计代码
 */

public class DetailLinkInstallNecessaryStatistics extends StatisticsItem{
	@Override
	public void onResume(Context context, DownloadInfoObject item) {
		
	}

	/**
	 * The hourly event goes first, then the common event. Each call null-checks the item on its
	 * own, so a null item gives two debug lines and no sends.
	 */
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
			DebugLogUtil.d("DetailLinkInstallNecessaryStatisticItems", "statistics statisticObj = null");
			return;
		}

		super.recordEvent(context, eventId, item);

		HKAgent.onEventByHourToImage(context, item.getSourceFromItemId(), item.getWallpaperTypeId(), -1, eventId, 1, item.getSourceFromItemType());
		
	}
	@Override
	protected void recordCommonEvent(Context context, DownloadInfoObject item,
			int actionType) {
		if (null == item) {
			DebugLogUtil.d("DetailLinkInstallNecessaryStatisticItems", "commonStatistic statisticObj = null");
			return;
		}

		super.recordCommonEvent(context, item, actionType);
		
		
		List<String> logData = PackageStatisticData.constructImgLogData(item.getSourceFromItemId(), item.getWallpaperTypeId(), 102, actionType, item.getUrl(), "");
		HKAgent.onCommonEvent(context, 101001, logData);
	}

}
