/*
 * Schedules a wake-up alarm for the next business-wallpaper time boundary today and passes it on
 * to a carousel callback. register binds a context and callback once and registers the receiver
 * for the alarm action. registerBussinessAlarms then scans a wallpaper list for the earliest
 * upcoming start or end among today's exposure ranges and sets an RTC_WAKEUP alarm for it. When
 * the broadcast arrives, the receiver calls onBussinessTime, which invokes the callback only if
 * register has run.
 */
package com.pritevik.navi.keyguard.carousel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.Wallpaper.ExposureInfo;
import com.pritevik.storylocker.entity.Wallpaper.ExposureInfo.TimeRange;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.DateUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 轮播时间管理
 *
 */
public class CarouselBussinessManager {
	private Context context;
	 /**
	  * Registered by register for the same action that the alarm's PendingIntent broadcasts.
	  */
	 private BroadcastReceiver receiver = new CarouselBussinessBroadcastReceiver();
	 private CarouselCallback callback;
	 
	private static CarouselBussinessManager instance = new CarouselBussinessManager();
	
	private CarouselBussinessManager() {
		
	}
	
	public static CarouselBussinessManager getInstance() {
		return instance;
	}
	
	/**
	 * 注册运营轮播时间的回调
	 * @param context
	 * @param callback
	 */
	public void register(Context context, CarouselCallback callback) {
		// Only the first registration takes effect; later calls with another context or callback
		// are ignored.
		if (this.context == null) {
			 this.context = context;
			 this.callback = callback;
			 final String action = "com.pritevik.navi.keyguard.carousel.CarouselBussinessBroadcastReceiver";
			 IntentFilter filter = new IntentFilter(action);
			 context.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * 运营广播到来的时候需要处理的事情
	 */
	 public void onBussinessTime() {
		 DebugLogUtil.d("CarouselBussinessManager", "onCarouselBussinessTime---isEnable = " + isEnabled());
		 if (!isEnabled()) {
		     return ;
        }
	     
	     // callback is stored in the same step as context, so the enabled check above guards this
	     // call.
	     callback.onCarouselTime();
	 }
	 
     /**
      * 找到最小的运营时间间隔
      * @param list
      * @return
      */
     private long getMinBussinessTime(WallpaperList list) {
         // Long.MAX_VALUE means no boundary; an empty list, or one with nothing left today, keeps
         // it.
         long minBussinessTime = Long.MAX_VALUE;
         for (Wallpaper wallpaper : list) {
             long earliestExposureTime = getEarliestExposureTime(wallpaper);
             minBussinessTime = Math.min(minBussinessTime, earliestExposureTime);
         }
         return minBussinessTime;
     }
     
     /**
      * 判断是否注册了触发CarouselBussinessBroadcastReceiver
      * @return
      */
     public boolean isEnabled() {
         return context != null;
     }
     
     /**
      * 在当天的这个时间minMillis需要刷新下当天
      * @param minMillis 从每天的凌晨开始计算
      */
     private void registerTimeAlarm(long minMillis) {
         Intent intent = new Intent("com.pritevik.navi.keyguard.carousel.CarouselBussinessBroadcastReceiver");
         // The same action and request code 0 give an equal PendingIntent each time, so
         // AlarmManager.set replaces any earlier alarm instead of adding one; context must already
         // be set by register.
         PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
         
         Calendar calendar = Calendar.getInstance();
         calendar.set(Calendar.HOUR_OF_DAY, 0);
         calendar.set(Calendar.MINUTE, 0);
         calendar.set(Calendar.SECOND, 0);
         // minMillis is cast to int and added to today's midnight; for example 36,000,000 gives
         // 10:00 today.
         calendar.add(Calendar.MILLISECOND, (int) minMillis);

         DebugLogUtil.d("CarouselBussinessManager", "registeTimeAlarm---time = " + minMillis);
         
         long time = calendar.getTimeInMillis();
         AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

         am.set(AlarmManager.RTC_WAKEUP, time, sender);
     }
     
     /**
      * 计算需要注册的所有的运营时间节点
      * @param wallpaperList
      */
     public void registerBussinessAlarms(WallpaperList wallpaperList) {
         long minBussinessTime = getMinBussinessTime(wallpaperList);
         DebugLogUtil.d("CarouselBussinessManager", "registeCarouselBussinessTimeAlarms---minBussinessTime = " + minBussinessTime);
         // Nothing is scheduled when no wallpaper has a boundary left today.
         if (minBussinessTime < Long.MAX_VALUE) {
             registerTimeAlarm(minBussinessTime);
         }
     }
     
     /**
      * 判断该消息最近的时间曝光的时间
      * @param wallpaper
      * @return 如果不是今天 或者已经结束 那么返回 Long.MAX_VALUE
      */
     private long getEarliestExposureTime(Wallpaper wallpaper) {
         final long earliestTime = Long.MAX_VALUE;
         String today = DateUtils.currentSimpleDate();
         // Wallpapers dated other than today contribute nothing.
         if (!today.equals(wallpaper.getDate())) {
            return earliestTime;
         }
         long result = earliestTime;
         for (ExposureInfo exposureInfo : (List<ExposureInfo>) (List) wallpaper.getExposureInfos()) {
            TimeRange curRange = new TimeRange(exposureInfo.showTimeRange);
            long time = System.currentTimeMillis();
            // A range not yet started gives its begin time, a range in progress its end time, a
            // finished range nothing; ranges 09:00–10:00 and 12:00–13:00 checked at 09:30 give
            // 10:00.
            if (curRange.beforeRange(time, false)) {
                result = Math.min(result, curRange.getBeginMillis());
            } else if (curRange.inRange(time, false)) {
                result = Math.min(result, curRange.getEndMillis());
            }
         }
         
         return result;
     }
}
