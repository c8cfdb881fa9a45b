/*
 * Base type for download statistics. It declares seven package-private stage callbacks that every
 * strategy must implement, and two hooks, recordEvent and recordCommonEvent, that here only write
 * a debug line. Subclasses override the hooks to null-check the item, call the base version for
 * the log and then send the real event.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 
 * 描述：下载流程的各个阶段的统计项
 */
public abstract class StatisticsItem {
	abstract void onResume(Context context, DownloadInfoObject item);
	
	abstract void onPrepare(Context context, DownloadInfoObject item);

	abstract void onProgress(Context context, DownloadInfoObject item);

	abstract void onComplete(Context context, DownloadInfoObject item);

	abstract void onPause(Context context, DownloadInfoObject item);

	abstract void onFinish(Context context, DownloadInfoObject item);
	
	abstract void onStart(Context context, DownloadInfoObject item);

	protected void recordEvent(Context context, int eventId, DownloadInfoObject item) {
		DebugLogUtil.d("AppStatisticsItems", "statistic eventId : " + eventId);		
	}
	
	protected void recordCommonEvent(Context context, DownloadInfoObject item, int actionType) {		
		DebugLogUtil.d("AppStatisticsItems", "commonStatistic value : " + actionType);
	}

}
