/*
 * Reports a web-link download through three channels. Prepare, progress and complete each send an
 * hourly image event (236, 237, 238), a PackageStatisticData common event under 101001 built with
 * the constant 101, and a five-field event under 2030001. Finish sends only the 2030001 event,
 * with action 4; resume, pause and start send nothing. Each of the three sending methods checks
 * for a null item on its own.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.assist.PackageStatisticData;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class WebLinkDownloadStatistics extends StatisticsItem{

	@Override
	public void onResume(Context context, DownloadInfoObject item) {
	}

	@Override
	public void onPrepare(Context context, DownloadInfoObject item) {
		recordEvent(context, 236, item);
		recordCommonEvent(context, item, 1);
		sendWebLinkStatistic(context, item, 1);
	}

	@Override
	public void onProgress(Context context, DownloadInfoObject item) {
		recordEvent(context, 237, item);
		recordCommonEvent(context, item, 2);
		sendWebLinkStatistic(context, item, 2);
	}

	@Override
	public void onComplete(Context context, DownloadInfoObject item) {
		recordEvent(context, 238, item);
		recordCommonEvent(context, item, 3);
		sendWebLinkStatistic(context, item, 3);
	}

	@Override
	public void onPause(Context context, DownloadInfoObject item) {
	}

	@Override
	public void onFinish(Context context, DownloadInfoObject item) {
		sendWebLinkStatistic(context, item, 4);
	}

	@Override
	public void onStart(Context context, DownloadInfoObject item) {
	}

	/**
	 * Calls the base recordCommonEvent rather than this class's override, so it only logs; calling
	 * the override would also send a second 101001 event. Values go in a fixed order: action type,
	 * URL, link URL, source type and network type. On finish that gives ["4", url, linkUrl, source
	 * type, network type].
	 */
	private void sendWebLinkStatistic(Context context, DownloadInfoObject item, int actionType){
		if (null == item) {
			DebugLogUtil.d("WebLinkDownloadStatisticItems", "newCommonStatistic statisticObj = null");
			return;
		}
		
		super.recordCommonEvent(context, item, actionType);
		List<String> values = new ArrayList<String>();
		values.add(actionType + "");
		values.add(item.getUrl());
		values.add(item.getLinkUrl());
		values.add(item.getSourceType() + "");
		values.add(NetWorkUtils.getNetworkType(context) + "");
		
		HKAgent.onCommonEvent(context, 2030001, values);
		DebugLogUtil.d("newCommonStatistic", "newCommonStatistic -->");
		
	}
	
	/**
	 * A null item stops here before the base log. Otherwise, the hourly event carries the item's
	 * source item id, wallpaper type id and source item type.
	 */
	@Override
	protected void recordEvent(Context context, int eventId,
			DownloadInfoObject item) {
		if (null == item) {
			DebugLogUtil.d("WebLinkDownloadStatisticItems", "statistics statisticObj = null");
			return;
		}

		super.recordEvent(context, eventId, item);

		HKAgent.onEventByHourToImage(context, item.getSourceFromItemId(), item.getWallpaperTypeId(), -1, eventId, 1, item.getSourceFromItemType());
	}

	@Override
	protected void recordCommonEvent(Context context, DownloadInfoObject item,
			int actionType) {
		if (null == item) {
			DebugLogUtil.d("WebLinkDownloadStatisticItems", "commonStatistic statisticObj = null");
			return;
		}

		super.recordCommonEvent(context, item, actionType);
		
		
		List<String> logData = PackageStatisticData.constructImgLogData(item.getSourceFromItemId(), item.getWallpaperTypeId(), 101, actionType, item.getUrl(), "");
		HKAgent.onCommonEvent(context, 101001, logData);
	}
}
