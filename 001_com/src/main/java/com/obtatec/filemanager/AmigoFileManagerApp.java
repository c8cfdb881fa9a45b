/*
 * Application subclass that publishes itself as a static singleton and runs process-wide setup at
 * start. On the main thread onCreate registers the color manager, replaces the StrictMode VM
 * policy on API 24 and above, and starts the ad SDK and UMConfigure. The rest of the setup runs on
 * a new background thread: info-stream and web-view SDKs gated by SharedPreferencesUtil flags,
 * statistics, screen size, file crypto, icons, mount points and the security flag. Nothing waits
 * for that thread, so getmScreenWidth and getmScreenHeight return 0 until getPixels has run on it.
 */
package com.obtatec.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.privatespace.crypt.FileCryptManager;
import com.obtatec.filemanager.splash.AdSdKWrapper;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.Statistics;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.smart.system.webview.AdWebViewSdk;
import com.umeng.commonsdk.UMConfigure;

public class AmigoFileManagerApp extends Application {
    private static final String TAG = "AmigoFileManagerApp";
    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static AmigoFileManagerApp instance;
    /**
     * Static and filled only once, so later getPixels calls reuse the first DisplayMetrics object.
     */
    private static DisplayMetrics mDisplayMetrics;
    private int mScreenWidth;
    private int mScreenHeight;

    public static AmigoFileManagerApp getInstance() {
        return instance;
    }
    
    /**
     * Copies the width and height in pixels from the cached metrics into the fields the two
     * getters return.
     */
    private void getPixels() {          
        if (null == mDisplayMetrics) {
            mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        }        
        mScreenWidth= mDisplayMetrics.widthPixels;
        mScreenHeight= mDisplayMetrics.heightPixels;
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
        setInstance(this);
        ChameleonColorManager.getInstance().register(this);
        // On API 24 and above this installs a VmPolicy built with no detections or penalties,
        // replacing any VM policy set before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        
        AdSdKWrapper.getInstance().init(getApplicationContext(), "YOUR_AD_APP_ID", false);
        // Nothing joins this thread, so its work may still be running after onCreate returns.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (SharedPreferencesUtil.isNeedInitInfoStream(instance)) {
					SmartInfoStream.getInstance().init(instance, false);
					SmartInfoStream.getInstance().setUseDetailPage(true);
					SmartInfoStream.getInstance().setSupportFullscreen(true);
	            }
				// When both the info-stream and app-stream flags are set, SmartInfoStream.init is
				// called twice in one run.
				if (SharedPreferencesUtil.isNeedInitAppStream(instance)) {
					SmartInfoStream.getInstance().init(instance, false);
	            }
				if (SharedPreferencesUtil.isNeedInitWebView(instance)) {
					AdWebViewSdk.init(instance, "YOUR_AD_APP_ID", false);
	            }
				Statistics.init(AmigoFileManagerApp.this);
				getPixels();
				FileCryptManager.init(AmigoFileManagerApp.this.getApplicationContext());
				FileIconHelper.updateFileIcon();
				DefaultStorageManager.getInstance().updateMountPointList(AmigoFileManagerApp.this);
				// Reads whether SecretManager supports a security password and stores that result
				// back into SecretManager.
				isSupportSecurity();
				Log.d(TAG, "AmigoFileManagerApp is created end!");
			}
		}) .start();
        // Runs on the main thread, after the background thread has been started.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "fileManager3.0", UMConfigure.DEVICE_TYPE_PHONE, null);
        
    }

    private static void setInstance(AmigoFileManagerApp instance) {
        AmigoFileManagerApp.instance = instance;
    }

    private void isSupportSecurity() {
        boolean isSupportSecurity = SecretManager.getInstance().isSupportSecurityPassword();
        Log.d(TAG, "isSupportSecurity: " + isSupportSecurity) ;
        SecretManager.getInstance().setSupportSecurity(isSupportSecurity);
    }
    
}
