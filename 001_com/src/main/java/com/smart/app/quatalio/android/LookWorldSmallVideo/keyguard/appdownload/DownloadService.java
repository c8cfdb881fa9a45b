/*
 * A bound service that exposes download control through the IDownloadControl binder and relays
 * events from the BaseCallBack download manager to every registered IDownloadCallback. Clients
 * register callbacks under a key, and the control calls go straight to the manager. Every event
 * except a progress change also calls scheduleRefresh. That throttles, on a main-looper handler,
 * the rebuilding of one foreground notification that summarises the visible downloads. Clicking
 * that notification sends a broadcast the service receives itself. It then opens
 * DownloadManagerActivity and collapses the status bar. When every visible task has finished, it
 * also drops the notification.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.appdownload;

import notifyutil.NotificationStyler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.IDownloadCallback;
import com.pritevik.storylocker.appdownload.IDownloadControl;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.SystemUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.appdownload.manager.DownloadManagerActivity;
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import downloader.BaseCallBack;

import downloadcallback.WallpaperGridAdapter;

public class DownloadService extends Service {
	/**
	 * Keyed by the client's key, so registering again with the same key replaces the earlier
	 * callback. It is a concurrent map because binder calls add and remove keys while events
	 * iterate over it.
	 */
	private Map<String, IDownloadCallback> callbacks = new ConcurrentHashMap<String, IDownloadCallback>();
	private NotificationManager notificationManager = null;
	/**
	 * The notification last built by showAppNotification. Null means none is shown, and
	 * refreshNotificationState uses that to choose between showing a new one and updating it.
	 */
	private Notification notification = null;

	/**
	 * Assigned in onCreate, which runs before onBind, so the binder methods can use it.
	 */
	private BaseCallBack  downloadManager;
	/**
	 * Each control call is handed straight to the download manager on the thread the call arrives
	 * on. Only the listener methods touch the callbacks map.
	 */
	private IDownloadControl.Stub binder = new IDownloadControl.Stub() {
		@Override
		public void onDeleteApk(DownloadInfoObject downloadInfo) throws RemoteException {
			downloadManager.deleteApk(downloadInfo);
		}

		@Override
		public void onDownloadApk(DownloadInfoObject downloadInfo) throws RemoteException {
			downloadManager.downloadApk(downloadInfo);

		}

		@Override
		public void onInstallApk(DownloadInfoObject downloadInfo) throws RemoteException {
			downloadManager.installApk(downloadInfo);
		}

		@Override
		public void onPauseApk(DownloadInfoObject downloadInfo) throws RemoteException {
			downloadManager.pauseApk(downloadInfo);
		}

		@Override
		public void onReleaseDownloadListener(String key) throws RemoteException {
			DebugLogUtil.d("DownloadService", "onReleaseDownloadListener  key: "+key);
			callbacks.remove(key);
		}

		@Override
		public void onSetDownloadListener(String key, IDownloadCallback cb) throws RemoteException {
			DebugLogUtil.d("DownloadService", "onSetDownloadListener  key: "+key);
			callbacks.put(key, cb);
		}

		@Override
		public void onStartApk(DownloadInfoObject downloadInfo) throws RemoteException {
			downloadManager.startApk(downloadInfo);
		}
	};

	/**
	 * Each event ignores null info. The try wraps the whole loop, so once one callback throws, the
	 * callbacks after it are not called for that event.
	 */
	private WallpaperGridAdapter downloadListener = new WallpaperGridAdapter() {

		@Override
		public void onDownloadCancel(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onDownloadCancel(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadFailed(DownloadInfoObject downloadInfo, int errorCode) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onDownloadFailed(downloadInfo, errorCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadFinish(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onDownloadFinish(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadPause(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onDownloadPause(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadPrepare(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onDownloadPrepare(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadStart(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onDownloadStart(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadWaiting(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			DebugLogUtil.d("DownloadService", "onDownloadWaiting  url: "+downloadInfo.getUrl());
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onDownloadWaiting(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		public void onInstallFail(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onInstallFail(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onInstallFinish(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onInstallFinish(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onInstalling(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onInstalling(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// No refresh is scheduled here, because the notification text counts tasks by state and
		// ignores progress.
		@Override
		public void onProgressChange(DownloadInfoObject downloadInfo, int progress) {
			if(downloadInfo==null){
				return;
			}
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onProgressChange(downloadInfo, progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onWaitingWifi(DownloadInfoObject downloadInfo) {
			if(downloadInfo==null){
				return;
			}
			scheduleRefresh();
			try {
				for (IDownloadCallback cb : callbacks.values()) {
					cb.onWaitingWifi(downloadInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = BaseCallBack.getInstance(getApplicationContext());
		downloadManager.registerListener(downloadListener);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		removeForegroundNotification();
		// The same action the notification's PendingIntent broadcasts, so clicks come back to
		// notificationReceiver.
		IntentFilter filter = new IntentFilter("com.smart.system.keyguard.action.NOTIFICATIONS.CLICK");
		registerReceiver(notificationReceiver, filter);

	}

	@Override
	public void onDestroy() {
		// Undoes both registrations from onCreate, then releases the manager.
		super.onDestroy();
		downloadManager.unregisterListener(downloadListener);
		unregisterReceiver(notificationReceiver);
		downloadManager.release();
		DebugLogUtil.d("DownloadService", "onDestroy-------");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		DebugLogUtil.d("DownloadService", "onTaskRemoved----");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DebugLogUtil.d("DownloadService", "onUnbind-------");
		return super.onUnbind(intent);
	}

	/**
	 * Recomputed on every refresh. It is true when every visible task has finished, and then a
	 * click on the notification also removes it.
	 */
	private boolean removeSelfOnClick = false;

	/**
	 * Holds the elapsedRealtime of the last refresh. Starting at 0 means the first scheduleRefresh
	 * runs immediately, since uptime is far beyond 2000 ms.
	 */
	private long lastUpdateTime = 0;

	/**
	 * contents[0] becomes the title and contents[1] the text. With request code 0 and
	 * FLAG_UPDATE_CURRENT, one broadcast PendingIntent is reused for every build.
	 */
	private Notification buildNotification(String[] contents) {
		Intent intent =  new Intent();
		intent.setAction("com.smart.system.keyguard.action.NOTIFICATIONS.CLICK");

		PendingIntent clickIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final Notification.Builder builder = new Notification.Builder(getApplicationContext());

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);


		builder.setLargeIcon(bitmap).setSmallIcon(R.drawable.notification_icon_down)
				.setColor(getResources().getColor(R.color.notification_icon_down_color))
				.setContentTitle(contents[0])
				.setContentText(contents[1])
				.setContentIntent(clickIntent);

		NotificationStyler.applyStyle(builder);

		final Notification notification = builder.build();

		return notification;
	}

	/**
	 * startForeground uses the same fixed id that every notify call here passes, so it takes over
	 * the posted notification instead of adding a second one. A true argument needs the
	 * notification field to be non-null.
	 */
	private void setForeground(boolean foreground) {
		if (foreground) {
			startForeground(666984656, notification);
		} else {
			removeForegroundNotification();
		}
	}

	/**
	 * The notification is stored first so that setForeground(true) has something to promote.
	 * FLAG_NO_CLEAR keeps clear-all from dismissing it.
	 */
	private void showAppNotification(int notificationId, String[] contents) {
		DebugLogUtil.d("DownloadService", "createAppNotification notificationId: "+notificationId);
		notification = buildNotification(contents);
		notification.when=System.currentTimeMillis();

		notification.flags = Notification.FLAG_NO_CLEAR;

		notificationManager.notify(notificationId, notification);

		setForeground(true);
	}

	/**
	 * Turns the click broadcast into message 0, so the click work runs on the main looper
	 * alongside refreshes.
	 */
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			DebugLogUtil.d("DownloadService", "notificationReceiver  action: "+action);

			if ("com.smart.system.keyguard.action.NOTIFICATIONS.CLICK".equals(action)) {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);

			}

		}
	};

	/**
	 * Message 0 handles a notification click, and message 1 rebuilds the notification. Both run on
	 * the main looper, so a click and a refresh never interleave.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {

					// The status bar collapses 300 ms later, after the activity start below has
					// been issued.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							SystemUtils.collapseStatusBar(getApplicationContext());
						}
					}, 300);

					Intent intent = new Intent();
					intent.setClassName(getPackageName(), DownloadManagerActivity.class.getName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					// True only when the last refresh found every visible task finished.
					if (removeSelfOnClick) {
						setForeground(false);
						DebugLogUtil.d("DownloadService","click notification and remove self");
					}
					break;
				}
				case 1:{
					refreshNotificationState();
					break;
				}
			}
		}
	};

	/**
	 * stopForeground(true) removes the foreground notification, and the cancel also removes any
	 * copy posted by notify under the same id. Nulling the field makes the next refresh show a new
	 * notification rather than update.
	 */
	private void removeForegroundNotification() {
		stopForeground(true);;
		notificationManager.cancel(666984656);
		notification = null;
	}

	/**
	 * When remove is false, the stored notification is marked no-clear and re-promoted before a
	 * newly built one replaces it under the same id. When remove is true, foreground is left as it
	 * was and only the new notification is posted.
	 */
	private void updateNotification(Notification notification, int notificationId,String[] contents, boolean remove) {
		if(!remove){
			notification.flags = Notification.FLAG_NO_CLEAR;
			setForeground(true);
		}
		Notification newNotification = buildNotification(contents);
		notificationManager.notify(notificationId, newNotification);
	}

	/**
	 * Counts the visible tasks by state. Anything not downloading, finished or paused counts as
	 * waiting.
	 */
	private void refreshNotificationState() {
		lastUpdateTime = SystemClock.elapsedRealtime();

		Collection<DownloadInfoObject> list =  getActiveDownloads().values();
		int size = list.size();
		// With no visible tasks, any shown notification is removed along with foreground status.
		if (size == 0) {
			if (notification != null) {
				setForeground(false);
			}
			return;
		}
		int ing = 0;
		int finished = 0;
		int pause = 0;

		for (DownloadInfoObject item : list) {
			int downloadState = item.getDownloadState();

			if (ApkState.isTaskDownloading(downloadState)) {
				ing = ing + 1;
			} else if (ApkState.isTaskDownloadFinish(downloadState)) {
				finished = finished + 1;
			} else if (ApkState.isTaskPaused(downloadState)) {
				pause = pause + 1;
			}
		}
		// Example: 5 tasks with 2 downloading, 1 finished and 1 paused give wait = 5 - 2 - 1 - 1 =
		// 1, so removeSelfOnClick is false. With 3 tasks all finished, the sum is 0, so the finish
		// texts are shown and removeSelfOnClick is true.
		int wait = size - ing - finished - pause;
		String[] contents = buildNotificationTexts(ing, wait, pause);
		removeSelfOnClick = (ing + wait + pause) == 0;
		if (notification == null) {
			// The first show also uses the removeSelfOnClick value computed above.
			showAppNotification(666984656, contents);
		} else {
			updateNotification(notification, 666984656, contents, removeSelfOnClick);

		}

	}

	/**
	 * Strings are looked up by name at run time. A missing name gives id 0, and getString then
	 * throws. Each count uses the singular resource when it is exactly 1 and the plural one
	 * otherwise.
	 */
	private String[] buildNotificationTexts(int downloadingCount, int waitCount, int pauseCount) {
		int resId;
		String contentText = "";
		String packageName = getPackageName();
		int sum = downloadingCount + waitCount + pauseCount;
		String[] contents = new String[2];
		if (sum == 0) {
			//already done.
			resId = getResources().getIdentifier("storyjar_download_finish_title", "string", packageName);
			int contentResId = getResources().getIdentifier("storyjar_download_finish_content", "string", packageName);
			contents[0] = getResources().getString(resId);
			contents[1] = getResources().getString(contentResId);
		} else {
			String downloadingText ="";
			String waitText = "";
			String pauseText = "";
			if(downloadingCount > 0){
				if(downloadingCount ==1){
					resId = getResources().getIdentifier("storyjar_downloading_content","string",packageName);
					downloadingText = getResources().getString(resId, downloadingCount);
				}else{
					resId = getResources().getIdentifier("storyjar_downloading_contents","string",packageName);
					downloadingText = getResources().getString(resId, downloadingCount);
				}
			}
			if(waitCount > 0){
				if(waitCount == 1){
					resId = getResources().getIdentifier("storyjar_download_wait_content","string",packageName);
					waitText = getResources().getString(resId, waitCount);
				}else{
					resId = getResources().getIdentifier("storyjar_download_wait_contents","string",packageName);
					waitText = getResources().getString(resId, waitCount);
				}
			}

			if(pauseCount > 0){
				if(pauseCount == 1) {
					resId = getResources().getIdentifier("storyjar_download_pause_content", "string", packageName);
					pauseText = getResources().getString(resId, pauseCount);
				}else {
					resId = getResources().getIdentifier("storyjar_download_pause_contents", "string", packageName);
					pauseText = getResources().getString(resId, pauseCount);
				}
			}
			int commaId = getResources().getIdentifier("storyjar_comma", "string", packageName);
			String comma = getResources().getString(commaId);
			// The title counts all unfinished tasks together. For example, 1 downloading and 2
			// paused give sum 3 and the plural title.
			if(sum == 1){
				resId = getResources().getIdentifier("storyjar_downloading_title", "string", packageName);
				contents[0]  = getResources().getString(resId, sum);
			}else{
				resId = getResources().getIdentifier("storyjar_downloading_titles", "string", packageName);
				contents[0]  = getResources().getString(resId, sum);
			}
			// Every non-empty part is followed by the comma string. Since sum is above 0 here, at
			// least one count is positive and so at least one part is added.
			StringBuilder content = new StringBuilder();
			if(!TextUtils.isEmpty(downloadingText)){
				content.append(downloadingText);
				content.append(comma);
			}
			if(!TextUtils.isEmpty(waitText)){
				content.append(waitText);
				content.append(comma);
			}
			if(!TextUtils.isEmpty(pauseText)){
				content.append(pauseText);
				content.append(comma);
			}
			contentText = content.toString();
			// Cutting one character turns "A,B," into "A,B". This removes the whole trailing
			// separator only when storyjar_comma is a single character.
			contents[1]  = contentText.substring(0,contentText.length()-1);
		}
		return contents;
	}

	/**
	 * Filters a copy so the manager's map is left unchanged; the DownloadInfoObject values are
	 * still shared. Tasks whose isShowUI is false are dropped.
	 */
	private Map<String, DownloadInfoObject> getActiveDownloads() {
		Map<String, DownloadInfoObject> downloads = downloadManager.getDownloads();
		Map<String, DownloadInfoObject> copy = new HashMap<String, DownloadInfoObject>(downloads);
		try{
			// Keys are collected during the scan and removed afterwards, because removing from the
			// map while iterating its entry set would break the iterator.
			List<String> removes = new ArrayList<String>();
			//去除不显示UI的任务

			Iterator<Map.Entry<String, DownloadInfoObject>> it = copy.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, DownloadInfoObject> entry = it.next();
				DownloadInfoObject info = entry.getValue();
				if (!info.isShowUI()) {
					removes.add(entry.getKey());
				}
			}
			if (!removes.isEmpty()) {
				for (String key : removes) {
					copy.remove(key);
				}
			}
		}catch (Exception e){}
		return copy;
	}

	/**
	 * Any pending refresh is cancelled first, so a burst of events produces a single refresh.
	 * Example: with the last refresh at 10,000 ms, an event at 10,500 ms posts message 1 with a
	 * 1,500 ms delay, so it runs at 12,000. An event at 12,300 is sent immediately.
	 */
	private void scheduleRefresh() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastUpdateTime < 2000) {
			handler.removeMessages(1);
			long delay = 2000 - (now - lastUpdateTime);
			handler.sendEmptyMessageDelayed(1, delay);
		} else {
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}
}
