/*
 * Works out a numeric link state for a recommended app attached to a wallpaper caption, and starts
 * such apps. The state comes from the download system (DownloadPresenter), stored download records
 * (StoreManager), installed-package checks and version checks. getApkStateWhenAppExists checks the
 * instant-app case and the download system first, then hands off to getInstalledApkState or
 * getApkStateWhenNotExists. The start methods resolve an intent, fall back to the package's launch
 * intent when nothing matches, and either start it directly or wrap it so AppLauncherActivity
 * starts it once the keyguard is gone. All members are static and share no state.
 */
package com.pritevik.navi.keyguard.appdownload.assist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.storylocker.appdownload.ApkState;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.assist.AppRecommendUtils;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.AppActiveBean;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.AppOperateUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用推荐的一些辅助方法，在类似已安装应用等系统平台比较方便做的事情。
 * */
public class AppRecommendHelper {
	private static final String TAG = "AppRecommendHelper";
	
	
	/**
	 * Writes a download state for the detail app's URL based on the clicked LinkState: LAUNCH
	 * gives 7, DOWNLOAD gives 0 and INSTALL gives 4. Other states change nothing, and a null
	 * wallpaper or detail app returns early.
	 */
	public static void handleLinkStateClick(Context context, Wallpaper wallpaper, Caption.LinkState linkState){
		if(wallpaper==null){
			return;
		}
		DetailOpenApp detailOpenApp = wallpaper.getDetailAppOpen();
		if(detailOpenApp==null){
			return;
		}
		
		String url = detailOpenApp.getUrl();
		switch (linkState) {
		case LAUNCH:
			DownloadPresenter.getInstance(context).setDownloadState(url, 7);
			break;
			
		case DOWNLOAD:
			DownloadPresenter.getInstance(context).setDownloadState(url, 0);
			break;
			
		case INSTALL:
			DownloadPresenter.getInstance(context).setDownloadState(url, 4);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 应用未安装时，到下载系统里查询应用的链接状态
	 */
	private static int getApkStateWhenNotExists(Context context, DetailOpenApp detailOpenApp) {
		// Stays 0 when the URL is empty or no branch below applies.
		int initApkState = 0;
		
		String url = detailOpenApp.getUrl();
		if(!TextUtils.isEmpty(url)){
			int downloadState = DownloadPresenter.getInstance(context).getDownloadState(url); //到下载系统里面查询状态。
			// With a stored download record, the result is 4 unless the download system reports 8,
			// which is kept. For example, a state of 3 with a record gives 4.
			if(StoreManager.existDownloadApp(detailOpenApp.getUrl())){
				if(downloadState!=8){
					initApkState = 4;
				}else{
					initApkState = downloadState;
				}
			}else if(!ApkState.isTaskDownloadFinish(downloadState)){
				if(DownloadPresenter.getInstance(context).getDownloadProgress(url)!=0){
					int apkState = DownloadPresenter.getInstance(context).getDownloadState(url);
					if(apkState != -1)
						initApkState = apkState;
				}
			}
		}
		
		DebugLogUtil.d(TAG, "getApkStateWhenAppNotExists linkState = "+initApkState);
		return initApkState;
	}

	/**
	 * @return false if the local app already meets the version, or there is no download url
	 * */
	public static boolean isLocalAppShouldUpdate(Context context, DetailOpenApp app){
		// Returns false when the package is installed with an eligible version. Otherwise it
		// returns true only if a download URL exists: an app that is not installed but has a URL
		// gives true.
		boolean installedPackage = AppOperateUtils.existAppForPackage(context, app.getPackageName());
		boolean shouldDownourl = AppOperateUtils.isNativeVersionEligibility(context, app.getPackageName(), app.getAppVersionName());
		if (installedPackage && shouldDownourl) {
			DebugLogUtil.d(TAG, "isLocalAppShouldUpdate FLAG_ONLY_DOWNLOAD app already exists with higher version, no need download!");
			return false;
		} 
		
		if(TextUtils.isEmpty(app.getUrl())){
			DebugLogUtil.d(TAG, "isLocalAppShouldUpdate should download app, but no download url");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Starts the app by its intent; if the intent resolves to no activity,
	 * falls back to the LAUNCHER activity of the app.
	 */
	public static void startAppByDetail(Context context, DetailOpenApp app) {
		// Exceptions during resolving or starting are logged and swallowed, so callers get no sign
		// that the start failed.
		try {
			Intent intent = app.getIntent();
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> mApps = null;
			if (intent != null) {
				mApps = packageManager.queryIntentActivities(intent,
						PackageManager.GET_INTENT_FILTERS);
			}
			// Falls back when the app has no intent or its intent matches no activity.
			// getLaunchIntentForPackage can itself return null.
			if (mApps == null || mApps.isEmpty()) {
				intent = packageManager.getLaunchIntentForPackage(app
						.getPackageName());
			}
			DebugLogUtil.d(TAG, "startApp by DetailOpenApp:detiApp->"+app+" context==" + context.toString());
			if (intent != null) {
				DebugLogUtil.d(TAG, "startApp by DetailOpenApp: intent==" + intent.toString());
			} else {
				DebugLogUtil.d(TAG, "startApp by DetailOpenApp: intent == null");
			}
			
			// NEW_TASK is needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			DebugLogUtil.d(TAG, "startApp by DetailOpenApp: startActivity successful");
		} catch (Exception e) {
			DebugLogUtil.d(TAG, "startApp by DetailOpenApp:error->" + e.getMessage());
		}

	}
	
	/**
	 * Resolves the app's intent (falling back to its LAUNCHER activity) and
	 * hands it to AppLauncherActivity to start.
	 */
	public static void startLauncherByDetail(Context context, DetailOpenApp app) {
		try {
			Intent intent = app.getIntent();
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> mApps = null;
			if (intent != null) {
				mApps = packageManager.queryIntentActivities(intent,
						PackageManager.GET_INTENT_FILTERS);
			}
			// Uses the same resolution and fallback as startAppByDetail, but the start is deferred
			// to AppLauncherActivity.
			if (mApps == null || mApps.isEmpty()) {
				intent = packageManager.getLaunchIntentForPackage(app
						.getPackageName());
			}
			DebugLogUtil.d(TAG, "startLauncher by DetailOpenApp: context==" + context.toString());
			DebugLogUtil.d(TAG, "startLauncher by DetailOpenApp: intent==" + intent.toString());
			{ 
				
				// This flag stays on the wrapped intent, which AppLauncherActivity passes to its
				// own startActivity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				final Intent appIntent = intent;
				
				// 交给AppLauncherActivity，等锁屏收起后再启动
				Intent launcherIntent = new Intent(context, AppLauncherActivity.class);
				launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The key must match the one AppLauncherActivity reads with getParcelableExtra.
				launcherIntent.putExtra("app_intent", appIntent);
				context.startActivity(launcherIntent);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * Acts only when the caption's URL type is 2 and the detail app's URL type is the string "2".
	 * A matching download record refreshes the caption directly. Without one, only a temporary
	 * link state is recalculated through AppRecommendUtils.updateLinkState.
	 */
	public static void refreshLinkStateIfNeed(Wallpaper wallpaper, Context context){
		if(wallpaper==null||context==null){
			return;
		}
		
		Caption caption = wallpaper.getCaption();
		if(caption.getUrlType()!=2){
			return;
		}
		
		DetailOpenApp appInfo = caption.getmDetailAppOpen();
		if(appInfo==null){
			DebugLogUtil.d(TAG, "refreshLinkSateIfNeed appInfo = null");
			return;
		}
		
		if("2".equals(appInfo.getUrlType())){
			DownloadPresenter appdm = DownloadPresenter.getInstance(context);
			if(appdm.hasDownloadInfos()){
				DownloadInfoObject downloadInfo = appdm.getDownloadInfo(appInfo.getUrl());
				if(downloadInfo!=null){
					caption.refreshDetailLinkState(downloadInfo);
					return;
				}
			}
			
			if(caption.isTemporaryLinkState()){
				AppRecommendUtils.updateLinkState(context, wallpaper);
			}
		}
	}
	
	/**
	 * Resolves the bean's intent (falling back to the app's LAUNCHER activity) and
	 * hands it to AppLauncherActivity to start.
	 */
	public static void startLauncherByActiveBean(Context context, AppActiveBean app) {
		try {
			// The intent is built from the bean's fields. If it is null or matches no activity,
			// the package's launch intent is used instead.
			Intent intent = AppInfoStrAnalyzeUtil.parseAppActiveBeanToIntent(app);
			PackageManager packageManager = context.getPackageManager();
			
			List<ResolveInfo> mApps = null;
			if (intent != null) {
				mApps = packageManager.queryIntentActivities(intent,
						PackageManager.GET_INTENT_FILTERS);
			}
			if (mApps == null || mApps.isEmpty()) {
				intent = packageManager.getLaunchIntentForPackage(app
						.getPackageName());
			}
			DebugLogUtil.d(TAG, "startLauncher by AppActiveBean: context==" + context.toString());
			DebugLogUtil.d(TAG, "startLauncher by AppActiveBean: intent==" + intent.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final Intent appIntent = intent;
			{ 
				// 交给AppLauncherActivity，等锁屏收起后再启动
				Intent launcherIntent = new Intent(context, AppLauncherActivity.class);
				launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launcherIntent.putExtra("app_intent", appIntent);
				context.startActivity(launcherIntent);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	// 获取下载进度，没有下载信息时返回-1
	public static float getDownloadFraction(Context context, Caption caption){
		// Returns -1 when the context, caption, detail app or download record is missing, so
		// callers can tell "no download" apart from 0 progress.
		if(context==null||caption==null){
			return -1;
		}
		
		DetailOpenApp appInfo = caption.getmDetailAppOpen();
		if(appInfo==null){
			return -1;
		}
		DownloadPresenter appdm = DownloadPresenter.getInstance(context);
		DownloadInfoObject downloadInfo = appdm.getDownloadInfo(appInfo.getUrl());
		if(downloadInfo!=null){
			DebugLogUtil.d(TAG, "refreshLinkText...downloadInfo="+downloadInfo.getDownloadProgress());
			// Progress is scaled by 100, so a progress of 45 gives 0.45.
			return downloadInfo.getDownloadProgress()/100f;
		}
		
		return -1;
	}
	
	
	
	/**
	 * 获取已经安装的应用和下载列表中apk的包名
	 * 
	 * @param context
	 * @return
	 */
	public static Set<String> getInstalledAndDownloadedPackages(Context context) {
		// The set merges installed and downloaded packages, so a package in both lists appears
		// once.
		Set<String> installsPkgs = new HashSet<String>();
		List<PackageInfo> allInstalledPackages = AppOperateUtils.getAllInstalledPackages(context);
		DownloadInfoObject[] downloadObjects = DownloadPresenter.getInstance(context).getAllDownloadInfos();
		
		// 已经安装的。
		if (allInstalledPackages != null) {
			int size = allInstalledPackages.size();
			for (int i = 0; i < size; i++) {
				PackageInfo info = allInstalledPackages.get(i);
				installsPkgs.add(info.packageName);
			}
		}
		
		
		// 已经在下载中应用
		if (downloadObjects != null) {
			DownloadInfoObject downloadObject = null;
			for (int j = 0, size1 = downloadObjects.length; j < size1; j++) {
				downloadObject = downloadObjects[j];
				// Only records with file type 1 add their app's package name.
				if (downloadObject.getFileType() == 1) {
					installsPkgs.add(downloadObject.getApp().getPackageName());
				}
			}
		}
		
		return installsPkgs;
	}

	
	
	/**
	 * 获取apk的链接状态
	 * 
	 * @param context 
	 * @param app
	 * @return
	 */
	public static int getApkStateWhenAppExists(Context context, DetailOpenApp app) {
		
		// Returns 0 when the app is null or its package name is empty.
		int initApkState = 0;
		if (app != null) {
			
			// 如果是即用应用
			if (QuickEngineManager.getInstance().isInstantAppUrl(app)) {
				// Instant-app URLs return 7 at once, before any download or install check.
				return 7;
			}
			
			// 先到下载系统里查询状态
			{
				DownloadPresenter appdm = DownloadPresenter.getInstance(context);
				if(appdm.hasDownloadInfos()){
					// Any download state other than -1 and 0 overrides the install checks. For
					// example, a download state of 4 is returned even if the package is installed.
					int downloadState = appdm.getDownloadState(app.getUrl());
					if(downloadState != -1
							&&downloadState != 0){
						return downloadState;
					}
					
				}
			}

			String packageName = app.getPackageName();
			if (!TextUtils.isEmpty(packageName)) {
				
				//如果应用已经安装
				if(AppOperateUtils.isAppInstall(context, packageName)){
					initApkState = getInstalledApkState(context, app, packageName);
					
				}else{
					//如果应用未安装
					initApkState = getApkStateWhenNotExists(context, app);
				}
			}
		}
		
		DebugLogUtil.d(TAG, "getApkStateWhenAppExists initApkState = " + initApkState);
		return initApkState;
	}



	/**
	 * The state depends only on the version requirement: 7 when no version name is given or the
	 * local version is eligible, otherwise 0.
	 */
	private static int getInstalledApkState(Context context,
			DetailOpenApp app, String packageName) {
		int initApkState;
		
		// 查询应用是否被禁用
		AppOperateUtils.isPackageDisabled(context, packageName);
		// 未指定版本或本地版本满足要求则显示启动，否则显示下载。
		String appVersionName = app.getAppVersionName();
		if (TextUtils.isEmpty(appVersionName)
				|| AppOperateUtils.isNativeVersionEligibility(context, packageName, appVersionName)) {
			initApkState = 7;
		} else {
			initApkState = 0;
		}
		DebugLogUtil.d(TAG, "getApkStateWhenAppExists linkState = " + initApkState);
		return initApkState;
	}
	
	/**
	 * Returns true only when at least one activity resolves and startActivity does not throw. A
	 * null intent, no match or any exception gives false.
	 */
	public static boolean startIntentActivity(Context context,Intent intent){
		if(intent==null){
			return false;
		}
		DebugLogUtil.d(TAG, "startIntentActivity intentUri:"+intent.toUri(0));
		PackageManager packageManager = context.getPackageManager();
		try {
			List<ResolveInfo> mApps = packageManager.queryIntentActivities(intent,
					PackageManager.GET_INTENT_FILTERS);
			DebugLogUtil.d(TAG, "startIntentActivity  list:"+mApps.size());
			if (!mApps.isEmpty()) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		}catch (Exception e) {
			DebugLogUtil.d(TAG, "startActivity Exception intentUri:"+intent.toUri(0));
		}
		return false;
	}
	
	
	
	/**
	 * Resolves the intent the same way as startLauncherByActiveBean but starts it at once, without
	 * waiting for the keyguard to close.
	 */
	public static void startAppByActiveBean(Context context, AppActiveBean app) {
		try {
			Intent intent = AppInfoStrAnalyzeUtil.parseAppActiveBeanToIntent(app);
			PackageManager packageManager = context.getPackageManager();
			
			List<ResolveInfo> mApps = null;
			if (intent != null) {
				mApps = packageManager.queryIntentActivities(intent,
						PackageManager.GET_INTENT_FILTERS);
			}
			if (mApps == null || mApps.isEmpty()) {
				intent = packageManager.getLaunchIntentForPackage(app
						.getPackageName());
			}
			DebugLogUtil.d(TAG, "startApp by AppActiveBean: context==" + context.toString());
			DebugLogUtil.d(TAG, "startApp by AppActiveBean: intent==" + intent.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
