/*
 * Schedules the keyguard's broadcast alarms through AlarmManager from one process-wide instance
 * that keeps the first Context it is given. Wallpaper download times come from comma-separated
 * HH:mm-HH:mm ranges in preferences. Each range yields one random offset from midnight, cached
 * until the configured string changes, and the next alarm is the first offset after now or the
 * earliest one tomorrow. A separate request time range yields one random time of day for the
 * inactive-data alarm. Some alarms remember their last trigger time and are re-armed only when the
 * computed time differs; the others are set on every call.
 */
package com.pritevik.navi.keyguard.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.entity.LogUploadManager;
import com.pritevik.navi.keyguard.reactive.ReactivePreferences;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class AlarmControlManager {
    private static final String TAG = "AlarmControlManager";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile AlarmControlManager instance;
	private Context context;
	private AlarmManager alarmManager;
	/**
	 * Random offsets from today's midnight, one per configured range. computeNextUpdateTime sorts
	 * them in place, and they are reused until onWallpaperUpdateTimeStrChanged clears them.
	 */
	private long[] wallpaperUpdateTimes;   //开计时闹钟的时间集合
	/**
	 * Trigger time last armed for the wallpaper alarm; an equal new time skips re-arming.
	 */
	private long lastWallpaperUpdateTime;
	private String lastConnectTimes;  //配置的连接时间的原始字符串
    private PendingIntent wallpaperIntent;
	private String timeRangeStr;
	/**
	 * Random time of day chosen by loadTimeRange within the request range; stays 0 until a range
	 * parses.
	 */
	private long rangeEndTime = 0;
    private PendingIntent uploadLogIntent;
    private PendingIntent moreRecommendIntent;
    /**
     * Last armed trigger times for the midnight, inactive-data and schedule alarms; each start
     * method compares against its own field so repeat calls do not reset an identical alarm.
     */
    private long midnightAlarmTime = 0;
    private long unactiveDataTime = 0;
    private long scheduleNotiTime = 0;
    
	private AlarmControlManager(Context context) {
		this.context = context;
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Only the Context from the first call is kept; contexts passed later are ignored.
	 */
	public static AlarmControlManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AlarmControlManager.class) {
				if(instance == null){
					instance = new AlarmControlManager(context);
				}
			}
		}
		return instance;
	}
	/**
	 * 将 HH:mm 转换成今天该时刻的毫秒时间
	 * @param connectTime HH:mm
	 */
	private long parseClockTime(String connectTime) {
		Calendar calendar = Calendar.getInstance();
		try {
			// On a malformed string the exception is only printed, so any field not yet set keeps
			// the current clock value.
			calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(connectTime.split(":")[0]));
	    	calendar.set(Calendar.MINUTE,Integer.parseInt(connectTime.split(":")[1]));
	    	calendar.set(Calendar.SECOND, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return calendar.getTimeInMillis();
	}

	private void loadTimeRange() {
		try {
			// For a range such as "02:00-04:00" both ends parse to the same default date, so only
			// their time of day differs and rangeEndTime becomes a random moment between them. Any
			// failure, including a missing dash, leaves rangeEndTime unchanged.
			String str = getTimeRange();
			String fromTimeStr = str.split("-")[0].trim();
			String endTimeStr = str.split("-")[1].trim();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date parseFromTime = sdf.parse(fromTimeStr);
			Date parseEndTime = sdf.parse(endTimeStr);
			long fromTimeLong = parseFromTime.getTime();
			long endTimeLong = parseEndTime.getTime();
			rangeEndTime = randomInRange(fromTimeLong, endTimeLong);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 计算下一次结束时间点，绝对时间.
	 */
	private long nextRangeEndTime() {
		// While the current relative time is before rangeEndTime the alarm goes on today's date,
		// otherwise on tomorrow's. For example, a chosen 03:10 checked at 09:00 yields tomorrow at
		// 03:10.
		long midnight = (DateUtils.getCurrentRelativeTime() < rangeEndTime) ? DateUtils.getMillisecondOfCurMidnight() : DateUtils.getMillisecondOfNextMidnight();
		Calendar midnightCalendar = Calendar.getInstance();
		midnightCalendar.setTimeInMillis(midnight);
		Calendar dayendCalendar = Calendar.getInstance();
		dayendCalendar.setTimeInMillis(rangeEndTime);
		// Only year, month and date are copied, so the hour and minute of rangeEndTime survive on
		// the chosen day.
		dayendCalendar.set(Calendar.YEAR, midnightCalendar.get(Calendar.YEAR));
		dayendCalendar.set(Calendar.MONTH, midnightCalendar.get(Calendar.MONTH));
		dayendCalendar.set(Calendar.DATE, midnightCalendar.get(Calendar.DATE));
		return dayendCalendar.getTimeInMillis();
	}

	/**
	 * 默认时间段 01:00-05:00 内的随机时刻，已过则顺延到明天
	 */
	private long defaultRangeTime() {
	    final String defaultTimeRange = "01:00-05:00";
	    String fromTimeStr = defaultTimeRange.split("-")[0].trim();
	    String endTimeStr = defaultTimeRange.split("-")[1].trim();
	        
	    long fromTimeLong = parseClockTime(fromTimeStr);
	    long endTimeLong = parseClockTimeEnd(endTimeStr);
        long time = randomInRange(fromTimeLong, endTimeLong);
        // A random moment that has already passed today moves one day (86,400,000 ms) ahead. At
        // 12:00, a pick of 03:17 becomes 03:17 tomorrow.
        return time <= System.currentTimeMillis() ? time + 86400000L : time;
	}
	private long getNextWallpaperUpdateTime() {
		final long millis;
		if(wallpaperUpdateTimes == null || wallpaperUpdateTimes.length == 0){
			// The raw string is kept in lastConnectTimes so that onWallpaperUpdateTimeStrChanged
			// can detect a change. If any step returns null, the array stays null and
			// computeNextUpdateTime falls back to defaultRangeTime.
			long[] timeRanges = this.calculateRandomUpdateTimes(this.parseTimeRanges(this.splitUpdateTimes(lastConnectTimes = AppPreferencesBase.getConnectNetTimes(this.context))));
			wallpaperUpdateTimes = timeRanges;
			DebugLogUtil.d(TAG, "getWallpaperUpdateTimes() " + "mWallpaperUpdateTimes is null --> create new mWallpaperUpdateTimes");
		} else {
			DebugLogUtil.d(TAG, "getWallpaperUpdateTimes() " + "mWallpaperUpdateTimes is not null --> use original mWallpaperUpdateTimes.");
		}
		long currentTime = System.currentTimeMillis();
		millis = computeNextUpdateTime(currentTime, wallpaperUpdateTimes);
		return millis;
	}

	public void cancelUploadLogAlarm() {
		// uploadLogIntent is set only by startUploadLogAlarm on this instance, so before that call
		// this does nothing.
		if(uploadLogIntent != null && alarmManager != null) {
			alarmManager.cancel(uploadLogIntent);
		}
	}

	public String[] splitUpdateTimes(String connectNetTimes) {
		try {
			DebugLogUtil.d(TAG, "splitWallpaperUpdteTimeStrs() " + "connectNetTimes --> original times : " + connectNetTimes);
			// Null input returns null, which parseTimeRanges passes through as null.
			if (connectNetTimes != null) {
				return connectNetTimes.split(",");
			}
		} catch (Exception e) {
			DebugLogUtil.d(TAG, "splitWallpaperUpdteTimeStrs is Error!");
			e.printStackTrace();
		}
		return null;
	}

	public void startMidnightAlarm() {
		Intent intent = new Intent("com.smart.system.keyguard.action.MIDNIGHT");
		// Request code 1 is also used by other alarms, but the actions differ, so the
		// PendingIntents stay distinct.
		PendingIntent midnightIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long alarmTime = DateUtils.getMillisecondOfNextMidnight();
		DebugLogUtil.d(TAG,String.format("startMidnightAlarm is called,mMidnightAlarm:%s, alarmTime:%s",new Date(midnightAlarmTime),new Date(alarmTime)));
		// Arms at most once per target midnight. RTC rather than RTC_WAKEUP means it does not wake
		// the device.
		if(alarmTime != midnightAlarmTime) {
			alarmManager.set(AlarmManager.RTC, alarmTime, midnightIntent);
			midnightAlarmTime = alarmTime;
		}
	}
	
	public void refreshRequestAlarm() {
		loadTimeRange();
		startUnactiveDataAlarm();
	}
	
	public void startUploadLogAlarm() {
		Intent intent = new Intent("com.pritevik.navi.keyguard.haokan_log_timing_upload");
		uploadLogIntent =  PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Every call pushes the alarm one upload interval past now. Setting an equal PendingIntent
		// replaces the pending alarm.
		long millisecondOfStart = System.currentTimeMillis() + LogUploadManager.getInstance(context).getUploadIntervalMillis();
		DebugLogUtil.d(TAG, "startUpLoadLogAlarm time : " + new Date(millisecondOfStart));
		alarmManager.set(AlarmManager.RTC, millisecondOfStart, uploadLogIntent);
	}
	
	public void startWallpaperUpdateAlarm() {
		DebugLogUtil.d(TAG, "start wallpaper update alarm...");
		final long alarmtime = getNextWallpaperUpdateTime();
		// Re-arms only when the computed time differs from the last armed one; the same action and
		// request code make the new alarm replace the old.
		if (alarmtime != lastWallpaperUpdateTime)
		{
            Intent intent = new Intent("com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD");
            wallpaperIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmtime, wallpaperIntent);
            DebugLogUtil.d(TAG, "recorded mWallpaperUpdateTime not same --> start a new Alarm yet.");
            lastWallpaperUpdateTime = alarmtime;
		}
	}
	public void setTimeRangeStr(String timeRangeStr) {
		this.timeRangeStr = timeRangeStr;
		loadTimeRange();
		startUnactiveDataAlarm();
	}
	public String getTimeRange() {
		// A null or empty value falls back to the stored request time; setTimeRangeStr overrides
		// it.
		if(TextUtils.isEmpty(timeRangeStr)) {
			timeRangeStr = ReactivePreferences.getRequestTime(context);
		}
		return timeRangeStr;
	}
	/**
	 * 计算 [start, end) 区间内的随机数
	 */
	public long randomInRange(long start, long end) {
		// For end > start the result lies in [start, end); for 01:00 to 05:00 the added offset is
		// below 14,400,000 ms. When end equals start, start is returned.
		return start + (long) (Math.random() * (end - start));
	}
	public void startRegisterDataAlarm(long delay) {
		// Set on every call with no deduplication; delay is in milliseconds.
		long alarmtime = System.currentTimeMillis() + delay;
		Intent register = new Intent("com.smart.system.keyguard.action.WALLPAPER.REGISTER.DATA");
		PendingIntent registerIntent = PendingIntent.getBroadcast(context, 0, register, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmtime, registerIntent);
		DebugLogUtil.d(TAG, "startRegisterDataAlarm alarmTime = " + DateUtils.getDate(alarmtime));
	}

	/**
	 * 计算下一次壁纸更新闹钟的时间
	 * @param relativeTime 当前时间
	 * @param updateTimeArr 相对当日零点的更新时间点
	 */
	public long computeNextUpdateTime(long relativeTime, long[] updateTimeArr) {
		if(updateTimeArr == null || updateTimeArr.length == 0) {
			return defaultRangeTime();
		}
		// 获取当日零点零分零秒
		long originTime = DateUtils.getMillisecondOfCurMidnight();
		final int length = updateTimeArr.length;
		// 1.是否小于最小时间点
		// 2.是否大于最大时间点
		// 3.是否在最小时间与最大时间中
		int next = 0;
		// Sorts the caller's array in place, so the cached wallpaperUpdateTimes stays ordered
		// after the first call.
		Arrays.sort(updateTimeArr);
		// With offsets 02:00, 08:00 and 20:00: at 01:00 this returns today's 02:00; at 21:00 it
		// returns tomorrow's 02:00; at 10:00 the loop finds 08:00 <= now < 20:00 and returns
		// 20:00. A time equal to an offset counts as already past it.
		if(relativeTime < originTime + updateTimeArr[0]){
			//the time is current to midnight
			DebugLogUtil.d(TAG, "lesser --> getNextWallpaperUpdateTimes " + "next alarm time : " + DateUtils.getDate(originTime + updateTimeArr[0]));
			return originTime + updateTimeArr[0];
		} else if ( relativeTime >= (originTime + updateTimeArr[length - 1])) {
			//tomorrow
			DebugLogUtil.d(TAG, "greater --> getNextWallpaperUpdateTimes " + "next alarm time : " + DateUtils.getDate(originTime + updateTimeArr[0] + 86400000L));
			return originTime + updateTimeArr[0] + 86400000L;
		} else {
			// Because the array is sorted and now lies between the first and last offsets, the
			// interval containing now sets next to its upper end.
			for(int i = 0; i < length - 1; i++) {
				if (relativeTime >= (originTime + updateTimeArr[i]) && relativeTime <  (originTime + updateTimeArr[i+1]) ) {
					next = i + 1;
				}
			}
			DebugLogUtil.d(TAG, "between -->getNextWallpaperUpdateTimes " + "next alarm time : " + DateUtils.getDate(originTime + updateTimeArr[next]));
			return originTime + updateTimeArr[next];
		}
	}

	/**
	 * 计算下一个不活跃时间上报的time
	 */
	public void startUnactiveDataAlarm() {
		long triggerTime = nextRangeEndTime();
		DebugLogUtil.d(TAG,"startRequestUnActiveDataAlarm..."+"time:"+new Date(triggerTime));
		// Skips re-arming when the next range end matches the alarm already set.
		if(triggerTime!=unactiveDataTime){
			DebugLogUtil.d(TAG,"startRequestUnActiveDataAlarm..."+"done.");
			Intent unactiveData = new Intent("com.smart.system.keyguard.action.UNACTIVE.DATA");
			// Request code 0 is shared with the wallpaper and register alarms, but the distinct
			// actions keep the PendingIntents separate.
			PendingIntent unactiveIntent = PendingIntent.getBroadcast(context, 0, unactiveData, PendingIntent.FLAG_IMMUTABLE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, unactiveIntent);
			this.unactiveDataTime = triggerTime;
		}
	}
	
	/**
	 * Same conversion as parseClockTime, used for the end of each range.
	 */
	private long parseClockTimeEnd(String connectTime) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(connectTime.split(":")[0]));
	    	calendar.set(Calendar.MINUTE,Integer.parseInt(connectTime.split(":")[1]));
	    	calendar.set(Calendar.SECOND, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return calendar.getTimeInMillis();
	}
	
	public void startScheduleNotiAlarm(long alarmTime) {
		Intent intent = new Intent("com.smart.system.keyguard.action.SCHEDULE.NOTI");
		PendingIntent midnightIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		DebugLogUtil.d(TAG,String.format("startMidnightAlarm is called,mScheduleNotiAlarm:%s, alarmTime:%s",DateUtils.getDate(scheduleNotiTime),DateUtils.getDate(alarmTime)));
		//计划时间变了，需要重新设置闹钟
		if(alarmTime != scheduleNotiTime) {
			alarmManager.set(AlarmManager.RTC, alarmTime, midnightIntent);
			scheduleNotiTime = alarmTime;
		}
	}

    public long[] calculateRandomUpdateTimes(TimeRange[] timeRanges) {
        // A null or empty input yields null, which makes computeNextUpdateTime use the default
        // range.
        if(timeRanges == null || timeRanges.length == 0) {
            return null;
        }
        final long[] randomUpdateTimes = new long[timeRanges.length];
        for(int index = 0; index < randomUpdateTimes.length; index++) {
            // One random offset per range, so a range produces exactly one update time per cached
            // set.
            randomUpdateTimes[index] = randomInRange(timeRanges[index].getStartMillis(), timeRanges[index].getEndMillis());
        }
        DebugLogUtil.d(TAG, "calculateWallpaperUpdateRandomTimes -->");
        for(int index = 0; index < randomUpdateTimes.length; index++) {
            DebugLogUtil.d(TAG, "origin random wallpaperUpdateTimes[" + index + "] = " + randomUpdateTimes[index]);
            DebugLogUtil.d(TAG, "format random wallpaperUpdateTimes[" + index + "] = " + DateUtils.getDate(randomUpdateTimes[index] + DateUtils.getMillisecondOfCurMidnight()));
        }
        return randomUpdateTimes;
    }

    public TimeRange[] parseTimeRanges(String[] timeRanges) {
        if(timeRanges == null || timeRanges.length == 0) {
            return null;
        }
        TimeRange timeRangeArr[] = new TimeRange[timeRanges.length];
        try {
            for(int index = 0; index < timeRangeArr.length; index++) {
                // An empty entry, for example from a leading or doubled comma, discards the whole
                // list.
                if("".equals(timeRanges[index])) return null;

                String fromTimeStr = timeRanges[index].split("-")[0].trim();
                String endTimeStr = timeRanges[index].split("-")[1].trim();
                
                // Offsets from today's midnight: "08:00-10:00" gives about 28,800,000 to
                // 36,000,000 ms. Any exception, such as an entry without a dash, makes the method
                // return null.
                long fromTimeLong = parseClockTime(fromTimeStr) - DateUtils.getMillisecondOfCurMidnight();
				long endTimeLong = parseClockTimeEnd(endTimeStr) - DateUtils.getMillisecondOfCurMidnight();
                timeRangeArr[index] = new TimeRange(fromTimeLong, endTimeLong);
            }
            return timeRangeArr;
        } catch (Exception e) {
            DebugLogUtil.d(TAG, "calculateWallpaperUpdateBeginAndEndTimes() parse time error!");
        }
        return null;
    }
    
    /**
     * Start and end offsets in milliseconds from midnight for one configured range.
     */
    static class TimeRange {
        public TimeRange(long startMillis, long endMillis) {
            super();
            this.startMillis = startMillis;
            this.endMillis = endMillis;
        }
        public long getStartMillis() {
            return startMillis;
        }
        public long getEndMillis() {
            return endMillis;
        }
        long startMillis;
        long endMillis;
    }

    public void onWallpaperUpdateTimeStrChanged(String connectTimes) {
		DebugLogUtil.d(TAG, "onWallpaperUpdateTimeStrChanged() " + "natvie connect times --> " + lastConnectTimes);
		DebugLogUtil.d(TAG, "onWallpaperUpdateTimeStrChanged() " + "service connect times --> " + connectTimes);
		// Null is ignored. The argument is only compared; the new times are then read from
		// AppPreferencesBase by getNextWallpaperUpdateTime. lastConnectTimes is null until the
		// first wallpaper time is computed, so an earlier non-null value always triggers a
		// rebuild.
		if(connectTimes == null) return;
		if(!connectTimes.equals(lastConnectTimes)) {
			DebugLogUtil.d(TAG, "onWallpaperUpdateTimeStrChanged() " + "connect times is change --> set mWallpaperUpdateTimes null --> start Alarm.");
			this.wallpaperUpdateTimes = null;
			startWallpaperUpdateAlarm();
		} 
	}

	public void startMoreRecommendAlarm(long timeInMillisec) {
		Intent intent = new Intent("com.smart.system.keyguard.action.MORE.RECOMMENDE");
		// FLAG_UPDATE_CURRENT with request code 0 means a repeat call reuses the PendingIntent and
		// replaces the pending trigger.
		moreRecommendIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		long millisecondOfStart = System.currentTimeMillis() + timeInMillisec;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, millisecondOfStart, moreRecommendIntent);
		DebugLogUtil.d(TAG,String.format("startMoreRecommendeAlarm, triggerMillis:%s, timeDelay:%s",DateUtils.getDate(millisecondOfStart), timeInMillisec));
	}
	
	public void cancelMoreRecommendAlarm() {
		if(moreRecommendIntent != null && alarmManager != null) {
			alarmManager.cancel(moreRecommendIntent);
		}
	}
    public void startScreenOffLaunchAlarm(final int requestCode, final int minutes){
        Intent intent = new Intent("com.pritevik.navi.keyguard.appactive.ACTION_SCREEN_OFF_LAUNCH");
        // FLAG_CANCEL_CURRENT voids any earlier PendingIntent with the same request code, so each
        // requestCode acts as its own slot and a repeat call reschedules it.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 60000L makes the multiplication long; 5 minutes gives 300,000 ms.
        long millisecondOfStart = System.currentTimeMillis() + minutes * 60000L;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, millisecondOfStart, pendingIntent);
        DebugLogUtil.d(TAG,String.format("checkScreenOffLaunchDelayed: requestCode[%d], minutes[%d]",requestCode, minutes));
    }
}
