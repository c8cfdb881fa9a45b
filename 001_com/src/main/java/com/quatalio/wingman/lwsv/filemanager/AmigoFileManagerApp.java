/*
 * Application subclass that publishes itself as a static singleton and starts the app's services.
 * On the main thread, onCreate registers the color manager, installs an empty StrictMode VM policy
 * on API 24 and up, and initializes the ad SDK and UMConfigure. A background thread does the rest:
 * the info-stream, app-stream and web-view SDKs as SharedPreferencesUtil allows, then statistics,
 * screen size, the encryption policy, file icons, mount points and the security-password check.
 * Values that thread fills, such as the screen size, read as zero until it finishes.
 */
package com.quatalio.wingman.lwsv.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quatalio.wingman.lwsv.config.SharedPreferencesUtil;
import com.quatalio.wingman.lwsv.privatespace.crypt.FileCryptManager;
import com.quatalio.wingman.lwsv.splash.AdSdKWrapper;
import com.quatalio.wingman.lwsv.storage.DefaultStorageManager;
import com.quatalio.wingman.lwsv.utils.Statistics;
import com.smart.system.appstream.SmartAppStream;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.webview.AdWebViewSdk;
import com.umeng.commonsdk.UMConfigure;

public class AmigoFileManagerApp extends Application {
	private static final String TAG = "AmigoFileManagerApp";

    private static AmigoFileManagerApp instance;
	private int mScreenWidth;
    /**
     * Static and filled once, so later calls to getPixels reuse the first metrics read.
     */
    private static DisplayMetrics mDisplayMetrics;
	private int mScreenHeight;

	public static AmigoFileManagerApp getInstance() {
		return instance;
	}
	
	 /**
	  * Caches the display metrics on the first call, then copies their width and height in pixels
	  * into the instance fields returned by the getters.
	  */
	 private void getPixels() {
		  if (null == mDisplayMetrics) {
	            mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
	        }
			mScreenWidth = mDisplayMetrics.widthPixels;
			mScreenHeight = mDisplayMetrics.heightPixels;
	 }
	
	/**
	 * Asks SecretManager whether a security password is supported and stores the answer back in
	 * the same singleton.
	 */
	private void isSupportSecurity(){
		boolean support = SecretManager.getInstance().isSupportSecurityPassword();
		Log.d(TAG, "isSupportSecurity: " + support);
		SecretManager.getInstance().setSupportSecurity(support);
	}

	private static void setInstance(AmigoFileManagerApp amigoFileManagerApp) {
		instance = amigoFileManagerApp;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        Log.d(TAG, "AmigoFileManagerApp is created!");
		// Set first, so the background thread below can reach the app through getInstance.
		setInstance(this);
		
		ChameleonColorManager.getInstance().register(this);

        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        AdSdKWrapper.getInstance().init(getApplicationContext(), "YOUR_AD_SDK_APP_ID", false);

		// Nothing waits for this thread, so code that needs the screen size, mount points or
		// security flag may run before it is done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (SharedPreferencesUtil.isNeedInitInfoStream(AmigoFileManagerApp.getInstance())) {
					SmartInfoStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
					SmartInfoStream.getInstance().setUseDetailPage(true);
					SmartInfoStream.getInstance().setSupportFullscreen(true);
				}

                if (SharedPreferencesUtil.isNeedInitAppStream(AmigoFileManagerApp.getInstance())) {
                    SmartAppStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
                }
                if (SharedPreferencesUtil.isNeedInitWebView(AmigoFileManagerApp.getInstance())) {
                    AdWebViewSdk.init(AmigoFileManagerApp.getInstance(), "YOUR_AD_SDK_APP_ID", false);
                }

                Statistics.init(AmigoFileManagerApp.this);
				getPixels();
				FileCryptManager.init(getApplicationContext()); // 加密策略文件初始化
				FileIconHelper.updateFileIcon();
				DefaultStorageManager.getInstance().updateMountPointList(AmigoFileManagerApp.this); // 更新挂载点列表
				isSupportSecurity(); // 是否支持私密密码

                Log.d(TAG, "AmigoFileManagerApp is created end!");
			}
		}).start();

		UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "fileManager3.0", UMConfigure.DEVICE_TYPE_PHONE, null);
	}
}
