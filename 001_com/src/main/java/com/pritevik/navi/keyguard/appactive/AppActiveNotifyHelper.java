/*
 * Shows app-activation prompts for an AppActiveBean as a heads-up notification, a normal
 * notification, or both, and handles the broadcasts sent when they are clicked or dismissed.
 * showNotification records the bean and a notification id in two concurrent maps, both keyed by
 * the bean's URL. The receiver registered in the constructor looks the bean up by the URL carried
 * in the intent. On a click it launches the app, deletes the bean's database record, cancels the
 * notification and reports an event chosen by type. Type 1 marks the heads-up and type 2 the
 * normal notification, and ids cycle through 130000 to 150000.
 */
package com.pritevik.navi.keyguard.appactive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.headsup.CustomHeadsUpQueue;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.navi.keyguard.util.NotificationChannelUtils;
import com.pritevik.storylocker.db.storylocker.AppActiveDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AppActiveBean;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.DateUtils;
import com.smart.system.keyguard.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppActiveNotifyHelper {

	/**
	 * Maps a URL to the id it was shown with. This map shares its keys with activeBeans, and
	 * cancelNotificationByUrl removes an entry from both together.
	 */
	private Map<String, Integer> notificationIds;
	private Map<String, AppActiveBean> activeBeans;
	private Context context;
	/**
	 * The id for the next showNotification call. It wraps back to 130000 after 150000.
	 */
	private int nextNotificationId;

	/**
	 * Both extras are required: an empty URL, or a type of 0 (meaning no type was given), ends
	 * handling. The cancel action is recognised but does nothing.
	 */
	private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent.getAction()) {
				DebugLogUtil.d("AppActiveNotifyHelper", "onReceive: null == intent.getAction()");
				return;
			}

			String appUrl = intent.getStringExtra("app_active_url");
			int type = intent.getIntExtra("app_active_type"
			, 0);

			if (TextUtils.isEmpty(appUrl)
					|| 0 == type) {
				DebugLogUtil.d("AppActiveNotifyHelper",
						"TextUtils.isEmpty(appUrl) || type == APP_ACTIVE_TYPE_UNKNOWN");
				return;
			}

			// The bean can be null if its URL was already cancelled or was never shown in this
			// process, since both maps live only in memory. dealWithLaunchApp returns early on
			// null.
			AppActiveBean bean = activeBeans.get(appUrl);

			switch (intent.getAction()) {
			case "com.pritevik.navi.keyguard.appactive.ACTION_APP_ACTIVE_NOTI_CLICKED":
				dealWithLaunchApp(bean, type);
				break;

			case "com.pritevik.navi.keyguard.appactive.ACTION_APP_ACTIVE_NOTI_CANCELED":
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Type 1 reports event 2140004 and type 2 reports 2140005; any other type reports nothing.
	 */
	private void reportEvent(AppActiveBean bean, int type) {
		if (type == 1) {
			AppActiveEventReporter.onEvent(context, 2140004, bean);
		} else if (type == 2) {
			AppActiveEventReporter.onEvent(context, 2140005, bean);
		}
	}

	/**
	 * Deletes the database record first, then cancels the notification (which also drops both map
	 * entries), then reports the event.
	 */
	private void finishActive(AppActiveBean bean, int type) {
		AppActiveDBManager.getInstance(context).deleteByUrl(bean.getUrl());
		cancelNotificationFor(bean);
		reportEvent(bean, type);
	}

	/**
	 * 通过启动器、Intent的方式，打开app.
	 *
	 * 1. 打开app
	 * 2. 取消通知
	 */
	private void dealWithLaunchApp(AppActiveBean bean, int type) {
		if (null == bean) {
			DebugLogUtil.d("AppActiveNotifyHelper", "dealWithLaunchApp: null == appActiveBean");
			return;
		}

		// If the bean is not marked to show when locked and the keyguard currently restricts
		// input, the app is started through the launcher route and the keyguard is dismissed.
		// Otherwise the app is opened directly.
		if (!bean.isShowWhenLocked()
				&& AmigoKeyguardUtils.isInKeyguardRestrictedInput(context)) {
			AppRecommendHelper.startLauncherByActiveBean(context, bean);
			KeyguardViewHostManager.getInstance().dismissKeyguard();
		} else {
			AppRecommendHelper.startAppByActiveBean(context, bean);
		}

		// Runs after either launch path, so a click always clears the record and the notification.
		finishActive(bean, type);
	}

	/**
	 * Registers the click/cancel receiver on the given context as soon as the helper is
	 * constructed. On API 33 and above it is not exported.
	 */
	AppActiveNotifyHelper(Context context) {
		this.context = context;
		activeBeans = new ConcurrentHashMap<String, AppActiveBean>();
		notificationIds = new ConcurrentHashMap<String, Integer>();
		nextNotificationId = 130000;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pritevik.navi.keyguard.appactive.ACTION_APP_ACTIVE_NOTI_CLICKED");
		filter.addAction("com.pritevik.navi.keyguard.appactive.ACTION_APP_ACTIVE_NOTI_CANCELED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(notifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(notifyReceiver, filter);
		}
	}

	//显示悬浮通知和/或普通通知，返回是否已显示
	boolean showNotification(AppActiveBean bean) {
		if (null == bean) {
			DebugLogUtil.d("AppActiveNotifyHelper", "showNotify: null == appActiveBean");
			return false;
		}

		boolean headsUpFlag = bean.isNeedHeadsUp();
		boolean normalFlag = bean.isNeedNotification();

		DebugLogUtil.d("AppActiveNotifyHelper",
				String.format("showNotify: packageName[%s], needHeadsUp[%b], needNotification[%b]",
						bean.getPackageName(), headsUpFlag, normalFlag));

		// When neither flag is set, returns false without touching either map or using up an id.
		if (!bean.isNeedHeadsUp() && !bean.isNeedNotification()) {
			return false;
		}

		// Both entries are stored before anything is built. A later bean with the same URL
		// replaces both entries, so cancelling by that URL then reaches only the newest id.
		activeBeans.put(bean.getUrl(), bean);
		notificationIds.put(bean.getUrl(), nextNotificationId);

		if (bean.isNeedHeadsUp()) {
			// The heads-up and the normal notification use the same id. The heads-up goes through
			// CustomHeadsUpQueue and the normal one through NotificationManager.
			Notification headsUpNotification = buildHeadsUpNotification(nextNotificationId, bean);
			CustomHeadsUpQueue.show(nextNotificationId, headsUpNotification, context);
			AppActiveEventReporter.onEvent(context, 2140002, bean);
		}

		if (bean.isNeedNotification()) {
			Notification notification = buildNormalNotification(nextNotificationId, bean);
			getNotificationManager().notify(nextNotificationId, notification);
			AppActiveEventReporter.onEvent(context, 2140003, bean);
		}

		// The id is incremented before the check. After 150000 is used it becomes 150001, which
		// fails the check and is reset to 130000, so 20001 ids are used in turn.
		if (++nextNotificationId > 150000) {
			nextNotificationId = 130000;
		}

		return true;
	}

	/**
	 * Tries three sources in order: the installed package's icon, then the icon downloaded from
	 * the bean's icon URL, then the ic_default_download_app drawable. If the icon is not a
	 * BitmapDrawable, the cast throws, the exception is caught, and the next source is tried.
	 */
	private Bitmap loadAppIcon(AppActiveBean bean) {
		Bitmap bitmap = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(bean.getPackageName(), PackageManager.GET_ACTIVITIES);
			bitmap = ((BitmapDrawable) info.applicationInfo.loadIcon(pm)).getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == bitmap) {
			bitmap = StoreManager.getDownloadAppIcon(bean.getIconUrl());
		}
		if (null == bitmap) {
			int resId = context.getResources().getIdentifier("ic_default_download_app", "drawable", context.getPackageName());
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}

		return bitmap;
	}

	private Notification buildHeadsUpNotification(int notificationId, AppActiveBean bean) {
		return buildNotification(notificationId, bean, 1);
	}

	/**
	 * The type is written into both the click intent and the cancel intent, so the receiver can
	 * tell a heads-up from a normal notification.
	 */
	private Notification buildNotification(int notificationId, AppActiveBean bean, int type) {
		RemoteViews rm = new RemoteViews(context.getPackageName(), R.layout.app_active_notification);
		rm.setImageViewBitmap(R.id.app_active_icon, loadAppIcon(bean));
		rm.setTextViewText(R.id.app_active_title, bean.getActiveText());
		rm.setTextViewText(R.id.app_active_content, context.getResources().getText(R.string.app_active_const));
		rm.setTextViewText(R.id.app_active_time, DateUtils.currentTime());
		// Setting the package keeps the broadcast inside this app, which lets it reach the
		// non-exported receiver.
		Intent clickIntent = new Intent("com.pritevik.navi.keyguard.appactive.ACTION_APP_ACTIVE_NOTI_CLICKED");
		clickIntent.setPackage(context.getPackageName());
		clickIntent.putExtra("app_active_url", bean.getUrl());
		// For example, with id 130005 the heads-up click uses request code 1300051 and the normal
		// click uses 1300052.
		clickIntent.putExtra("app_active_type", type);
		// heads-up and notification share the id: their clicks need requests of their own to keep their types
		PendingIntent pendingClickIntent = PendingIntent.getBroadcast(context, notificationId * 10 + type, clickIntent
				, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent cancelIntent = new Intent("com.pritevik.navi.keyguard.appactive.ACTION_APP_ACTIVE_NOTI_CANCELED");
		cancelIntent.setPackage(context.getPackageName());
		cancelIntent.putExtra("app_active_url", bean.getUrl());
		cancelIntent.putExtra("app_active_type", type);
		// Both cancel intents use the bare id as the request code, so with FLAG_UPDATE_CURRENT the
		// second one built overwrites the extras of the first. The cancel handler ignores the type
		// anyway.
		PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context, notificationId, cancelIntent
				, PendingIntent.FLAG_UPDATE_CURRENT);

		// Auto-cancel removes the notification when it is clicked. High priority and DEFAULT_ALL
		// apply the default sound, vibration and lights, and the channel is set just before build.
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.notification_icon_down)
				.setContent(rm)
				.setContentIntent(pendingClickIntent)
				.setDeleteIntent(pendingCancelIntent)
				.setAutoCancel(true)
				.setPriority(Notification.PRIORITY_HIGH)
				.setDefaults(Notification.DEFAULT_ALL);
		NotificationChannelUtils.setDefaultChannelId(builder);
		return builder.build();
	}

	private Notification buildNormalNotification(int notificationId, AppActiveBean bean) {
		return buildNotification(notificationId, bean, 2);
	}

	/**
	 * Returns false for a null bean.
	 */
	boolean cancelNotificationFor(AppActiveBean bean) {
		if (null != bean) {
			return cancelNotificationByUrl(bean.getUrl());
		}

		return false;
	}

	boolean cancelNotificationByUrl(String url) {
		// Cancels only when both maps hold the URL; otherwise nothing changes and the method
		// returns false.
		if (notificationIds.containsKey(url) && activeBeans.containsKey(url)) {
			int id = notificationIds.get(url);
			notificationIds.remove(url);
			activeBeans.remove(url);
			getNotificationManager().cancel(id);
			return true;
		}

		return false;
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
