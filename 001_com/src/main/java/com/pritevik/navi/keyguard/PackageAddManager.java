/*
 * Reacts to package changes and app-download completions for the keyguard. init registers one
 * receiver for a custom download-finished broadcast and another for package add, remove, replace
 * and change events. Both receivers refresh the link states of the current wallpapers and the
 * crystal ball, and package events also go to SafeModeManager. When this app's own package is
 * added, the upgrade completes at once unless a post-install task is pending; the reflective
 * post-upgrade hook runs either way. State lives in static fields shared by all callers.
 */
package com.pritevik.navi.keyguard;

import com.pritevik.navi.keyguard.details.assist.WallpaperDetailLinkClickHelper;

import com.smart.system.keyguard.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.navi.keyguard.settings2.UpgradePrefs;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.upgrade.ApkUpgradeInstallationCallback;
import com.pritevik.storylocker.upgrade.ApkUpgradeInstallationProcedure;
import com.pritevik.storylocker.upgrade.ApkUpgradeInstallationProcedure.UpgradeSource;

import java.lang.reflect.Method;

/**
 * 安装广播处理类
 */
public class PackageAddManager {
	
	private static final String TAG = "PackageAddManager";

	/**
	 * Set while the app is upgrading itself; it is cleared when the install completes or when the
	 * installer reports an own-upgrade failure.
	 */
	private static volatile boolean ownUpgradePending;
	
	/**
	 * 安装后任务 
	 */
	private static volatile Runnable postInstallTask;
	
	
	/**
	 * Set when the own package install finishes; restartSystemUiIfInstalled consumes it and ends
	 * the process.
	 */
	private static boolean apkInstallComplete;
	/**
	 * Assigned in init and read by runPostInstallTask for wallpaper saving, so that task must not
	 * run before init.
	 */
	private static Context appContext;
	private static BroadcastReceiver packageAddedReceiver;
	
	/**
	 * 设置自升级标志，并执行安装后任务。
	 */
	static void setOwnUpgradePending(boolean pending) {
		// Runs the post-install task whether pending is true or false; with no task set, this call
		// only updates the flag.
		ownUpgradePending = pending;
		
		runPostInstallTask();
	}

	/**
	 * 安装完成
	 * @param context
	 */
	private static void onApkInstallComplete(Context context) {
		apkInstallComplete = true;
		// Only an install that followed setOwnUpgradePending(true) is reported as OWN_UPGRADE and
		// sends the auto-update broadcast; every other install stays OHTHER.
		UpgradeSource upgradeSource = UpgradeSource.OHTHER;
		if(ownUpgradePending){
			Intent it = new Intent("com.android.navi.keyguard.update.auto");
			it.putExtra("com.android.navi.keyguard.update.auto.extra_type", "extra_type_installed");
			context.sendBroadcast(it);
			// Cleared here so the next install event reports OHTHER unless the flag is set again.
			ownUpgradePending = false;
			upgradeSource = UpgradeSource.OWN_UPGRADE;
		}
		ApkUpgradeInstallationProcedure.getInstance(context).installOwnApkComplete(upgradeSource);
		
		// The process exits right away only when the screen is off or the keyguard is showing;
		// otherwise apkInstallComplete stays true for a later restartSystemUiIfInstalled call.
		if (!KeyguardViewHostManager.getInstance().isScreenOn()
				|| KeyguardViewHostManager.getInstance().isShowing()) {

			restartSystemUiIfInstalled();

		}
	}
	
	/**
	 * 注册广播
	 * @param context
	 */
	private static void registerDownloadFinishReceiver(Context context){
	   IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction("com.pritevik.storylocker.download.app.finish");
       // Listens only for the custom download-finished action; the receiver takes the package name
       // from its package_name extra.
       context.registerReceiver(downloadFinishReceiver, intentFilter);
	}
	
	/**
	 * 注册广播
	 * @param context
	 */
    private static void registerPackageAddedReceiver(Context context) {
        packageAddedReceiver = new BroadcastReceiver() {
        	@Override
        	public void onReceive(Context context, Intent intent) {
        		// Returns early on a missing intent, data URI or package name; for a URI such as
        		// package:com.example.app, getSchemeSpecificPart yields com.example.app.
        		if(intent == null){
        			return;
        		}
        		Uri uri = intent.getData();
        		if(uri == null){
        			return;
        		}
        		String packageNameInstalled = uri.getSchemeSpecificPart();
        		if (packageNameInstalled == null){
        			return;
        		}
        		String ownPackageName = context.getPackageName();
        		DebugLogUtil.d("KeyguardUpdateManager", new StringBuffer("addPackageAddedReceiver onReceive")
        		.append(" packageNameInstalled:")
        		.append(packageNameInstalled)
        		.append("---ownPackageName:" ).append(ownPackageName)
        		.toString());
        		
        		String action = intent.getAction();
        		// Only ACTION_PACKAGE_ADDED can trigger self-upgrade handling; every action,
        		// removals included, still refreshes link states and reaches SafeModeManager.
        		if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
        			handleOwnPackageAdded(packageNameInstalled,ownPackageName,context);
        		}
     			notifyUpdateLinkState(packageNameInstalled, context);
     			SafeModeManager.getInstance().onPackageChanged(intent.getAction(), packageNameInstalled);
        	}
        };
        IntentFilter packageAddedFilter = new IntentFilter();
        packageAddedFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageAddedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageAddedFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageAddedFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        packageAddedFilter.addDataScheme("package");
        context.registerReceiver(packageAddedReceiver, packageAddedFilter);
        
        // Each call adds another installation callback, just as it adds another receiver, so init
        // is meant to run once.
        addInstallationCallback(context);
        
        DebugLogUtil.d("KeyguardUpdateManager", "addPackageAddedReceiver");
    }
    
    /**
     * 初始化
     * @param context
     */
    static void init(Context context){
    	// Call once at startup; it registers both receivers and then stores the context that
    	// runPostInstallTask uses.
    	registerDownloadFinishReceiver(context);
    	registerPackageAddedReceiver(context);
    	appContext = context;
    }
    
    /**
     * 通知更新链接状态
     * @param packageName
     * @param context
     */
    private static void notifyUpdateLinkState(String packageName,Context context) {
		// Empty or null names stop here, which covers download broadcasts that lack the
		// package_name extra.
		if (TextUtils.isEmpty(packageName)) {
			DebugLogUtil.d(TAG, "notifyUpdateLinkState packageName is empty");
			return;
		}
		
		// Returns quietly while the host or wallpaper manager is unavailable; otherwise it
		// refreshes links for the whole current wallpaper list and the crystal ball, not only
		// entries tied to packageName.
		KeyguardViewHostManager hostManager = KeyguardViewHostManager
				.getInstance();
		if (hostManager == null) {
			DebugLogUtil.d(TAG, "notifyUpdateLinkState hostManager is null");
			return;
		}
		
		KeyguardWallpaperManager wallpaperManager = hostManager
				.getKeyguardWallpaperManager();
		if (wallpaperManager == null) {
			DebugLogUtil.d(TAG, "notifyUpdateLinkState wallpaperManager is null");
			return;
		}
		
		// 更新壁纸和水晶球状态
		WallpaperDetailLinkClickHelper.updateLinkStates(context, wallpaperManager.getWallpaperList());
		CrystalsBallHelper.getInstance(context).updateCrystalsLinkState(context);
	}
    
    
	private static BroadcastReceiver downloadFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getStringExtra("package_name");
			DebugLogUtil.d(TAG, "AppDownloadFinish packageName: " + packageName);
			notifyUpdateLinkState(packageName,context);
		}
	};
    
    /**
     * 添加监听
     */
    private static void addInstallationCallback(final Context context) {
		ApkUpgradeInstallationProcedure.getInstance(context).addApkInstallationCallbck(new ApkUpgradeInstallationCallback() {

			@Override
			public void installOwnApkFail(UpgradeSource upgradeSource) {
				// Only OWN_UPGRADE failures are handled, by resetting the pending flag and showing
				// a failure toast; other sources are ignored.
				switch (upgradeSource) {
				case OWN_UPGRADE:
					ownUpgradePending = false;
					KeyguardToast.show(context,R.string.toast_self_upgrade_install_fail);
					break;
				}
			}

			// No-op; completion work happens in onApkInstallComplete, which the package-added
			// receiver reaches.
			@Override
			public void installOwnApkCompleted(UpgradeSource upgradeSource) {
			}

			@Override
			public void installOwnApkBegin(UpgradeSource upgradeSource) {
			}
			
		});
	}
    
    /**
     * 更新完成后做一些处理
     * 
     * @param task 更新后需要执行的任务
     */
	static void setPostInstallTask(Runnable task,Context context) {
		postInstallTask = task;
		// Persists whether a task is set, so passing null both clears the task and writes false to
		// preferences.
		UpgradePrefs.setInstallStorylockerApkSupport(context, (task != null));
	}

	/**
	 * 是否需要执行安装后需要执行操作。
	 * @return true 是需要, false 不需要
	 */
	public static boolean hasPostInstallTask() {
		return postInstallTask != null;
	}

	private static void handleOwnPackageAdded(String packageNameInstalled,
			String ownPackageName,Context context) {
		// Only installs of this app's own package count; with a post-install task pending,
		// onApkInstallComplete is skipped but the post-upgrade hook still runs.
		if(!TextUtils.isEmpty(ownPackageName) && ownPackageName.equals(packageNameInstalled)){
			if (!hasPostInstallTask()) {
				onApkInstallComplete(context);
			}
			invokePostUpgrade(context);
		}
	}

	/**
	 * 执行安装后需要执行的操作。
	 */
	public static void runPostInstallTask() {
		if (hasPostInstallTask()) {
			// The current wallpaper is captured first, through appContext, before the task itself
			// runs.
			ImageWallpaperAssist.getInstance(appContext).saveImageWallpaper();
			postInstallTask.run();
		}
	}

	/**
	 * invoke post-upgrade code
	 */
	private static void invokePostUpgrade(Context context){
		try {
			Log.e(TAG, "---onPostUpgradeExecute---");
			// Creates a package context for this same package with its code included, so that its
			// class loader can load the upgrade manager class by name.
			Context otherContext = context.createPackageContext(context
					.getPackageName(), Context.CONTEXT_IGNORE_SECURITY
					| Context.CONTEXT_INCLUDE_CODE);
			ClassLoader loader = otherContext.getClassLoader();
			Class<?> c = Class.forName("com.pritevik.update.SelfUpgradeManager",
					true, loader);
			// Calls the static onPostUpgradeExecute(Context, String) with the current version
			// name; a lookup or invocation failure is only printed, and handling continues without
			// the hook.
			Method m = c.getMethod("onPostUpgradeExecute", new Class[] { Context.class, String.class });
			m.invoke(null, new Object[]{otherContext,DataCacheBase.getVersionName(context)});
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * exit the process once the own apk installation has completed.
	 */
	static void restartSystemUiIfInstalled() {
		// Resets the flag before exiting; System.exit(0) ends the whole process, so nothing after
		// this call runs.
		if (apkInstallComplete) {
			DebugLogUtil.d(TAG,
					"restartSystemUIWhenStoryLockerInstalled mApkInstallComplete = true");
			apkInstallComplete = false;
			System.exit(0);
		}
	}
}
