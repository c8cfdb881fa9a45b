/*
 * Coordinates upgrade checks between registered callbacks and broadcast intents. startUpgradeCheck
 * records a callback, registers a result receiver if none is live, and broadcasts a check request.
 * downloadApk broadcasts a download request for a callback that is already registered. Result
 * broadcasts are moved onto the worker pool and handed, with a copy of the callback list, to the
 * dispatcher. The callback list is the shared state guarded by its own monitor, and the receiver
 * stays registered until removeCallback empties that list.
 */
package com.pritevik.navi.keyguard.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class UpgradeCheckManager {

	private volatile static UpgradeCheckManager instance = null;
	
	private Context context = null;
	private List<UpgradeCallback> callbacks = new ArrayList<UpgradeCallback>();
	private WorkerPool workerPool;
	private BroadcastReceiver resultReceiver = null;
	private UpgradeResultDispatcher resultDispatcher = null;
	/**
	 * Uptime of each callback's last startUpgradeCheck; weak keys let an entry vanish once its
	 * callback is no longer referenced, even without removeCallback.
	 */
	private WeakHashMap<UpgradeCallback, Long> lastCallTimes = new WeakHashMap<UpgradeCallback, Long>();
	
	
	private UpgradeCheckManager(Context appContext) {
		this.context = appContext;
		workerPool = new WorkerPool(1);
	}
	
	
	/**
	 * Double-checked locking on the volatile field creates a single instance; appContext is used
	 * only by the call that creates it, and later arguments are ignored.
	 */
	public static UpgradeCheckManager getInstance(Context appContext) {
		if (instance == null) {
			synchronized (UpgradeCheckManager.class) {
				if (instance == null) {
					instance = new UpgradeCheckManager(appContext);
				}
			}
		}
		return instance;
	}

	/**
	 * Stores the current uptime on every call before comparing it with the previous one: previous
	 * 10000 and now 11500 give 1500 < 2000, so true. A callback with no entry uses 0, so any
	 * uptime of at least 2000 passes.
	 */
	private boolean isCheckTooFrequent(UpgradeCallback callback) {
		if (callback == null) {
			return false;
		}
		long lastCallTime = 0;
		if (lastCallTimes.containsKey(callback)) {
			lastCallTime = lastCallTimes.get(callback);
		}
		long curTime = SystemClock.uptimeMillis();
		lastCallTimes.put(callback, curTime);
		
		if (curTime - lastCallTime < UpgradeCheckManager.MIN_INTERVAL) {
			return true;
		}
		return false;
	}
	
	/**
	 * When the last callback leaves, onInstallStart unregisters the result receiver, so the next
	 * startUpgradeCheck registers a fresh receiver with a new dispatcher.
	 */
	public void removeCallback(UpgradeCallback callback) {
		synchronized (callbacks) {
			if (callbacks.contains(callback)) {
				callbacks.remove(callback);
			}
			if (callbacks.size() == 0) {
				onInstallStart();
			}
		}
	}

	private void onInstallStart() {
		if (resultReceiver == null) {
			return;
		}
		UpgradeBroadcasts.unregisterReceiver(context, resultReceiver);
		resultReceiver = null;
	}

	private void onCheckFailed() {
		if (context == null) {
			return;
		}
		Intent intent = UpgradeBroadcasts.createCheckRequest(context);
		context.sendBroadcast(intent);

	}

	private static final int MIN_INTERVAL = 2000;
	/**
	 * A new callback is added and goes straight to the check. A known callback first gets state
	 * 105 and is then throttled, so only its repeats within MIN_INTERVAL are dropped.
	 */
	public void startUpgradeCheck(UpgradeCallback callback) {
		if (callback == null) {
			return;
		}
		synchronized (callbacks) {
			if (callbacks.contains(callback)) {
				callback.onCheckStateChanged(105);
				if (isCheckTooFrequent(callback)) {
					DebugLogUtil.d("ApkUpgradeManager",
							"startUpgradeCheck too frequently!");
					return;
				}
			} else {
				callbacks.add(callback);
			}
		}
		
		DebugLogUtil.d("ApkUpgradeManager",
				"startUpgradeCheck");
		// The receiver is registered before the request is sent, so a result has a receiver
		// waiting for it.
		onUpgradeStart();
		onCheckFailed();
	}


	/**
	 * Only callbacks already added by startUpgradeCheck can trigger the download broadcast; manner
	 * travels unchanged as the download_manner extra.
	 */
	public void downloadApk(int manner, UpgradeCallback callback) {
		synchronized (callbacks) {
			if (!callbacks.contains(callback)) {
				
				DebugLogUtil.d("ApkUpgradeManager", "downloadApk callback is not existed");
				return;
			}			
		}
		onDownloadStateChanged(manner);
	}

	private void onUpgradeStart() {
		// A live receiver means a check round is already set up, so the existing dispatcher is
		// kept.
		if (resultReceiver != null) {
			return;
		}
		resultDispatcher = new UpgradeResultDispatcher();
		resultReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
				DebugLogUtil.d("ApkUpgradeManager",
						"receive ACTION_CHECK_RESULT");
				workerPool.execute(new Worker() {

					@Override
					protected void runTask() {
						// The dispatcher gets a copy of the list, not the shared list itself.
						ArrayList<UpgradeCallback> targCallbacks = new ArrayList<UpgradeCallback>(callbacks);
						resultDispatcher.notifyUpgradeCheckResult(intent, targCallbacks);
					}
				});
			}
		};
		
		UpgradeBroadcasts.registerReceiver(context, resultReceiver);
	}

	private void onDownloadStateChanged(int typeDownloadApk) {
		if (context == null) {
			return;
		}
		Intent intent = UpgradeBroadcasts.createDownloadRequest(context, typeDownloadApk);
		context.sendBroadcast(intent);

	}

	private static class UpgradeBroadcasts {
		
		private static final String ACTION_CHECK_RESULT = "com.pritevik.keyguard.upgrade_ACTION_CHECK_RESULT";
		private static final String ACTION_CHECK_REQUEST = "com.pritevik.keyguard.upgrade_ACTION_CHECK_REQUEST";
		private static final String ACTION_DOWNLOAD_APK = "com.pritevik.keyguard.upgrade_ACTION_DOWNLOAD_APK";
		
		private static final String EXTRA_DOWNLOAD_MANNER = "download_manner";

		private static final String EXTRA_REQEST_ACTION_COMMAND = "request_action";
		private static final int REQEST_ACTION_COMMAND_START_CHECK = 100;

		public static Intent createCheckRequest(Context context) {
			Intent intent = new Intent(ACTION_CHECK_REQUEST);
			intent.putExtra(EXTRA_REQEST_ACTION_COMMAND, REQEST_ACTION_COMMAND_START_CHECK);
			
			return intent;
		}
		
		public static void registerReceiver(Context context, BroadcastReceiver receiver) {
			try {
				// Only this app sends the result (UpgradeResultBroadcaster): other apps cannot reach it.
				if (Build.VERSION.SDK_INT >= 33) {
					// API 33 and later take the RECEIVER_NOT_EXPORTED flag; older releases use the
					// two-argument overload, which has no such flag.
					context.registerReceiver(receiver, new IntentFilter(UpgradeBroadcasts.ACTION_CHECK_RESULT), Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(receiver, new IntentFilter(UpgradeBroadcasts.ACTION_CHECK_RESULT));
				}
			} catch (Exception e) {				
			}
		}
		
		public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// it is swallowed, so a repeated removal does not fail.
				context.unregisterReceiver(receiver);
			} catch (Exception e) {				
			}
		}
		
		public static Intent createDownloadRequest(Context context, int type) {
			Intent intent = new Intent(ACTION_DOWNLOAD_APK);
			intent.putExtra(UpgradeBroadcasts.EXTRA_DOWNLOAD_MANNER, type);

			return intent;
			
		}
	}

	/**
	 * Within this class only onCheckStateChanged is called; the other methods are not invoked
	 * here.
	 */
	public static interface UpgradeCallback {
		void onCheckStateChanged(int state);

		void onNewVersionFound(NewVersionInfo versionInfo);

		void onCheckFailed();

		void onDownloadStateChanged(int state);
		
		void onInstallStart();

		void onInstallFinished();

		void onUpgradeStart();
	}
}
