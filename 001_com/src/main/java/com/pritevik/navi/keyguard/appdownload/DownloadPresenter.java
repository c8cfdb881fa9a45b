package com.pritevik.navi.keyguard.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.navi.keyguard.appdownload.statistics.StatisticsDispatcher;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.update.ScreenOffDelayInstaller;
import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.AppDownloadCallback;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.appdownload.AppDownloadManager;
import com.pritevik.storylocker.appdownload.SilentInstallHelper;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.AppOperateUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton. It keeps one DownloadInfoObject per download URL and relays
 * AppDownloadManager callbacks to listeners on the main thread. It runs silent installs one at a
 * time through installQueue.
 */
public class DownloadPresenter {
	private static final String TAG = "DownloadPresenter";
	private static final String PACKAGE_NAME = "package_name";
	/**
	 * Synchronized list, because handleDownloadFinish adds on the main thread while installNextApp
	 * removes from worker threads too.
	 */
	private Vector<DetailOpenApp> installQueue = new Vector<DetailOpenApp>();//待安装的下载App队列

	private AppDownloadManager downloadManager;
	private Context context;
	private AppInstallReceiver installReceiver;
	private static DownloadPresenter instance;
	
	
	/**
	 * K： downloadurl
	 */
	private Map<String, DownloadInfoObject> downloadInfos = new ConcurrentHashMap<String, DownloadInfoObject>();
	
	/**
	 * V:具体监听类
	 */
	private Vector<DownloadStateListener> listeners = new Vector<DownloadStateListener>();
	
	/**
	 * 网络链接状态监听
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only posts message 2; the connectivity handling runs later on the main looper, not
			// inside the receiver.
			handler.sendEmptyMessage(2);
		}
	};
	
	/**
	 * Each callback looks up the info on the calling thread and drops events for URLs not in
	 * downloadInfos. State changes and listener calls are posted, so listeners only ever run on
	 * the main thread.
	 */
	private AppDownloadCallback downloadCallback = new AppDownloadCallback() {

		@Override
		public void downloadCancel(final String url) {
			// The info is captured here, before posting. cancelDownload removes the entry right
			// after this call, so a lookup inside the runnable would find nothing.
			final DownloadInfoObject info =  downloadInfos.get(url);
			if (info == null) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					info.setDownloadState(5);
					removeDownloadInfo(url);
					int size = listeners.size();
					for (int i = 0; i < size; i++) {
						listeners.get(i).onDownloadCancel(info);
					}
					// Re-checks the remaining downloads once this one is gone from the map.
					handleNetworkChange();
				}
			});
		}

		@Override
		public void downloadFailed(String url, final int errorCode) {
			final DownloadInfoObject info =  downloadInfos.get(url);
			if (info == null) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					info.setDownloadState(6);
					int size = listeners.size();
					for (int i = 0; i < size; i++) {
						listeners.get(i).onDownloadFailed(info, errorCode);
					}
				}
			});
		}

		@Override
		public void downloadFinish(final String url) {
			// Only an existence check; handleDownloadFinish reads the map again on the main thread
			// and returns if the entry was removed meanwhile.
			if(downloadInfos.get(url) == null) {
				return;
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					handleDownloadFinish(url);
		
				}
			});
		}

		@Override
		public void downloadPause(String url) {
			final DownloadInfoObject info =  downloadInfos.get(url);
			if (info == null) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					info.setDownloadState(3);
					int size = listeners.size();
					for (int i = 0; i < size; i++) {
						listeners.get(i).onDownloadPause(info);
					}
				}
			});
		}

		@Override
		public void downloadPrepare(String url, final long fileSize) {
			final DownloadInfoObject info =  downloadInfos.get(url);
			if (info == null) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					// Prepare and start set the same state and total size; only the listener
					// method differs.
					info.setDownloadState(2);
					info.setFileTotalSize(fileSize);
					int size = listeners.size();
					for (int i = 0; i < size; i++) {
						listeners.get(i).onDownloadPrepare(info);
					}
				}
			});
		}
		

		@Override
		public void downloadStart(String url, final long fileSize) {
			final DownloadInfoObject info =  downloadInfos.get(url);
			
			if (info == null) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					info.setDownloadState(2);
					info.setFileTotalSize(fileSize);
					int size = listeners.size();
					for (int i = 0; i < size; i++) {
						listeners.get(i).onDownloadStart(info);
					}
				}
			});
		}

		@Override
		public void downloadWaiting(final String url) {
			DebugLogUtil.d(TAG, "onDownloadWaiting  url: " + url);
			final DownloadInfoObject info =  downloadInfos.get(url);
			DebugLogUtil.d(TAG, "onDownloadWaiting  downloadInfo: " + info);
			if (info == null) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					int status = info.getDownloadState();
					int size = listeners.size();
					
					// An info already in state 9 stays in that state off Wi-Fi and listeners get
					// onWaitingWifi. Any other case moves it to state 1.
					if((status == 9) & !NetWorkUtils.isWifi(context)){
						for (int i = 0; i < size; i++) {
							listeners.get(i).onWaitingWifi(info);
						}
					}else{
						info.setDownloadState(1);
						for (int i = 0; i < size; i++) {
							listeners.get(i).onDownloadWaiting(info);
						}
					}
					
				}
			});
		}
		
		// Does nothing; waiting for Wi-Fi is reported from downloadWaiting instead.
		@Override
		public void waitingWifi(String url) {
		}

		@Override
		public void progressChange(String url, final int progress, final long downloadSize) {
			final DownloadInfoObject info =  downloadInfos.get(url);
			if (info == null) {
				return;
			}
			handler.post(new Runnable() {
				public void run() {
					info.setDownloadSize(downloadSize);
					info.setDownloadProgress(progress);
					int size = listeners.size();
					for (int i = 0; i < size; i++) {
						listeners.get(i).onProgressChange(info, progress);
					}
				}
			});
		}
		
	};
	/**
	 * Set in startSilentInstall and cleared in the install callback or the fallback path, across
	 * threads. installNextApp starts nothing while it is true.
	 */
	private volatile boolean installing = false;
	
	/**
	 * Bound to the main looper, so messages are handled there whichever thread first built the
	 * singleton.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			String packageName = null;
			switch (msg.what) {
			case 1: // 应用安装完成
				packageName = (String) msg.obj;
				handleInstallFinish(packageName);
				break;
			case 2: // 网络状态变化
				handleConnectivityChange();
				break;	
			case 3: // 应用被卸载
				packageName = (String) msg.obj;
				handlePackageRemoved(packageName);
				break;
			default:
				break;

			}
		}
	};
	
	/**
	 * startSilentInstall already sets state 8 on its own thread; this repeats it on the main
	 * thread together with the listener calls.
	 */
	private void notifyInstalling(final DownloadInfoObject info){
		handler.post(new Runnable() {
			public void run() {
				info.setDownloadState(8);
				int size = listeners.size();
				for (int i = 0; i < size; i++) {
					listeners.get(i).onInstalling(info);
				}
			}
		});
	}
	
	private void handleConnectivityChange(){
		notifyNetworkChange();
		handleNetworkChange();
	}

	private void removeDownloadInfo(String url) {
		downloadInfos.remove(url);//清除状态
	}

	/**
	 * Called from the main thread after a download finishes and from the worker pool after each
	 * install. Starts at most one install per call.
	 */
	private void installNextApp() {
		DebugLogUtil.d("DownloadPresenter", "notifyInstallNextAPP installList size: "
				+ installQueue.size()
				+ " , mIsInstalling: " +installing);
		if(installQueue.isEmpty()){
			return;
		}
		if(installing){
			return;
		}
		// Takes the head, so apps install in the order their downloads finished.
		final DetailOpenApp appModel = installQueue.remove(0);
		try {
			startSilentInstall(context, appModel);
		}catch (Exception e) {
			e.printStackTrace();
			installing = false;
			String url = appModel.getUrl();
			DownloadInfoObject info =  downloadInfos.get(url);
			notifyInstallFailed(info);
			//静默安装失败后，采用传统安装模式进行安装
			String appName = StoreManager.constructValidFileNameByUrl(appModel.getUrl());
			String savePath = AppDownloadConstant.getDownloadAppCache();
			StringBuffer buffer = new StringBuffer();
			buffer.append(savePath).append(File.separator).append(appName); 
			String apkFilePath = buffer.toString();
			AppOperateUtils.startInstallApp(context, apkFilePath);
		}
	}

	//安装好后，启动下一下应用
	private void installNextAppAsync() {
		// Runs the next install on the worker pool, off the thread that delivered the install
		// callback.
		ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
			@Override
			protected void runTask() {
				installNextApp();
			}
		});
	}

	private void registerReceiver(Context context){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI; without this scheme the filter would not
		// match them.
		intentFilter.addDataScheme("package");
		installReceiver = new AppInstallReceiver();
		context.registerReceiver(installReceiver, intentFilter);
		//注册网络链接状态监听
		IntentFilter networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(networkReceiver, networkIntentFilter);
	}

	/**
	 * Runs for every package added on the device; only a package matching a tracked download is
	 * acted on.
	 */
	private void handleInstallFinish(String packageName) {
		DownloadInfoObject info =findInfoByPackage(packageName);
		if(info != null) {
			boolean statisticInstallFinish = info.getApp().isStatisticInstallFinish();
			DebugLogUtil.d(TAG, "handleInstallFinishReceiver appInfo: " + info.getApp().toString());
			// The flag keeps the install-finish statistic from being recorded here when
			// notifyInstallFinish already recorded it.
			if(!statisticInstallFinish){
				recordInstallFinishStatistics(info);
			}
			info.setDownloadState(7);
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				listeners.get(i).onInstallFinish(info);
			}
			DetailOpenApp app = info.getApp();
			// Drops the app from the queue if it got installed while still waiting there.
			installQueue.remove(app);
			//清除安装包
			deleteApkFile(info);
		}
	}

	/**
	 * An empty map counts as all finished. The loop walks a copy, so concurrent changes cannot
	 * affect it.
	 */
	private boolean isAllDownloadFinished(){
		if(downloadInfos.isEmpty()) {
			return true;
		}
		Map<String,DownloadInfoObject> temp = new HashMap<String,DownloadInfoObject>(downloadInfos);
		Collection<DownloadInfoObject> infoCollection = temp.values();
		Iterator<DownloadInfoObject> it = infoCollection.iterator();
		while (it.hasNext()) {
			DownloadInfoObject info = it.next();
			if(!ApkState.isTaskDownloadFinish(info.getDownloadState())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only forgets local state and the queue entry; the manager task is not touched here.
	 */
	public void removeDownload(String url) {
		DownloadInfoObject info = downloadInfos.get(url);
		if (info != null) {
			installQueue.remove(info.getApp());
		}
		removeDownloadInfo(url);
	}
	
	

	/**
	 * 暂停所有下载任务
	 * 
	 */

	public boolean pauseAllTasks() {
		downloadManager.pauseAllTask(2);
		return true;
	}

	/**
	 * 启动所有下载任务
	 * 
	 */

	public boolean restartAllTasks() {
		downloadManager.restartAllTask(241);
		return true;
	}

	/**
	 *安装统计
	 * @param info
	 */
	
	private void recordInstallFinishStatistics(DownloadInfoObject info){
    	// The flag is set before dispatching, so handleInstallFinish skips this statistic later.
    	if(info != null && info.getApp() != null){
    		info.getApp().setStatisticInstallFinish(true);
    		DebugLogUtil.d(TAG, "installCompleteStatistics appInfo: " + info.getApp().toString());
    		StatisticsDispatcher dispatcher = new StatisticsDispatcher();
    		dispatcher.selectStrategy(info.getSourceFeature());
    		dispatcher.onComplete(context, info);
    	}
    }
	
	private void notifyInstallFailed(final DownloadInfoObject info){
		handler.post(new Runnable() {
			public void run() {
				info.setDownloadState(4);
				int size = listeners.size();
				for (int i = 0; i < size; i++) {
					listeners.get(i).onInstallFail(info);
				}
				scanDownloadCache(info);
			}
		});
	}
	
	private void handlePackageRemoved(String packageName){
		DownloadInfoObject info = findInfoByPackage(packageName);
		if(info != null) {
			String url = info.getUrl();
			removeDownload(url);
			downloadCallback.downloadCancel(url);
		}
	}
	
	/**
	 * Runs on the main thread. Non-APK files (file type other than 1) only get a toast. APKs get a
	 * package name, a broadcast, and then either a silent install or a media scan.
	 */
	private void handleDownloadFinish(final String url){
		final DownloadInfoObject downloadInfo = downloadInfos.get(url);
		if(downloadInfo == null){
			return;
		}
		downloadInfo.setDownloadState(4);
		downloadInfo.setDownloadProgress(0);
		int size = listeners.size();
		DebugLogUtil.d(TAG, "getAppInfoByUrl  callback size: " + size);
		for (int i = 0; i < size; i++) {
			listeners.get(i).onDownloadFinish(downloadInfo);
		}
		recordInstallStatistics(downloadInfos.get(url));
		if(downloadInfo.getFileType() != 1){
			showDownloadFinishToast(downloadInfo);
			return;
		}
		DetailOpenApp app = downloadInfo.getApp();
		if(app == null) {
			return;
		}
		String packageName = app.getPackageName();
		String appName = StoreManager.constructValidFileNameByUrl(app.getUrl());
		String savePath = AppDownloadConstant.getDownloadAppCache();
		StringBuffer buffer = new StringBuffer();
		buffer.append(savePath).append(File.separator).append(appName); 
		String apkFilePath = buffer.toString();
		
		// A missing package name is read from the APK so findInfoByPackage can match the later
		// PACKAGE_ADDED broadcast.
		if (TextUtils.isEmpty(packageName)) {
			packageName = AppOperateUtils.getPackageNameFromApkFile(context, apkFilePath);
			app.setPackageName(packageName);
		}
		// Reset so the install-finish statistic is counted once for this download.
		app.setStatisticInstallFinish(false);
		sendInstallFinishBroadcast(app.getPackageName());
		if(downloadInfo.getApp().isSilentInstall()) {
			// This app's own package is not queued; it is installed 10 000 ms later through
			// ScreenOffDelayInstaller. installNextApp still runs to drain the queue.
			if(context.getPackageName().equals(app.getPackageName())){
				//下载的是本应用时，延时10秒后再安装
				ScreenOffDelayInstaller.getInstance(context).scheduleScreenOffDelayInstall(apkFilePath, 10000L);
			}else{
				installQueue.add(app);
			}
			installNextApp();
		} else {
			scanDownloadCache(downloadInfo);
		}
			
	}
	
	/**
	 * The tracked download of this URL, or null.
	 */
	public DownloadInfoObject getDownloadInfo(String url) {
		return url == null ? null : downloadInfos.get(url);
	}

	/**
	 * The download state of this URL, or -1 when it is not tracked.
	 */
	public int getDownloadState(String url) {
		DownloadInfoObject info = getDownloadInfo(url);
		return info == null ? -1 : info.getDownloadState();
	}

	/**
	 * Sets the state of a tracked download, as when a link state is known from elsewhere.
	 */
	public void setDownloadState(String url, int state) {
		DownloadInfoObject info = getDownloadInfo(url);
		if (info != null) {
			info.setDownloadState(state);
		}
	}

	public boolean hasDownloadInfos() {
		return !downloadInfos.isEmpty();
	}

	public void removeListener(DownloadStateListener listener){
		if(listener == null || !listeners.contains(listener)) {
			return;
		}
		listeners.remove(listener);	
	}
	/**
	 * 获取下载列表
	 * @return
	 */
	public Map<String,DownloadInfoObject> getDownloadInfos() {
		// Returns the live map itself, not a copy.
		return downloadInfos;
	}
	
	
	/**
	 * 暂停下载任务
	 * @param url
	 * @return
	 */
	public boolean pauseDownload(String url) {
		downloadManager.pauseTask(url, 1);
		return true;
	}
	
	
	/**
	 * 获取该url的下载进度
	 * @param url
	 * @return
	 */
	public int getDownloadProgress(String url) {
		// Unknown URLs report 0.
		DownloadInfoObject mDownloadInfoObject = downloadInfos.get(url);
		if(mDownloadInfoObject == null){
			return 0;
		}
		return mDownloadInfoObject.getDownloadProgress();
	}

	public void notifyNetworkChange() {
		downloadManager.networkChange();
	}
	
	/**
	 * Does nothing while offline or when every tracked download has finished; otherwise it sends
	 * the bind-service broadcast.
	 */
	public void handleNetworkChange() {
		boolean isConnected = NetWorkUtils.isNetworkAvailable(context);
		if(!isConnected) {
			return;
		}
		if(!downloadInfos.isEmpty()) {
			boolean isAllDownloadFinish = isAllDownloadFinished();
			DebugLogUtil.d(TAG,  "handleNetworkChange isAllDownloadFinish："+ isAllDownloadFinish);
			if(!isAllDownloadFinish) {	
				Intent intent = new Intent("com.pritevik.storylocker.appdownload.bindservice");
				context.sendBroadcast(intent);
			} 
		}
	}
	
	private void storeDownloadInfo(String url, DownloadInfoObject downloadInfo) {
		// A new URL is timestamped and stored. For a known URL the existing object is kept, since
		// callbacks and listeners hold it, and only the net requirement, state and source are
		// copied over. A null info is ignored.
		if(!downloadInfos.containsKey(url) && downloadInfo != null) {
			downloadInfo.setTimeMillis(System.currentTimeMillis());
			downloadInfos.put(url, downloadInfo);
		} else if(downloadInfo != null){
			DownloadInfoObject info = downloadInfos.get(url);
			info.setNetRequire(downloadInfo.getNetRequire());
			info.setDownloadState(downloadInfo.getDownloadState());
			info.setSourceFeature(downloadInfo.getSourceFeature());
		}
	}
	/**
	 * 显示下载完成提示
	 * @param downloadInfo
	 */
	private void showDownloadFinishToast(DownloadInfoObject downloadInfo) {
		if(downloadInfo.getFileType() != 1) {
			String packageName = context.getPackageName();
			Resources resource = context.getResources();
			String text = "file_download_finish";
			// The string is looked up by resource name at runtime and formatted with the file
			// name.
			int resId = resource.getIdentifier(text, "string", packageName);
			text = context.getString(resId);
			DebugLogUtil.d(TAG, "handleDownloadFinishUI  text: " + text);
			String fileName = downloadInfo.getName();
			KeyguardToast.simpleShow(context, context.getString(resId, fileName));
		}
	}
	
	/**
	 * Lazily created under the class lock; only the context from the first call is used.
	 */
	public static synchronized DownloadPresenter getInstance(Context context) {
		if(instance == null) {
			instance = new DownloadPresenter(context);
		}
		return instance;
	}
	
	
	private void recordDownloadStatistics(DownloadInfoObject info){
    	if(info != null && info.getApp() != null){
    		StatisticsDispatcher dispatcher = new StatisticsDispatcher();
    		dispatcher.selectStrategy(info.getSourceFeature());
    		dispatcher.onPrepare(context, info);
    	}
	}

	private DownloadPresenter(Context context) {
		super();
		// Keeps the application context, never the caller's, because the instance is held in a
		// static field.
		this.context = context.getApplicationContext();
		downloadManager = new AppDownloadManager(this.context);
		downloadManager.setDownloadMediatorCallback(downloadCallback);
		registerReceiver(this.context);
	}
	/**
	 * packageName must be non-null. Entries without an app are skipped, and the first match wins.
	 */
	private DownloadInfoObject findInfoByPackage(String packageName) {
		DownloadInfoObject info = null;
		for (String downloadUrl : downloadInfos.keySet()) {
			info = downloadInfos.get(downloadUrl);
			if (info != null
					&& info.getApp() != null
					&& packageName.equals(info.getApp()
							.getPackageName())) {
				return info;
			}
		}
		return null;
	}
	public void addListener(DownloadStateListener listener){
		if(listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}
	/**
	 * Scans the whole cache directory, on a worker thread.
	 */
	private void scanDownloadCache(DownloadInfoObject downloadInfo) {
		ImmediateAndQuickWorkerPool.getInstance().execute(
				new Worker() {

					@Override
					protected void runTask() {
						String path = AppDownloadConstant.getDownloadAppCache();
						MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
					}
				});
	}
	private void handleCancelAllDownload() {
		try {
			// Cancels from a copy, so the map can change while the loop runs. Entries stay in the
			// map until their cancel callbacks arrive.
			Map<String,DownloadInfoObject> temp = new HashMap<String,DownloadInfoObject>(downloadInfos);
			Set<String> urlSet = temp.keySet();
			Iterator<String> it = urlSet.iterator(); 
			while (it.hasNext()) {
				String url = it.next();
				downloadManager.cancelTask(url);
			}
			DebugLogUtil.d(TAG, "handleCancelAllDownload--------");
			temp.clear();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean startDownload(String url, DownloadInfoObject downloadInfo) {
		// downloadInfo must not be null: storeDownloadInfo tolerates it, but the next line does
		// not. The info is stored before the task is added, so the manager's callbacks can find
		// it.
		storeDownloadInfo(url, downloadInfo);
		
		int source = downloadInfo.getSourceFeature();	
		int netRequire = downloadInfo.getNetRequire();
		// Source 5 uses the manager's silent download task; every other source uses the normal
		// one.
		if(source == 5){
			downloadManager.addSilentDownloadTask(url,netRequire, downloadInfo.getSavePath(), downloadInfo.isSupportMd5() ,downloadInfo.getMd5());
		}else{
			downloadManager.addDownloadTask(url, netRequire, downloadInfo.getSavePath(), downloadInfo.isSupportMd5(), downloadInfo.getMd5());		
		}
		recordDownloadStatistics(downloadInfo);
		return true;
	}
	
	/**
	 * 取消单个下载任务，并且删除所有状态。
	 * @param url
	 * @return
	 */
	public boolean cancelDownload(String url) {
		// downloadCancel must come before removeDownload: it captures the info synchronously,
		// while removeDownload deletes it.
		cancelTask(url);
		downloadCallback.downloadCancel(url);
		removeDownload(url);
		return true;
	}
	/**
	 * 下载完成后发送广播，携带应用包名。
	 */
	private void sendInstallFinishBroadcast(String packageName){
		Intent intent = new Intent();
		intent.setAction("com.pritevik.storylocker.download.app.finish");
		intent.putExtra(PACKAGE_NAME, packageName);
		context.sendBroadcast(intent);
	}
	

	/**
	 * Returns null, not an empty array, when nothing is tracked.
	 */
	public DownloadInfoObject[] getAllDownloadInfos() {
		List<DownloadInfoObject> listTemp = new ArrayList<DownloadInfoObject>();
		DownloadInfoObject[] downloadInfos = null;
		Map<String, DownloadInfoObject> temp = new HashMap<String,DownloadInfoObject>(this.downloadInfos);
		Collection<DownloadInfoObject> c = temp.values();
        Iterator<DownloadInfoObject> iterator = c.iterator();
        while (iterator.hasNext()) {
    		listTemp.add(iterator.next());
		}
        DebugLogUtil.d(TAG, "getAllDownloadInfo listSize: " + listTemp.size());
		if(!listTemp.isEmpty()) {
			int size = listTemp.size();
			downloadInfos = new DownloadInfoObject[size];
			for(int i = 0; i < size; i++) {
				downloadInfos[i] = listTemp.get(i);
			}
		}
		return downloadInfos;
	}
	public boolean cancelTask(String url) {
		downloadManager.cancelTask(url);
		return true;
	}
	/**
	 * 取消所有下载任务。
	 * @return
	 */
	public boolean cancelAllDownloads() {
		handleCancelAllDownload();
		return true;
	}
	
	/**
	 * Forwards the package name from the data URI as message 1 (added) or 3 (removed), so the
	 * handling runs on the main thread.
	 */
	class AppInstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			DebugLogUtil.d(TAG, "AppInstallReceiver onReceive  action: " + action);
			Uri uri = intent.getData();
			if (uri == null) {
				return;
			}
			String packageName = uri.getSchemeSpecificPart();
			if (TextUtils.isEmpty(packageName)) {
				return;
			}
			DebugLogUtil.d(TAG, "AppInstallReceiver onReceive  packageName: " + packageName);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				Message msg = handler.obtainMessage();
				msg.obj = packageName;
				msg.what = 1;
				handler.sendMessage(msg);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				Message msg = handler.obtainMessage();
				msg.obj = packageName;
				msg.what = 3;
				handler.sendMessage(msg);
			}

		}

	}
	
	
	/**
	 * 静默安装
	 */
	private void startSilentInstall(final Context context, final DetailOpenApp appModel) throws Exception{
		String url = appModel.getUrl();
		final DownloadInfoObject info =  downloadInfos.get(url);
		// A missing info leaves installing false and moves on to the next queued app.
		if(info == null) {
			//找不到下载信息时跳过，继续安装下一个应用
			installNextAppAsync();
			return;
		}
		// Set before installApk starts; only the install callback or the catch in installNextApp
		// clears it.
		installing = true;
		info.setDownloadState(8);
		notifyInstalling(info);
		String appName = StoreManager.constructValidFileNameByUrl(appModel.getUrl());
		String savePath = AppDownloadConstant.getDownloadAppCache();
		StringBuffer buffer = new StringBuffer();
		buffer.append(savePath).append(File.separator).append(appName); 
		String dir  = buffer.toString();
		DebugLogUtil.d(TAG, "silent install apkPath: " + dir);
		SilentInstallHelper.installApk(context, dir, new SilentInstallHelper.InstallCallback(){
			@Override
			 public void onPackageInstalled(String packageName,int funRet) {
				// Cleared before the next install is started below, otherwise installNextApp would
				// return at once.
				installing = false;
				handlePackageInstalled(info, packageName, funRet);
				//安好后，启动下一下应用
				installNextAppAsync();
			 }
		});
	}
	private void recordInstallStatistics(DownloadInfoObject info){
    	if(info != null && info.getApp() != null){
    		StatisticsDispatcher dispatcher = new StatisticsDispatcher();
    		dispatcher.selectStrategy(info.getSourceFeature());
    		dispatcher.onProgress(context, info);
    	}
	}
	private void handlePackageInstalled(final DownloadInfoObject info, 
			final String packageName , final int funRet) {
		ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {

			@Override
			protected void runTask() {
				DebugLogUtil.d(TAG, "onPackageInstalled basePackageName: " 
						+ packageName + " returnCode: "+ funRet);
				// The name reported by the installer fills in the package name only when it is
				// still empty.
				if(TextUtils.isEmpty(info.getApp().getPackageName())){
					info.getApp().setPackageName(packageName);
				}
				// Only funRet 1 counts as success; every other value is reported as an install
				// failure.
				if (funRet != 1) {
					notifyInstallFailed(info);
				}else{
					Intent intent = AppOperateUtils.getLaunchIntentByPackageName(context, packageName);
					notifyInstallFinish(info, intent);
				}
			}
			
		});
	}
	private void notifyInstallFinish(final DownloadInfoObject info, final Intent intent){
		handler.post(new Runnable() {
			public void run() {
				// An intent that is already set is kept.
				if(info.getApp().getIntent() == null) {
					info.getApp().setIntent(intent);
				}
				recordInstallFinishStatistics(info);
				info.setDownloadState(7);
				int size = listeners.size();
				for (int i = 0; i < size; i++) {
					listeners.get(i).onInstallFinish(info);
				}
				//清除安装包
				deleteApkFile(info);
			}
		});
	}
	private void deleteApkFile(final DownloadInfoObject info){
		ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
			
			@Override
			protected void runTask() {
				String appName = StoreManager.constructValidFileNameByUrl(info.getUrl());
				String savePath = AppDownloadConstant.getDownloadAppCache();
				StringBuffer buffer = new StringBuffer();
				buffer.append(savePath).append(File.separator).append(appName); 
				String dir  = buffer.toString();
				File file = new File(dir);
				// A directory at that path is left alone. The cache folder is rescanned only when
				// the delete succeeds.
				if(file.isDirectory()) {
					return;
				}
				if(FileUtils.delete(dir)){
					MediaScannerConnection.scanFile(context, new String[] { savePath }, null, null);
				}
			}
		});
	}
}
