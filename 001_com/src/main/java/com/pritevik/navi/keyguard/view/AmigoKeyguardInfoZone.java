/*
 * Drives a lock-screen info zone that shows the time, an AM/PM flag, the date, the weekday and,
 * for a zh/CN locale with lunar enabled, the lunar date and solar term, next to a crystal ball
 * publish. The time fields are redrawn by a time-tick broadcast receiver, a content observer on
 * the 12/24 and date-format settings, a configuration receiver, a keyguard state callback, and a
 * runnable that reposts itself each minute. Registration happens in onAttachedToWindow and is
 * undone in onDetachedFromWindow, with the attached flag preventing a double registration. The
 * crystal ball holder supplies the current publish to a ball view; wallpaper, database, data,
 * media-mount and day changes refresh it. Load results go to loadListener, and clicks and shows
 * are reported as analytics events.
 */
package com.pritevik.navi.keyguard.view;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.pritevik.navi.keyguard.KeyguardStateListener;
import com.pritevik.navi.keyguard.KeyguardUpdateMonitor;
import com.pritevik.navi.keyguard.details.assist.BaseCrystalBallLinkClickHelper;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.util.DateFormatUtils;
import com.pritevik.navi.keyguard.util.LunarCalendar;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.config.ConfigPreferences;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.crystalsball.CrystalBallRecallListener;
import com.pritevik.storylocker.crystalsball.CrystalBallStateListener;
import com.pritevik.storylocker.date.DateChangeListener;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.FestivalInfoOperation;
import com.pritevik.storylocker.entity.Wallpaper;
import com.smart.system.keyguard.R;
import com.umeng.collection.UmengManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AmigoKeyguardInfoZone extends LinearLayout implements FestivalInfoOperation.FestivalObserver, CrystalBallRecallListener,CrystalBallStateListener,
	DateChangeListener {
  /**
   * Set by registerReceivers and cleared by unregisterReceivers, so a repeated attach does not
   * register the time receivers twice.
   */
  private boolean attached = false;
  private String TAG="AmigoKeyguardInfoZone";

  private TimeTickReceiver timeTickReceiver;
  private ConfigChangedReceiver configReceiver;
  private DateTimeObserver dateTimeObserver;
  
  private TextClock timeView;
  private TextView hourView;
  private TextView minView;
  private TextView colonView;
  private TextView flagView;
  private TextView dateView;
  private TextView weekView;
  private TextView lunarView;
  private TextView solarTermView;
  /**
   * Set from outside; its only use here is as the second parameter of reportEvent.
   */
  private boolean bubbleVisible = false;
  private boolean inCountryCn = true;
  private boolean inLanguageZh = true;
  private boolean lunarEnabled = false;

  private SimpleDateFormat dateFormat;
  private SimpleDateFormat weekFormat;
  /**
   * Shared by setDate and updateWeek; each resets it to the current time before formatting.
   */
  private final Date currentDate = new Date();

  private KeyguardInfoZoneCrystalBallHolder crystalBallHolder;
  private BaseCrystalBallLinkClickHelper clickHelper;
  private CrystalBallLoadListener loadListener; // 水晶球图标加载完成回调接口

  private CrystalBallPublish crystalBallPublish;

  private BaseKeyguardCrystalBallView crystalBallView;

  /**
   * Reposted by updateTime so the clock keeps advancing even if no tick broadcast arrives.
   */
  private Runnable updateTimeRunnable = new Runnable() {

    @Override
    public void run() {
      updateTime();
    }
  };
  private AbstractWallpaperListener wallpaperListener = new AbstractWallpaperListener() {
    @Override
    public void onWallpaperChanged(Wallpaper wallpaper) {
      DebugLogUtil.d(TAG, "refreshWallpaper -->");
     refreshCrystalBall(true);
    }
  };
 
  private MediaMountedReceiver mediaReceiver = new MediaMountedReceiver();
  /**
   * mediaRegistered tracks whether mediaReceiver is currently registered. mediaMountSeen stops it
   * from being registered again once a mount has been handled.
   */
  private boolean mediaRegistered = false;
  private boolean mediaMountSeen = false;
	/**
	 * Created while the view is constructed, so it posts to that thread's looper. The observer and
	 * tick receiver use it to run their updates there.
	 */
	private Handler handler = new Handler();
  public AmigoKeyguardInfoZone(Context context, AttributeSet attrs) {
    super(context, attrs);
	init(context);
  }
  
  private void init(Context context) {
	  // The observer is created before any registration because registerReceivers and the
	  // unregister methods use this single instance.
	  dateTimeObserver = new DateTimeObserver(getContext(), handler);
	  
	  setClipToPadding(false);
	  initCrystalBall();
  }


  private void initCrystalBall() {
    UIController.getInstance().registerViewListener(TAG, wallpaperListener);
    crystalBallHolder = new KeyguardInfoZoneCrystalBallHolder(getContext());
    crystalBallHolder.setRecallListener(this);
    crystalBallHolder.addStateListener(this);
    clickHelper = new BaseCrystalBallLinkClickHelper(getContext()) {

      @Override
      protected int getSourceType(int type) {
        // Source type is 15 for link type 2 and 16 for any other type.
        if(type != 2) {
          return 16;
        }
        return 15;
      }

    };
    crystalBallHolder.bindOtherCrystals();
    //注册 挂载 广播接收者
		registerReceiver(getContext());
    crystalBallPublish = crystalBallHolder.getCurrentCrystalBallPublish();
	 // If the holder has no current publish, the call throws; the exception is caught and only its
	 // message is logged, so construction continues with a null publish.
	 try {
      crystalBallPublish.getmCrystalBall();
      DebugLogUtil.d(TAG, "" + crystalBallPublish.getmCrystalBall());
    } catch (Exception e) {
      DebugLogUtil.e(TAG, e.getMessage());
    }
	// The ball view gets the publish read above, which may be null; later refreshes replace it
	// through setPublish.
	crystalBallView = new BaseKeyguardCrystalBallView(getContext(), crystalBallPublish);
		//实现水晶球加载接口;
		crystalBallView.setCrystalBallStateListener(this);
  }

  //时间格式设置;
  private String getTimeFormatPattern() {
	 	//getCurrentUser()获取当前用户 ;
	    String res = DateFormat.getTimeFormatString(getContext(), ActivityManager.getCurrentUser());
	    // Forces a two-digit 12-hour field: "h:mm a" becomes "hh:mm a" and then "hh:mm" after the
	    // AM/PM marker and spaces are stripped. A 24-hour "H:mm" contains no lowercase h and is
	    // left as it is.
	    if (!res.contains("hh")) {
	        res = res.replace("h", "hh");//小时补齐为两位;
	    }
	    // The AM/PM marker is removed here because flagView shows it separately through
	    // setTimeFormat.
	    return res.replace("a", "").replace(" ", "");//删除AM PM标志;
  }
  
  private void registerReceivers() {
    if (!attached) {
      DebugLogUtil.d(TAG, "registeReceivers");
      attached = true;
      IntentFilter timeTickFilter = new IntentFilter();
      timeTickFilter.addAction(Intent.ACTION_TIME_TICK);//定时广播
      timeTickFilter.addAction(Intent.ACTION_TIME_CHANGED);//时间更改广播;
      // Tick, manual time change and time-zone change all go to the same receiver, which filters
      // them again in updateTime(Intent).
      timeTickFilter.addAction("android.intent.action.TIMEZONE_CHANGED");//时区改变广播;
      timeTickReceiver = new TimeTickReceiver();
      getContext().registerReceiver(timeTickReceiver, timeTickFilter);
      registerTimeFormatObserver();
      registerDateObserver();
      configReceiver = new ConfigChangedReceiver();
      IntentFilter configChangeFilter = new IntentFilter();
      configChangeFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
      getContext().registerReceiver(configReceiver, configChangeFilter);
      FestivalInfoOperation.getInstance().registerFestivalObserver(TAG, this);
     }
  }
	/**
	 * Both setting URIs share dateTimeObserver, so a change to either the date format or the 12/24
	 * setting redraws both time and date.
	 */
	private void registerDateObserver() {
		 Uri uri = Settings.System.getUriFor(Settings.System.DATE_FORMAT);
		getContext().getContentResolver().registerContentObserver(uri, false, dateTimeObserver);
	}
  
	//获取时间规格的方式 为ContentResolver(Settings.System,Settings.Sceure...)提供地址监听;
	private void registerTimeFormatObserver() {
		Uri uri = Settings.System.getUriFor(Settings.System.TIME_12_24);
		getContext().getContentResolver().registerContentObserver(uri, false, dateTimeObserver);
	}



	@Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initViews();
  }



  private void applyLegacyLayout() {
    // On API 21 and lower the TextClock is hidden and the separate hour, colon and minute views
    // are shown; updateTime fills those by hand on that path.
    if (Build.VERSION.SDK_INT <= 21) {
      timeView.setVisibility(View.GONE);
      hourView.setVisibility(View.VISIBLE);
      colonView.setVisibility(View.VISIBLE);
      minView.setVisibility(View.VISIBLE);
    }

  }
  /**
   * findViews must run first because both later steps dereference the view fields it sets.
   */
  private void initViews() {
    findViews();
    applyLegacyLayout();
    initTimeViews();
  }
  
  
	/**
	 * Re-reads the locale flags before redrawing, so week, date and lunar use the new locale after
	 * a configuration change.
	 */
	private void refreshAll() {
		updateLocaleFlags();
		updateWeek();
		updateDate();
		updateTime();
    updateLunar();
	}


  
  
  private void findViews() {
    timeView = (TextClock) this.findViewById(R.id.infozone_time);
    hourView = (TextView) this.findViewById(R.id.infozone_hour);
    minView = (TextView) this.findViewById(R.id.infozone_min);
    flagView = (TextView) this.findViewById(R.id.infozone_flag);
    dateView = (TextView) this.findViewById(R.id.infozone_date);
    lunarView = (TextView) this.findViewById(R.id.infozone_lunar);
    weekView = (TextView) this.findViewById(R.id.infozone_week);
    solarTermView = (TextView) this.findViewById(R.id.infozone_solarterm);
    colonView = (TextView) this.findViewById(R.id.infozone_colon);
  }

  

  private void initTimeViews() {
    // Only above API 21 does the TextClock get told to show the current user's time; older
    // versions use the manual hour and minute views.
    if (Build.VERSION.SDK_INT > 21) {
      timeView.setShowCurrentUserTime(true);
    }
    updateLocaleFlags();
    updateWeek();
    updateDate();
    updateTime();
    updateLunar();
  }


  private void updateLocaleFlags() {
    Locale locale = getResources().getConfiguration().locale;
    // Both flags feed isLunarVisible; a locale such as zh_TW leaves inCountryCn false and hides
    // the lunar views.
    inCountryCn = "CN".equals(locale.getCountry());
    inLanguageZh = "zh".equals(locale.getLanguage());
  }

  private boolean isLunarVisible() {
    // lunarEnabled defaults to false, so the lunar views stay hidden until setLunarEnabled(true)
    // is called.
    return lunarEnabled && inCountryCn && inLanguageZh;
  }

  //获取时间后设置时间的的格式,再将设置好的时间装置到TextView的相应位置
  private void updateTime() {
    
    Date d = new Date();
   	String dateStr;
    // On newer APIs the TextClock formats the time itself, so only its pattern and the AM/PM flag
    // are refreshed here; the older path formats the hour and minute itself.
    if (Build.VERSION.SDK_INT > 21) {
      updateTimeFormat();
      boolean is24Hour = DateFormat.is24HourFormat(getContext(), ActivityManager.getCurrentUser());
      setTimeFormat(is24Hour);
    } else {
        
      boolean is24Hour = DateFormat.is24HourFormat(getContext());
      setTimeFormat(is24Hour);//仅仅只是设置时间格式
      formatHour(hourView, d, is24Hour);
      SimpleDateFormat sdf = new SimpleDateFormat("mm");
      dateStr = sdf.format(d);
      minView.setText(dateStr);
    }
    
    DebugLogUtil.d(TAG, d.toString());

    // Example: at 10:15:15 the delay is 61000 - 15000 = 46000 ms, so the next run lands at
    // 10:16:01.
    Calendar calendar = Calendar.getInstance();
    // Removing the pending callback first keeps a single scheduled update, however many receivers
    // call updateTime.
    removeCallbacks(updateTimeRunnable);//删除之前回调的方法;
    postDelayed(updateTimeRunnable, 61000 - calendar.get(Calendar.SECOND) * 1000);// 在下一分钟开始约1秒后再次更新
  }
  private void formatHour(TextView hour, Date d, boolean is24Hour) {
    // Example at 13:05: the 24-hour branch gives "13" and the 12-hour branch gives "01".
    if (is24Hour) {
    	String hourStr;
      SimpleDateFormat sdf = new SimpleDateFormat("HH");
      hourStr = sdf.format(d);
      hour.setText(hourStr);
    } else {
      String hourStr;
      SimpleDateFormat sdf = new SimpleDateFormat("hh");
      hourStr = sdf.format(d);
      hour.setText(hourStr);
    }
  }
  //设置数据
  private void setDate(boolean newLocale) {
    // The cached format is rebuilt only when it is missing or when newLocale is true, as it is
    // when setLunarEnabled runs; onDetachedFromWindow clears it so the next use rebuilds it.
    if (dateFormat == null || newLocale) {
      dateFormat = DateFormatUtils.getBestSimpleDateFormat("yMMMd");
    }
    currentDate.setTime(System.currentTimeMillis());
    final String dateTime = dateFormat.format(currentDate);
    dateView.setText(dateTime);
  }

  private void updateDate() {
    setDate(false);
  }
  
  private void updateWeek() {
    // Built once and reused; onDetachedFromWindow nulls it, so a reattached view builds it again.
    if(weekFormat == null) {
      weekFormat = DateFormatUtils.getBestSimpleDateFormat("E");
    }
    currentDate.setTime(System.currentTimeMillis());
    final String weekDay = weekFormat.format(currentDate);
    weekView.setText(weekDay);
  }
  
  private void updateLunar() {

    if (isLunarVisible()) {

      // A new LunarCalendar is set to the current moment on each call, so the lunar date and solar
      // term follow the clock.
      LunarCalendar calendar = new LunarCalendar(getContext());
      Time t = new Time();
      t.setToNow();
      calendar.setTime(t);
      String lunar = calendar.getLunarDate();
      String solarTerm = calendar.getSolarTerm();
     
      lunarView.setText(lunar);
      lunarView.setVisibility(View.VISIBLE);  
      
      solarTermView.setText(solarTerm);
      solarTermView.setVisibility(View.VISIBLE);           
     
  }
    else {
   
    // Both lunar views are removed from layout together when the zh/CN and lunarEnabled conditions
    // are not all met.
    lunarView.setVisibility(View.GONE);
    solarTermView.setVisibility(View.GONE);
    }
   
  }
  

  private void setTimeFormat(boolean is24Hour) {
    // The flag only matters in 12-hour mode. Hours 0 to 11 give the AM string and 12 to 23 give
    // PM; for example, 12:30 shows PM.
    if (is24Hour) {
      flagView.setVisibility(View.GONE);
    } else {
      flagView.setVisibility(View.VISIBLE);
      Calendar calendar = Calendar.getInstance();
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      if(hour >= 0 && hour < 12) {
    	  flagView.setText(getContext().getString(R.string.time_am));
      } else {
    	  flagView.setText(getContext().getString(R.string.time_pm));
      }
    }    
  }
  //使用ContentResolver.registerContentObserver(Uri, false, new handler)方法进行监听;
  private class DateTimeObserver extends ContentObserver {
    /**
     * The handler decides the thread onChange runs on; here it is the view's handler.
     */
    public DateTimeObserver(Context context, Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // Time runs before date so the 12/24 flag and TextClock pattern are current when the date is
      // redrawn.
      updateTime();
      updateDate();
    }

  }

  private void updateTimeFormat() {//设置TextClock的格式
    String format = getTimeFormatPattern();
    // The same pattern goes to both the 12- and 24-hour slots, so the TextClock shows this pattern
    // whichever mode it is in.
    timeView.setFormat12Hour(format);
    timeView.setFormat24Hour(format);
  }


	//时间格式发生更改等操作时就需要,需要维护 DateTimeObserver;
  private void unregisterTimeFormatObserver() {
    // Removes dateTimeObserver from the content resolver, including both setting URIs it was
    // registered for.
    getContext().getContentResolver().unregisterContentObserver(dateTimeObserver);
  }
  private void unregisterDateObserver() {
	  getContext().getContentResolver().unregisterContentObserver(dateTimeObserver);
  }
  
  private class ConfigChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      refreshAll();
    }

  }

  private void updateTime(Intent action) {
	  // Only tick, time-change and time-zone actions redraw the zone; any other action delivered
	  // here is ignored.
	  if (action.getAction().equals(Intent.ACTION_TIME_TICK)
			  || action.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
			  action.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
      updateTime();
      updateDate();
      updateWeek();
      updateLunar();
    }
  }
  
  	// 监听日历时间变化，//用于反馈时间的变化;
  class TimeTickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
      // The broadcast is handed to the handler so the view updates run as a separate message on
      // its looper.
      handler.post(new Runnable() {
        public void run() {
        	updateTime(intent);
        }
      });
    }
  }

  private void unregisterReceivers() {
    // The receivers are created only inside registerReceivers, so they are null if the view was
    // never attached.
    if (notNull(timeTickReceiver)) {
      getContext().unregisterReceiver(timeTickReceiver);
    }
    if (notNull(configReceiver)) {
      getContext().unregisterReceiver(configReceiver);
    }
    unregisterDateObserver();
    unregisterTimeFormatObserver();
    FestivalInfoOperation.getInstance().unRegisterFestivalObserver(TAG);
    // Clearing the flag lets a later onAttachedToWindow register everything again.
    attached = false;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    DebugLogUtil.d(TAG, "NewWidget42 onAttachedToWindow " + this);
    registerReceivers();
    // The media receiver is registered again only if it is not already registered and no mount has
    // been handled; once a mount is seen it stays off.
    if (!mediaRegistered && !mediaMountSeen) {
      registerReceiver(getContext());
    }
	// Keyguard state changes call refreshTime, which redraws week, date, time and lunar.
	KeyguardUpdateMonitor.getInstance().registerCallback(keyguardListener);
  }
	private KeyguardStateListener keyguardListener = new KeyguardStateListener(){//状态回调时更新时间;
		@Override
		public void onKeyguardStateChanged() {
			refreshTime();
		}
	};

  @Override
  protected void onDetachedFromWindow() {
    // Undoes every registration made in onAttachedToWindow and drops the cached formats, so a
    // reattached view rebuilds them for its current locale.
    super.onDetachedFromWindow();
    DebugLogUtil.d(TAG, "NewWidget42 onDetachedFromWindow ");
    unregisterReceivers();
    KeyguardUpdateMonitor.getInstance().unregisterCallback(keyguardListener);
    unregisterMediaReceiver(getContext());
    dateFormat = null;
    weekFormat = null;
    
  } 
  public void setBubbleVisibility(boolean value) {
    bubbleVisible = value;
  }

  public boolean getBubbleVisibility() {
    return bubbleVisible;
  }
  public void setOnCrystalBallLoadCompletedListener(CrystalBallLoadListener listener) {
    loadListener = listener;
  }
  interface CrystalBallLoadListener {
    /**
     * showBubble is false when the icon stays after clicks and true when it shows again after the
     * click interval.
     */
    public void onLoadCompleted(CrystalBallDrawable cb, boolean showBubble);
  }

  private class MediaMountedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // On a mount the ball is refreshed without forcing after 2000 ms, and the receiver removes
      // itself.
      if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
        DebugLogUtil.d(TAG, "UsbReceiver ACTION = MEDIA_MOUNTED.");
        mediaMountSeen = true;
        refreshDelayed(false, 2000);
        unregisterMediaReceiver(getContext());
      }
    }
  }

  private void unregisterMediaReceiver(Context context) {
    // The flag check means unregistering twice, from the receiver and from detach, reaches the
    // context only once.
    if (mediaRegistered) {
      context.unregisterReceiver(mediaReceiver);
      mediaRegistered = false;
    }
  }

  /**
   * Gives the click helper the holder, shows the current ball, then re-reads the publish; the
   * result can be null.
   */
  public CrystalBallPublish getCurrentCrystalBallPublish() {
    clickHelper.setCrystalBallHolder(crystalBallHolder);
    crystalBallHolder.showCurrentBall();
    crystalBallPublish = crystalBallHolder.getCurrentCrystalBallPublish();
    return crystalBallPublish;
 }
  private void registerReceiver(Context context) {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);// 接收usb插入广播
    // Media-mount broadcasts carry a file-scheme data URI, so without this scheme the filter would
    // not match them.
    intentFilter.addDataScheme("file");
    context.registerReceiver(mediaReceiver, intentFilter);
    mediaRegistered = true;
  }


  private void refreshTime() {
    DebugLogUtil.d(TAG, "update time");
      // 刷新时间
      updateWeek();
      updateDate();
      updateTime();
      updateLunar();
  }
  /**
   * With no current publish the ball view is left unchanged; isForced is passed through to
   * setPublish.
   */
  private void refreshCrystalBall(boolean isForced) {
    DebugLogUtil.d(TAG, "refresh_ball_type = " + crystalBallHolder.getHolderType());
    crystalBallPublish = crystalBallHolder.getCurrentCrystalBallPublish();
    if(crystalBallPublish == null) {
      DebugLogUtil.d(TAG, "refreshBottom mCurrentCrystalBallPublish == null");
      return;
    }
    DebugLogUtil.d(TAG, String.format("isForeRefresh = %b", isForced));
    crystalBallView.setPublish(crystalBallPublish, isForced);
  }

  public void onCrystalBallDataChanged() {
	    if(crystalBallHolder != null) {
	          DebugLogUtil.d(TAG, "onCrystalBallDataChanged -->");
	          crystalBallHolder.rebindBall();//重新绑定水晶球
	          // A zero delay still posts the refresh, so it runs after rebindBall and the current
	          // call return.
	          refreshDelayed(true, 0);
	        }
  }

  @Override
  public void onCrystalBallDBRefreshed() {
    DebugLogUtil.d(TAG, "onDBRefreshed push -->");
      // Posting to the view's queue moves the forced refresh onto the UI thread whatever thread
      // the database callback came from.
      post(new Runnable() {
          @Override
          public void run() {
            refreshCrystalBall(true);
          }
        });
  }


  @Override
  public void onCrystalBallLoadCompleted(CrystalBallDrawable cb, boolean forceBall) {
    // 水晶球加载成功
    // getShowIcon()配置显示，根据点击间隔决定显示时机
    // getShowIconAgain()＝-1时为点击之后不消失
    // getShowIconAgain()＞0时为超过点击间隔后显示
  	
    DebugLogUtil.d(TAG, "onCrystalBallLoadCompleted -->");
    // The interval uses the elapsedRealtime clock, so the stored click time must come from the
    // same clock for the comparison to hold. The rule below checks the crystalBallPublish field,
    // not cb.
    long currentTime = SystemClock.elapsedRealtime();
    final long lastClickInfoZoneTime = ConfigPreferences.getClickInfoZoneCrystalTime(getContext());
    final long clickInterval = currentTime - lastClickInfoZoneTime;
    // Icon rule: with getShowIconAgain() == -1 the icon is always reported, without a bubble. With
    // a positive value it is reported with a bubble only after that many ms since the last click.
    // Example: value 3600000, last click 1000000, now 5000000 gives an interval of 4000000, so it
    // is shown. Any other value, no current publish, or no loadListener reports nothing.
    if(crystalBallPublish != null && loadListener != null && crystalBallPublish.getmCrystalBall().getShowIcon()) { 
      if(crystalBallPublish.getmCrystalBall().getShowIconAgain() == -1L) {// 点击之后不消失
        loadListener.onLoadCompleted(cb, false);
        DebugLogUtil.d(TAG, "点击之后不消失");
      }
      else if(crystalBallPublish.getmCrystalBall().getShowIconAgain() > 0 && 
        clickInterval > crystalBallPublish.getmCrystalBall().getShowIconAgain()) {// 超过点击间隔后显示
        loadListener.onLoadCompleted(cb, true);
        DebugLogUtil.d(TAG, "超过点击间隔后 显示时间区域图标");
      }
      else {
        DebugLogUtil.d(TAG, "配置不显示或未到达点击间隔:" + crystalBallPublish.getmCrystalBall().getShowIconAgain());
      }
    }
  }
  @Override
  public void setBallVisibility(boolean visible) {
  }

	public void onOneDayChange(final Context context) {//日期发生改变时,方法被回调;
	    DebugLogUtil.d(TAG, "onOneDayChange -->");
	    // Clears the ball's loading path, then forces a refresh 10 seconds later so the new day's
	    // publish is loaded again.
	    resetCrystalBall();
	    refreshDelayed(true, 10 * 1000);
	}

  private void resetCrystalBall() {
    crystalBallView.clearLoadingPath();
	
}
// 上报当前水晶球的展示事件
public void reportShow() {
  // Re-reads the publish so the show event names the current ball; with none, reportEvent only
  // logs.
  crystalBallPublish = crystalBallHolder.getCurrentCrystalBallPublish();
  reportEvent(crystalBallPublish, 2150002);
}

  public void onFestivalChanged(String festivalStr) {
  }

  private boolean notNull(Object obj) {
    return obj != null;
  }

public void onInfoZoneClick(boolean isCrytalBallShow) {
    DebugLogUtil.d(TAG, "onInfoZoneClick -->");
    // Prepares the holder as getCurrentCrystalBallPublish does; with no publish the click does
    // nothing and is not reported.
    clickHelper.setCrystalBallHolder(crystalBallHolder);
    crystalBallHolder.showCurrentBall();
    crystalBallPublish = crystalBallHolder.getCurrentCrystalBallPublish();
    if(crystalBallPublish == null) {
      return;
    }
    clickHelper.prepareLinkClick(crystalBallPublish, isCrytalBallShow);
    // The click is reported twice: event 2150001 through reportEvent and an Umeng event carrying
    // the ball id and publish id.
    reportEvent(crystalBallPublish, 2150001);
    UmengManager.onEvent(getContext(), "crystal_ball_info_zone_click", new UmParams()
            .append("cid", crystalBallPublish.getmCrystalBall().getId())
            .append("pid", crystalBallPublish.getmPublishId())
            .build());
  }
  private void reportEvent(CrystalBallPublish cp, int eventId) {
    // A null publish is logged and no event is sent.
    if(cp == null) {// 异常，水晶球信息为空
      DebugLogUtil.d(TAG, "statistics infoZone ball null.");
      return;
    }
    // Parameter order is ball id, bubble visibility, publish id.
    ArrayList<String> params = new ArrayList<String>();
    params.add(String.valueOf(cp.getmCrystalBall().getId()));
    params.add(String.valueOf(getBubbleVisibility()));
    params.add(String.valueOf(cp.getmPublishId()));
    HKAgent.onCommonEvent(getContext(), eventId, params);
  }
  
  private void refreshDelayed(final boolean isForced, long delay) {
    // Runs on the view's queue after delay ms; isForced is captured for the delayed
    // refreshCrystalBall call.
    postDelayed(new Runnable() {

      @Override
      public void run() {
        refreshCrystalBall(isForced);
      }
      }, delay);
  }

  public void setLunarEnabled(boolean enabled) {
    lunarEnabled = enabled;
    // The date format is rebuilt and the lunar views are shown or hidden at once for the new
    // setting.
    setDate(true);
    updateLunar();
  }


}
