/*
 * Sends a five-field common event under id 2020006 for the prepare, progress, complete, resume and
 * finish stages, with action types 1, 2, 3, 4 and 5 in that order. Start and pause send nothing.
 * The class is package-private; the dispatcher creates it for download type 12.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载类的新统计
 */
 class NewCommonStatistics extends StatisticsItem {
	 
	@Override
	void onStart(Context context, DownloadInfoObject item) {
		
	}

	@Override
	void onResume(Context context, DownloadInfoObject item) {
		sendNewCommonStatistic(context, item, 4);
	}

	@Override
	void onPrepare(Context context, DownloadInfoObject item) {
		sendNewCommonStatistic(context, item, 1);
	}

	@Override
	void onProgress(Context context, DownloadInfoObject item) {
		sendNewCommonStatistic(context, item, 2);
	}

	@Override
	void onComplete(Context context, DownloadInfoObject item) {
		sendNewCommonStatistic(context, item, 3);
	}

	@Override
	void onPause(Context context, DownloadInfoObject item) {
		
	}

	@Override
	void onFinish(Context context, DownloadInfoObject item) {
		sendNewCommonStatistic(context, item, 5);
		
	}

	/**
	 * Calls the base recordCommonEvent directly, which only logs. It then fills the payload in a
	 * fixed order: arg1, URL, action type as text, the app's package name, and network type as
	 * text. For onResume that gives [arg1, url, "4", package name, network type].
	 */
	private void sendNewCommonStatistic(Context context, DownloadInfoObject item, int actionType) {
		if (null == item) {
			DebugLogUtil.d("newCommonStatistic", "newCommonStatistic statisticObj = null");
			return;
		}

		super.recordCommonEvent(context, item, actionType);
		
		List<String> logData = new ArrayList<String>();
		logData.add(item.getArg1());
		logData.add(item.getUrl());
		logData.add(actionType + "");
		logData.add(item.getApp().getPackageName());
		logData.add(NetWorkUtils.getNetworkType(context) + "");

		HKAgent.onCommonEvent(context, 2020006, logData);
		DebugLogUtil.d("newCommonStatistic", "newCommonStatistic -->value = " + actionType);
	}
}
