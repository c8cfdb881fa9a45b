/*
 * Keeps a counter in app preferences of downloads made outside Wi-Fi. addConsumedData increments
 * it only for wallpapers dated today, and clearConsumedData resets it to the preference layer's
 * cleared state.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;

import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.util.DateUtils;

public class DataDownloadQuotaUtil {

	/**
	 * 数据下载增加已消耗流量
	 */
	public static void addConsumedData(Context context, Wallpaper wallpaper) {
		// 1.判断网络是否在wifi下
		if (NetWorkUtils.isWifi(context))
			return;
		// 2.判断下载的壁纸日期是否是当前日期
		String currentTime = DateUtils.currentSimpleDate();
		// Both dates are strings compared for equality, so a wallpaper counts only if getDate uses
		// the same format as DateUtils.currentSimpleDate.
		if (wallpaper.getDate().equals(currentTime))
		{
			// 3.已消耗计数加1
			int count = AppPreferencesBase.getDataDownloadComsumed(context);
			count++;
			AppPreferencesBase.setDataDownloadComsumed(context, count);
			DebugLogUtil.d("DataDownloadQuotaUtil",
					Thread.currentThread().getId() + "addComsumedData--count:"
							+ count + ",time:" + currentTime);
		}
	}

	/**
	 * 数据下载清空已消耗流量
	 */
	public static void clearConsumedData(Context context) {
		AppPreferencesBase.clearDataDownloadComsumed(context);
		DebugLogUtil.d("DataDownloadQuotaUtil",
				Thread.currentThread().getId() + "clearComsumedData..");
	}
}
