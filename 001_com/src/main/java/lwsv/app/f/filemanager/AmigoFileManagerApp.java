/*
 * Application entry point that publishes itself as a static singleton, registers the color
 * manager, sets the VM policy and starts the ad SDK wrapper on the main thread. Slower setup runs
 * on a background thread. That thread starts the info-stream, app-stream and web-view SDKs only
 * when stored preferences ask for them, then initialises statistics, screen size, file encryption,
 * file icons, the mount-point list and the security-password flag. Because this runs concurrently,
 * the screen-size getters return 0 until getPixels has run, and the other helpers may not be ready
 * yet.
 */
package lwsv.app.f.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import com.smart.system.appstream.SmartAppStream;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.webview.AdWebViewSdk;
import com.umeng.commonsdk.UMConfigure;

import lwsv.app.f.config.SharedPreferencesUtil;
import lwsv.app.f.privatespace.crypt.FileCryptManager;
import lwsv.app.f.splash.AdSdKWrapper;
import lwsv.app.f.storage.DefaultStorageManager;
import lwsv.app.f.utils.Statistics;

public class AmigoFileManagerApp extends Application {
	private static AmigoFileManagerApp instance;
	private static final String TAG = "AmigoFileManagerApp";

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Static and loaded once, so later getPixels calls reuse the first metrics object.
	 */
	private static DisplayMetrics mDisplayMetrics;

	public static AmigoFileManagerApp getInstance() {
		return instance;
	}

	private void getPixels() {
		if (mDisplayMetrics == null)
			mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();

		mScreenWidth = mDisplayMetrics.widthPixels;
		mScreenHeight = mDisplayMetrics.heightPixels;
	}

	/**
	 * Queries SecretManager and stores the answer back on it, so later callers read the cached
	 * flag.
	 */
	private void isSupportSecurity() {
		boolean isSupport = SecretManager.getInstance().isSupportSecurityPassword();
		Log.d(TAG, "isSupportSecurity: " + isSupport);
		SecretManager.getInstance().setSupportSecurity(isSupport);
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
		// Set before anything else, so code reached from the rest of onCreate and from the worker
		// thread can use getInstance.
		setInstance(this);
		ChameleonColorManager.getInstance().register(this);
		// On API 24 and above this installs a VM policy built with no detections or penalties,
		// replacing the one in force.
		if (Build.VERSION.SDK_INT >= 24) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
		}
		AdSdKWrapper.getInstance().init(getApplicationContext(), "YOUR_AD_APP_ID", false);

		// onCreate does not wait for this work. It returns while the thread runs, and
		// UMConfigure.init below may execute before or after the thread's steps.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each SDK is started only when its stored preference flag asks for it.
				if (SharedPreferencesUtil.isNeedInitInfoStream(AmigoFileManagerApp.getInstance())) {
					SmartInfoStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
					SmartInfoStream.getInstance().setUseDetailPage(true);
					SmartInfoStream.getInstance().setSupportFullscreen(true);
				}
				if (SharedPreferencesUtil.isNeedInitAppStream(AmigoFileManagerApp.getInstance())) {
					SmartAppStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
				}
				if (SharedPreferencesUtil.isNeedInitWebView(AmigoFileManagerApp.getInstance())) {
					AdWebViewSdk.init(AmigoFileManagerApp.getInstance(), "YOUR_AD_APP_ID", false);
				}
				Statistics.init(AmigoFileManagerApp.this);
				getPixels();
				FileCryptManager.init(getApplicationContext());
				FileIconHelper.updateFileIcon();

				DefaultStorageManager.getInstance().updateMountPointList(AmigoFileManagerApp.this);

				isSupportSecurity();

				Log.d(TAG, "AmigoFileManagerApp is created end!");
			}
		}).start();
		UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "fileManager3.0",
				UMConfigure.DEVICE_TYPE_PHONE, null);
	}
}
