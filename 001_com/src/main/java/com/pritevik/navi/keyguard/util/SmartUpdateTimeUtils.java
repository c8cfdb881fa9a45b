/*
 * Decides whether a moment falls inside one of the update windows sent by the server as a string
 * such as "23:01-24:00,01:00-06:31". isInUpdateWindow splits the string on commas. parseTimeRanges
 * then splits each piece on "-" and turns both ends into today's millisecond timestamps through
 * Calendar. A moment matches if it lies strictly between the two ends of any range. Any parse
 * failure makes the caller answer false, and isNowInUpdateWindow applies the same check to the
 * current time.
 */
package com.pritevik.navi.keyguard.util;

import android.content.Context;
import android.util.Log;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.Calendar;

/**
 * 智能升级，解析服务器下发的升级时间
 */
public class SmartUpdateTimeUtils {

    /**
     * Used only by the android Log calls in isInUpdateWindow; the other methods log through
     * DebugLogUtil under "ApkUpgradeManager".
     */
    private static String tag = "ServerUpdateTimeUtils";

    /**
     * 比如：23:01-24:00,01:00-06:31 时间的分割 ","
     */
    public static String[] splitUpdateTimes(String timeForServer) {
        String[] result = null;
        try {
            DebugLogUtil.d("ApkUpgradeManager", "splitSmartUpdateTimeForServer: " + timeForServer);
            if (timeForServer != null) {
                // Empty pieces between commas are kept ("a,,b" gives three), but String.split
                // drops trailing empty ones, so "a," gives one piece.
                result = timeForServer.split(",");
            }
        } catch (Exception e) {
            DebugLogUtil.d("ApkUpgradeManager", "splitSmartUpdateTimeForServer is Error!");
            e.printStackTrace();
        }

        // Null only when the input was null.
        return result;
    }

    /**
     * 解析 "开始-结束" 形式的时间段字符串
     */
    public static TimeRange[] parseTimeRanges(String[] times) {
        if (times == null || times.length == 0) {
            return null;
        }
        int len = times.length;
        TimeRange[] ranges = new TimeRange[len];
        try {
            for (int i = 0; i < len; i++) {
                String s = times[i];
                // One empty piece discards every range and returns null, rather than skipping that
                // piece.
                if ("".equals(s)) {
                    return null;
                }
                // Example: "01:00-06:31" gives start "01:00" and end "06:31". A piece without "-"
                // makes index 1 throw, and the catch below returns null for the whole array.
                String start = times[i].split("-")[0].trim();
                String end = times[i].split("-")[1].trim();
                long startMillis = parseStartTime(start);
                long endMillis = parseEndTime(end);
                ranges[i] = new TimeRange(startMillis, endMillis);
            }
        } catch (Exception e) {
            DebugLogUtil.d("ApkUpgradeManager",
                    "calculateSmartUpdateBeginAndEndTimes() parse time error!");
            return null;
        }
        return ranges;
    }

    /** 将"HH:mm"形式的时间通过calendar转化成当天该时刻的毫秒时间戳 **/
    public static long parseStartTime(String timeStr) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Only hour, minute and second are set, so the date stays today in the default time
            // zone. Calendar is lenient by default, so hour 24 rolls over to midnight of the next
            // day, which lets "24:00" close a window that starts late in the evening.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr.split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeStr.split(":")[1]));
            calendar.set(Calendar.SECOND, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    /** 将"HH:mm"形式的时间通过calendar转化成当天该时刻的毫秒时间戳 **/
    public static long parseEndTime(String timeStr) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Same conversion as parseStartTime, including the rollover of "24:00" to the next
            // midnight.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr.split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeStr.split(":")[1]));
            calendar.set(Calendar.SECOND, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    /**
     * timeMillis 是否在 部署的升级窗口中
     */
    public static boolean isInUpdateWindow(Context context, long timeMillis,
            String timeForServer) {

        //分割成时间段数组
        String[] smartUpdateTimeStrs = splitUpdateTimes(timeForServer);

        if (smartUpdateTimeStrs == null) {
            Log.d(tag, "isMillisAtTimeForServertimeMillis,  smartUpdateTimeStrs == null , timeForServer:"
                            + timeForServer + "return;");
            return false;
        }

        //生成时间段类数组
        TimeRange[] updateTimes = parseTimeRanges(smartUpdateTimeStrs);

        if (updateTimes == null) {
            Log.d(tag, "isMillisAtTimeForServertimeMillis: updateTimes == null, return.");
            return false;
        }

        for(int i = 0; i < updateTimes.length; i++) {
            Log.d(tag, "isMillisAtTimeForServer timeMillis:" + timeMillis
                    + "---begintime:" + updateTimes[i].getStartMillis()
                    + "---endtime:" + updateTimes[i].getEndMillis());
            // Both bounds are exclusive. Example: for the range 01:00-06:31 today, 03:00 today
            // matches, while 00:30 and 07:00 do not.
            if(timeMillis > updateTimes[i].getStartMillis() && timeMillis < updateTimes[i].getEndMillis()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNowInUpdateWindow(Context context, String timeForServer) {
        // Uses the wall-clock time, so changing the device clock changes the answer.
        long timeMillis = System.currentTimeMillis();
        return isInUpdateWindow(context, timeMillis, timeForServer);
    }

    /**
     * One window held as two epoch-millisecond timestamps; nothing checks that start is before
     * end.
     */
    public static class TimeRange {

        long startMillis;
        long endMillis;
        public TimeRange(long startMillis , long endMillis) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
        }
        public long getStartMillis() {
            return startMillis;
        }
        public long getEndMillis() {
            return endMillis;
        }

    }


}
