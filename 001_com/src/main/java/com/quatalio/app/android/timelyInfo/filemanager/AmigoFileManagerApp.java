/*
 * Application subclass that sets up app-wide services when the process starts and keeps a static
 * reference to itself. onCreate stores that reference first and registers colour management. On
 * Android N and later it also installs an empty VM StrictMode policy. It then initialises the ad
 * SDK and the analytics config on the main thread. The rest of the setup runs on a new background
 * thread: optional stream and webview SDKs, statistics, screen size, file crypto, file icons,
 * mount points and the security support flag. Because of that thread, onCreate returns before this
 * work is done, and the screen size getters return 0 until getPixels has run.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.FileCryptManager;
import com.quatalio.app.android.timelyInfo.splash.AdSdKWrapper;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.Statistics;
import com.smart.system.appstream.SmartAppStream;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.webview.AdWebViewSdk;
import com.umeng.commonsdk.UMConfigure;

public class AmigoFileManagerApp extends Application {
    private static final String TAG = "AmigoFileManagerApp";
    /**
     * Static cache of display metrics, fetched only while it is null and reused after that.
     */
    private static DisplayMetrics mDisplayMetrics;
    /**
     * Null until onCreate calls setInstance, so getInstance returns null before then.
     */
    private static AmigoFileManagerApp instance = null;
    /**
     * Both sizes stay 0 until the startup thread calls getPixels.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    public static  AmigoFileManagerApp getInstance(){
        return  instance;
    }

    private void getPixels() {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        }

        mScreenWidth = mDisplayMetrics.widthPixels;
        mScreenHeight = mDisplayMetrics.heightPixels;
    }

    /**
     * Asks SecretManager once at startup whether a security password is supported, then stores the
     * answer on the same singleton through setSupportSecurity.
     */
    private void isSupportSecurity() {
        boolean isSupport = SecretManager.getInstance().isSupportSecurityPassword();
        Log.d(TAG, "isSupportSecurity: " + isSupport);
        SecretManager.getInstance().setSupportSecurity(isSupport);
    }

    private static void setInstance(AmigoFileManagerApp instance) {
        AmigoFileManagerApp.instance = instance;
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
        // Set before the background thread starts, because that thread reaches the app through
        // getInstance.
        AmigoFileManagerApp.setInstance(this);
        ChameleonColorManager.getInstance().register(this);
        // The builder is left without any detections set, so the VM policy it produces is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        AdSdKWrapper.getInstance().init(getApplicationContext(),"YOUR_AD_APP_ID",false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each optional SDK is initialised only when its SharedPreferencesUtil check
                // passes for this app.
                if(SharedPreferencesUtil.isNeedInitInfoStream(AmigoFileManagerApp.getInstance())){
                    SmartInfoStream.getInstance().init(AmigoFileManagerApp.getInstance(),false);
                    SmartInfoStream.getInstance().setUseDetailPage(true);
                    //设置详情页支持全屏
                    SmartInfoStream.getInstance().setSupportFullscreen(true);
                }

                if(SharedPreferencesUtil.isNeedInitAppStream(AmigoFileManagerApp.getInstance())) {
                    SmartAppStream.getInstance().init(AmigoFileManagerApp.getInstance(),false);
                }

                if(SharedPreferencesUtil.isNeedInitWebView(AmigoFileManagerApp.getInstance())) {
                    AdWebViewSdk.init(AmigoFileManagerApp.getInstance(), "YOUR_AD_APP_ID",false);
                }


                Statistics.init(AmigoFileManagerApp.this);

                // Screen size is filled in here on the background thread, not in onCreate itself.
                AmigoFileManagerApp.this.getPixels();
                FileCryptManager.init(getApplicationContext());

                FileIconHelper.updateFileIcon();
                // The mount point list is refreshed off the main thread, after file icons have
                // been updated.
                DefaultStorageManager.getInstance().updateMountPointList(AmigoFileManagerApp.this);
                isSupportSecurity();
                Log.d(TAG, "AmigoFileManagerApp is created end!");
            }
        }).start();



        //初始化SDK
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "fileManager3.0", UMConfigure.DEVICE_TYPE_PHONE, null);
    }


}
