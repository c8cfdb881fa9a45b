/*
 * Process-wide recorder of guide scroll timing that reports through HKAgent events.
 * startScrollStatistics arms a scroll with its starting index, reportScrollDirection stamps the
 * start time and sends the direction at once, markStopTime stamps the end, and reportJetLag
 * derives the direction from the old and new index and reports stop minus start. All timing fields
 * live in the one shared instance.
 */
package com.pritevik.navi.keyguard.ui.guide;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.WallpaperList;

import java.util.ArrayList;
import java.util.List;

public class GuideScrollStatistics {

	private static volatile GuideScrollStatistics instance;
	private long startTime;
	private long stopTime;
	private int lastIndex;
	private boolean scrollPending;

	private GuideScrollStatistics() {
	}

	/**
	 * 获取类实例
	 */
	public static GuideScrollStatistics getInstance() {
		// The volatile field lets this unlocked check see a fully built instance, and the second
		// check inside the lock stops two threads from both creating one.
		if (instance == null) {
			synchronized (GuideScrollStatistics.class) {
				if (instance == null) {
					instance = new GuideScrollStatistics();
				}
			}
		}
		return instance;
	}

	public void startScrollStatistics(int index) {
		setLastIndex(index);
		scrollPending = true;
		DebugLogUtil.d("initStatisticscInfo " + " GuideStatistics.sStartTime", startTime + "");
	}

	private void markStartTime() {
		startTime = System.currentTimeMillis();
	}

	/** 统计滑动的方向 */

	public void reportScrollDirection(Context context,int direction) {
		markStartTime();
		List<String> item = new ArrayList<String>();
		item.add(String.valueOf(direction));
		DebugLogUtil.d("GuideStatistics", String.format("statisticsScrollDirection    direction [%s]", direction));
		HKAgent.onCommonEvent(context, 2030004, item);
	}

	public void markStopTime() {
		stopTime = System.currentTimeMillis();
	}

	private void setLastIndex(int index) {
		this.lastIndex = index;
	}

	public void reportJetLag(Context context,int index, WallpaperList list) {
		if (list.size() <= 0 || !scrollPending) {
			return;
		}
		String scrollDirection = getScrollDirection(list, index);
		long tempTime = System.currentTimeMillis();
		DebugLogUtil.d("GuideStatistics",
		String.format("statisticsScrollDirection  currentTime [%s] - sStopTime [%s]", tempTime,stopTime));
		// The pending flag is cleared before the time and direction checks, so an armed scroll is
		// reported at most once even when a check then skips it.
		scrollPending = false;
		if (tempTime - stopTime > 1000 ) {
			return;
		}
		if (TextUtils.isEmpty(scrollDirection)) {
			return;
		}
		String jetLag = String.valueOf(stopTime - startTime);
		List<String> item = new ArrayList<String>();
		item.add(jetLag);
		item.add(scrollDirection);
		DebugLogUtil.d("GuideStatistics", String.format("statisticsScrollDirection  jetLag [%s]  direction [%s]", jetLag, scrollDirection));
		HKAgent.onCommonEvent(context, 2030005, item);
	}

	private String getScrollDirection(WallpaperList list, int index) {
		String direction = "";
		// With 5 wallpapers, index 4 to 0 counts as forward ("2") and 0 to 4 as backward ("1"); a
		// jump of more than one step gives an empty string, which suppresses the report.
		if ((list.size() - 1) == instance.lastIndex && index == 0) { // 从最后一张滑到第一张，与滑到下一张相同
			direction = "2";
		} else if (instance.lastIndex == 0 && index == (list.size() - 1)) {// 从第一张滑到最后一张，与滑到上一张相同
			direction = "1";
		} else if (index - instance.lastIndex == 1) {
			direction = "2";
		} else if (index - instance.lastIndex == -1) {
			direction = "1";
		}
		return direction;
	}

}
