/*
 * Base class for handling a click on a wallpaper link on the lock screen, plus shared helpers for
 * opening detail pages, a browser and apps. onClick stops while user storage is locked, then
 * interrupts face recognition. It then walks a chain of up to three dialogs (permission,
 * mobile-data warning, network switch); a shown dialog continues the chain from its positive
 * action. The chain ends in the subclass's handleOnClick, and subclasses also supply
 * onLinkClicked, onAppLaunched and dismissKeyguard. The protected helpers start the detail
 * activity or the pictorial app, launch apps with keyguard dismissal where needed, and report
 * statistics.
 */
package com.pritevik.navi.keyguard.details.assist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.appdownload.assist.AppRecommendHelper;
import com.pritevik.navi.keyguard.appdownload.statistics.StatisticsDispatcher;
import com.pritevik.navi.keyguard.details.BrowserActivity;
import com.pritevik.navi.keyguard.details.DetailActivity;
import com.pritevik.navi.keyguard.dialog.MobileDataDialog;
import com.pritevik.navi.keyguard.dialog.OpenNetWorkSwitchDialog;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.storylocker.analysis.UmParams;
import com.pritevik.storylocker.analysis.UmUtils;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.config.Config;
import com.pritevik.storylocker.data.UserSettingsPreference;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption.LinkState;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.ReflectionUtils;
import com.smart.system.keyguard.R;
import com.umeng.collection.UmengManager;

public abstract class LinkClickHelper<T>
{
	public static final String BROWSER_CLASS_NAME = "com.android.browser.BrowserActivity";
	public static final String BROWSER_PACKAGE_NAME = "com.android.browser";
	private static final String TAG = "BaseLinkClickHelper";
	public static final String EXTRA_CURRENT_WALLPAPER_URL = "currentWallImgUrl";
	public static final String EXTRA_CURRENT_WALLPAPER_TYPE = "currentWallImgType";
	
	protected Context mContext;
	/**
	 * Last URL opened through startWebView, static so all instances share it; it decides whether
	 * the next detail page clears the existing task.
	 */
	private static String sHistoryLinkUrl = "";
	
	protected LinkClickHelper(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Last step of the click chain, reached once every dialog has been passed or skipped and the
	 * network checks allow it.
	 */
	protected abstract void handleOnClick(T item, boolean isAppRecommend);
	
	/**
	 * 点击入口：依次处理权限、移动数据和网络开关弹窗
	 */
	public void onClick(final T item, final LinkState state, final boolean isShowDialog, final boolean isAppRecommend)
	{
		// While storage is locked, the framework's "lockscreen_storage_locked" string is shown and
		// no dialog or click handling follows.
		if (!DeviceUtils.isUserUnlocked(mContext))
		{
			int unlockStringId = ReflectionUtils.FrameworkResCache.getInternalStringId("lockscreen_storage_locked");
            KeyguardToast.show(mContext, unlockStringId);
			return;
		}
		interruptFaceRecog();

		dealWithPermissonDialog(item, state, isShowDialog, isAppRecommend);
	
	}
	
	protected abstract void onLinkClicked(Wallpaper item);
	
	private void dealWithPermissonDialog(final T item, final LinkState state, final boolean isShowDialog, final boolean isAppRecommend)
	{
		// When isPermissionGranted returns false the chain moves straight on; otherwise
		// PermissionDialog is shown and the next step runs from its positive action.
		if (!PermissionDialog.isPermissionGranted(mContext))
		{
			dealWithMobileDataDialog(item, state, isShowDialog, isAppRecommend);
		}
		else
		{
			Runnable positiveAction = new Runnable()
			{
				
				@Override
				public void run()
				{
					dealWithMobileDataDialog(item, state, isShowDialog, isAppRecommend);
				}
			};
			
			PermissionDialog dialog = new PermissionDialog(mContext);
			dialog.setPositiveAction(positiveAction).setOnKeyguard(true).alert(mContext);
		} 
	}
	
	private void dealWithMobileDataDialog(final T item, final LinkState state, final boolean isShowDialog, final boolean isAppRecommend)
	{
		// Network types 2, 3 and 4 count as mobile data here. The warning needs mobile data,
		// MobileDataDialog agreeing it should show, and a link state that needs network; if any
		// one fails, the chain skips to the network-switch step.
		int networkType = NetWorkUtils.getNetworkType(mContext);
		boolean isMobileData = networkType == 2
				|| networkType == 3
				|| networkType == 4;
		if (!isMobileData || !MobileDataDialog.shouldShowMobileDataDialog(mContext) || !isNeedNetWorkDialog(state))
		{
			dealWithOpenNetworkSwitchDialog(item, state, isShowDialog, isAppRecommend);
		}
		else
		{

			Runnable positiveAction = new Runnable()
			{
				
				@Override
				public void run()
				{
					dealWithOpenNetworkSwitchDialog(item, state, isShowDialog, isAppRecommend);
				}
			};
			
			MobileDataDialog dialog = new MobileDataDialog(mContext);
			dialog.setPositiveAction(positiveAction).setScene(1).setOnKeyguard(true).alert(mContext);
		}
	}
	
	
	private void dealWithOpenNetworkSwitchDialog(final T item, final LinkState state, final boolean isShowDialog, final boolean isAppRecommend)
	{
		// This step acts only with no network, a state that needs network and isShowDialog true;
		// otherwise handleOnClick runs directly, even when offline.
		if (!NetWorkUtils.isNetworkAvailable(mContext) && isNeedNetWorkDialog(state) && isShowDialog)
		{
			// For a non-recommendation click with Wi-Fi or mobile data switched off, the dialog
			// offers to turn them on. With both switches on, or for an app recommendation, only
			// the check-network toast is shown and the click stops.
			if (!isAppRecommend && (!NetWorkUtils.getMobileSwitchState(mContext) || !NetWorkUtils.getWifiSwitchState(mContext)))
			{
				Runnable positiveAction = new Runnable()
				{
					
					@Override
					public void run()
					{
						// Only switches that are off get turned on, and handleOnClick is called
						// right after them in the same run.
						if (!NetWorkUtils.getWifiSwitchState(mContext))
						{
							NetWorkUtils.setWifiSwitchState(mContext, true);
						}
						if (!NetWorkUtils.getMobileSwitchState(mContext))
						{
							NetWorkUtils.setMobileSwitchState(mContext, true);
						}
						
						handleOnClick(item, isAppRecommend);
					}
				};
				
				OpenNetWorkSwitchDialog switchDialog = new OpenNetWorkSwitchDialog(mContext);
				switchDialog.setPositiveAction(positiveAction).setOnKeyguard(true).alert(mContext);
			}
			else
			{
				showToast(R.string.haokan_tip_check_net);
			}
		}
		else
		{
			handleOnClick(item, isAppRecommend);
		}
	}
	
	/**
	 * 是否需要提示网络弹窗
	 * @param state
	 * @return
	 */
	private boolean isNeedNetWorkDialog(LinkState state)
	{
		// Null is treated as NONE, which, like any state outside the seven listed cases, gives
		// false.
		boolean isUpgradeApp = false;
		if(state == null) {
			state = LinkState.NONE;
		}
        switch (state) {

        case URL:
        case APP_URL:
        case UPGRADE_URL:
        case DOWNLOAD:
        case LAUNCH:
        case START_INSTANT_APP:
        case START_SHUNWAN:
            isUpgradeApp = true;
            break;
		default: 
		    break;
        }
        
        return isUpgradeApp;
	}
	
	protected void startWebView(Intent intent, boolean isWebTypeV2,final DetailScene from)
	{
		// Opening the same URL twice in a row keeps only NEW_TASK, while a different URL also
		// clears the task: A then A reuses the task, A then B clears it.
		String url = intent.getStringExtra("detail_link");
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
		if (!sHistoryLinkUrl.equals(url))
		{
			flags = flags | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		}
		
		sHistoryLinkUrl = url;
		intent.addFlags(flags);
		startDetailPage(mContext, intent,isWebTypeV2, from);
	}
	
	protected void startDetailPage(Context context, Intent intent, boolean isWebTypeV2, final DetailScene from)
	{
		String url = intent.getStringExtra("detail_link");

		// The pictorial app is tried first with a copy of the intent, its data set to
		// SafeModeManager's detail URI plus tab=1&from=keyguard. Only when startIntentActivity
		// reports failure does control fall through to the in-app activity below.
		if (isWebTypeV2)
		{
			Intent intentV_2_3 = new Intent(intent);
			intentV_2_3.setPackage("com.smart.app.quatalio.pictorial");
			Uri uri = Uri.parse(SafeModeManager.getInstance().getPictorialDetailUri() + "?tab=1&from=keyguard");
			intentV_2_3.setData(uri);
            // A config value of 1 sends true; any other value sends false.
            boolean showSplashAd = (Config.getDetailOpenPictorialSplashAd(context) == 1);
            intentV_2_3.putExtra("showSplashAd", showSplashAd);
			
			// For V23 the copy's flags are replaced by NEW_TASK alone, dropping the CLEAR_TASK
			// that startWebView may have added; otherwise the copied flags stay.
			boolean isPictorialV_2_3 = SafeModeManager.getInstance().isPictorialV23() ? true : false;
			if (isPictorialV_2_3)
			{
				intentV_2_3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			boolean isSuccessStart = AppRecommendHelper.startIntentActivity(context, intentV_2_3);
			
			DebugLogUtil.d(TAG, "startDetailPage withSafeMode ret" +isSuccessStart+", isPictorialV_2_3:"+ isPictorialV_2_3);
			
			if (isSuccessStart)
			{
				UmengManager.onEvent(mContext, "keyguard_start_detail", new UmParams().append("targetApp", "2")
						.append("from", toDetailSceneString(from)).append("url", UmUtils.subUrl(url)).build());
				return;
				
			}
		}
		ComponentName componentName = null;
		
		// Version 1 picks BrowserActivity and any other value picks DetailActivity; the original
		// intent keeps the flags added by startWebView.
		int detailActivityVersion = Config.getDetailActivityVersion(context);
		if (detailActivityVersion == 1)
		{
			componentName = new ComponentName(context, BrowserActivity.class);
		}
		else
		{
			componentName = new ComponentName(context, DetailActivity.class);
		}
		intent.setComponent(componentName);
		
		// Started as the current user. Statistics report targetApp "1" for this path and "2" for
		// the pictorial path.
		context.startActivityAsUser(intent, UserHandle.CURRENT);
		UmengManager.onEvent(mContext, "keyguard_start_detail", new UmParams().append("targetApp", "1")
				.append("from", toDetailSceneString(from)).append("url", UmUtils.subUrl(url)).build());
	}

	/**
	 * Where a detail page was opened from, for its statistics.
	 */
	public enum DetailScene {
		ImgDetail, CrystalBall
	}

	/**
	 * Returns the statistics name of the scene; "UnKnown" is reached only by a constant that has
	 * no case.
	 */
	private static String toDetailSceneString(final DetailScene scene) {
		switch (scene) {
		case ImgDetail:
			return "ImgDetail";
		case CrystalBall:
			return "CrystalBall";
		}
		return "UnKnown";
	}
	
	/**
	 * Each statistics helper builds a new StatisticsDispatcher, selects the strategy for version
	 * and fires one phase: onResume for opening, onPrepare for starting a download, onStart for
	 * installing.
	 */
	protected void statisticOpenAppEvent(final int version, DownloadInfoObject infoObject)
	{
		StatisticsDispatcher dispatcher = new StatisticsDispatcher();
		dispatcher.selectStrategy(version);
		dispatcher.onResume(mContext, infoObject);
	}
	
	protected void statisticStartDownloadAppEvent(final int version, DownloadInfoObject infoObject)
	{
		StatisticsDispatcher dispatcher = new StatisticsDispatcher();
		dispatcher.selectStrategy(version);
		dispatcher.onPrepare(mContext, infoObject);
	}
	
	protected void statisticInstallAppEvent(final int version, DownloadInfoObject infoObject)
	{
		StatisticsDispatcher dispatcher = new StatisticsDispatcher();
		dispatcher.selectStrategy(version);
		dispatcher.onStart(mContext, infoObject);
	}
	
	protected boolean isOwnApk(final Context context, DetailOpenApp openApp)
	{
		String packageName = context.getPackageName();
		String launchedApp = openApp.getPackageName();
		// True only when the target package equals this app's own package name; an empty own name
		// gives false.
		return (!TextUtils.isEmpty(packageName) && packageName.equals(launchedApp));
	}
	
	protected void startBrowser(String url)
	{
		// 打开默认浏览器
		Intent intent = new Intent();
		intent.setAction("");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		// NEW_TASK lets a non-activity context start the fixed browser activity named by the
		// constants above.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(BROWSER_PACKAGE_NAME, BROWSER_CLASS_NAME);
		mContext.startActivity(intent);
	}
	
	protected void showToast(int id)
	{
		KeyguardToast.show(mContext, id);
	}
	
	/**
	 * A null openApp is logged and ignored. After every start this method makes, onAppLaunched is
	 * called.
	 */
	protected void dealwithLaunchApp(Context context, Wallpaper item, final DetailOpenApp openApp, boolean useSafeMode)
	{
		if(openApp == null) {
			Log.e(TAG, "dealwithLaunchApp detailOpenApp == null return");
			return;
		}
		String launchMode = openApp.getLaunchMode();
		String pictorialIntent = openApp.getIntentForSafeMode();
		
		DebugLogUtil.d(TAG, "dealwithLaunchApp launchMode:" +launchMode +", withSafeMode:" +useSafeMode +", intentForSafeMode:" +pictorialIntent);
		
		// Needs safe mode, the pictorial launch mode and a non-empty intent string. If the intent
		// fails to parse or to start, control falls through to the normal launch paths.
		if (useSafeMode && DetailOpenApp.LAUNCH_MODE_PICTORIAL.equals(openApp.getLaunchMode()) && !TextUtils.isEmpty(pictorialIntent))
		{
			Intent intent = AmigoKeyguardUtils.parseIntentUri(pictorialIntent);
			if(intent != null) {
				intent.putExtra("wallpaperId", item.getWallpaperId());
				boolean result = AppRecommendHelper.startIntentActivity(context, intent);
				if (result)
				{			
					onAppLaunched(context, item, openApp);
					return;
				}
			}
			
		}
		
		if (isOwnApk(context, openApp))
		{
			Intent intent = openApp.getIntent();
			// The thumbnail URL is the image URL plus "_thumbnail", e.g. a.jpg becomes
			// a.jpg_thumbnail.
			intent.putExtra(EXTRA_CURRENT_WALLPAPER_URL, item.getImgUrl() + "_thumbnail");
			intent.putExtra(EXTRA_CURRENT_WALLPAPER_TYPE, item.getType());
			AppRecommendHelper.startAppByDetail(context, openApp);
			onAppLaunched(context, item, openApp);
			DebugLogUtil.d(TAG, "launchApp is storyLocker");
		}
		else if (!openApp.isAppShowWhenLock())
		{
			KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
			if (manager != null)
			{
				if (manager.isShowing())
				{
					// With the keyguard showing, the start and onAppLaunched run in the dismiss
					// callback, which returns false.
					manager.dismissWithDismissAction(new KeyguardViewHostManager.DismissAction()
					{
						
						@Override
						public boolean onDismiss()
						{
							AppRecommendHelper.startAppByDetail(context, openApp);
							onAppLaunched(context, item, openApp);
							return false;
						}
					});
					
				}
				else
				{
					AppRecommendHelper.startAppByDetail(context, openApp);
					onAppLaunched(context, item, openApp);
				}
			}
			else
			{
				// Without a host manager the subclass dismisses the keyguard and the app starts at
				// once.
				dismissKeyguard(mContext);
				AppRecommendHelper.startAppByDetail(context, openApp);
				onAppLaunched(context, item, openApp);
			}
		}
		else
		{
			AppRecommendHelper.startAppByDetail(context, openApp);
			onAppLaunched(context, item, openApp);
		}
	}
	
	private void interruptFaceRecog()
	{
		KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
		if (manager != null)
		{
			manager.interruptFaceRecog();
		}
	}
	
	private void openWallpaperUpadteState()
	{
		// Both preference writes run on ImmediateAndQuickWorkerPool rather than on the caller's
		// thread.
		ImmediateAndQuickWorkerPool.getInstance().execute(new Worker()
		{
			
			@Override
			public void runTask()
			{
				UserSettingsPreference.setWallpaperUpdateState(mContext, true);
				MultiProcessPrefs.setWallpaperUpdateOpenedOnce(mContext, true);
			}
		});
	}
	
	protected void openWallpaperSwitch()
	{
		boolean autoUpdate = UserSettingsPreference.getWallpaperUpdateState(mContext);
		// Only when auto update is off does it switch it on and show the toast; if it is already
		// on, nothing happens.
		if (!autoUpdate)
		{
			openWallpaperUpadteState();
			KeyguardToast.show(mContext, R.string.update_switch_opened);
		}
	}
	
	protected abstract void onAppLaunched(Context context, Wallpaper item, final DetailOpenApp openApp);
	
	protected abstract void dismissKeyguard(Context context);
}
