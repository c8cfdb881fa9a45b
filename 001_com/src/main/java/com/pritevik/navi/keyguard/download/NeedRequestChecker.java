/*
 * Decides whether a wallpaper request is due by comparing the last request time with today's
 * scheduled connect times stored in AppPreferencesBase. needRequest turns those times into
 * timestamps on today's date, then asks getPreWallpaperUpdateTime for the latest slot that has
 * already begun. A request is due if the last one came before that slot.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;

import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.DateUtils;

import java.util.Arrays;
import java.util.Calendar;

public class NeedRequestChecker {

	/**
	 * 根据更新时间判断是否应该请求
	 * @param context
	 * @return
	 */
    public static boolean needRequest(Context context, long lastRequestTime) {
        // A last-request time of 0 means no request has been made yet, so true is returned without
        // any parsing.
        boolean needRequest = true;
        if (0 != lastRequestTime) {			
            try {
            	long currentTime = System.currentTimeMillis(); 
				String connectNetTimes = AppPreferencesBase.getConnectNetTimes(context);
            	// Entries are comma-separated; each one is split at '-' and only its start is
            	// used, split at ':' into hour and minute, so "08:30-09:00" gives today at
            	// 08:30:00.
            	String[] alarmTimes = connectNetTimes.split(",");
            	long[] beginTimes = new long[alarmTimes.length];
            	for (int i = 0; i < beginTimes.length; i++) {
            		if (!"".equals(alarmTimes[i])) {
            			String begin = alarmTimes[i].split("-")[0].trim();
            			// Calendar.getInstance() starts from now, so each start lands on today's
            			// date; milliseconds are left as they are.
            			Calendar beginTime = Calendar.getInstance();
            			beginTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(begin.split(":")[0]));
            			beginTime.set(Calendar.MINUTE, Integer.parseInt(begin.split(":")[1]));
            			beginTime.set(Calendar.SECOND, 0);
            			beginTimes[i] = beginTime.getTimeInMillis();
                		DebugLogUtil.d("MultiTimeRequestUtil",
                				"checkMoreAlarmCondition beginTimes[" + i + "]="
                				+ DateUtils.getDate(beginTimes[i]));
                	}
            	}

            	// Example with starts 08:00 and 12:00 and the time now 10:30: the reference is
            	// 08:00, so a last request at 07:00 gives true and one at 09:00 gives false. A
            	// last request at or after now also gives true.
            	if (lastRequestTime < getPreWallpaperUpdateTime(beginTimes)
                        || lastRequestTime >= currentTime) {
                    needRequest = true;
                } else {
                    needRequest = false;
                }
            } catch (Exception e) {
				DebugLogUtil.d("MultiTimeRequestUtil",
                        "checkMoreAlarmCondition parse time error!");
                // Any exception while reading or parsing the times gives false, so no request is
                // made.
                needRequest = false;
            }
        }
        DebugLogUtil.d("MultiTimeRequestUtil",
                "checkMoreAlarmCondition is needRequest = " + needRequest);
        return needRequest;
    }

	private static long getPreWallpaperUpdateTime(long[] beginTimes) {
		long currentTime = System.currentTimeMillis();
		long curMidnight = DateUtils.getMillisecondOfCurMidnight();
		long nextMidnight = DateUtils.getMillisecondOfNextMidnight();
        int length = beginTimes.length;
        // Sorting changes the caller's array in place and puts the earliest start first.
        Arrays.sort(beginTimes);
		// for small time
        if (currentTime >= curMidnight && currentTime < beginTimes[0]) {
            DebugLogUtil.d(
                    "MultiTimeRequestUtil",
                    "lesser --> getPreWallpaperUpdateTime begin time : "
                    		+ DateUtils.getDate(curMidnight));
            return curMidnight;
		}
		// for big time
        if (currentTime >= beginTimes[length - 1]
				&& currentTime < nextMidnight) {
            DebugLogUtil.d(
                    "MultiTimeRequestUtil",
                    "greater --> getPreWallpaperUpdateTime begin time : "
                    		+ DateUtils.getDate(beginTimes[length - 1]));
            return beginTimes[length - 1];
		}

		int preIndex = 0;
        // Otherwise the last pair of starts that brackets now gives the reference; preIndex stays
        // 0 if no pair does.
        for (int i = 0; i < length - 1; i++) {
			if (currentTime >= beginTimes[i]
                    && currentTime < beginTimes[i + 1]) {
				preIndex = i;
			}
		}
        DebugLogUtil.d("MultiTimeRequestUtil",
                "between -->getPreWallpaperUpdateTime begin time : "
				+ DateUtils.getDate(beginTimes[preIndex]));
		return beginTimes[preIndex];
	}
}
