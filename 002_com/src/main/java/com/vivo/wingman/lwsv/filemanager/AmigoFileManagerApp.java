/*
 * Sets up process-wide state when the application starts. It stores itself as a static instance,
 * registers the theme colour manager, relaxes StrictMode's VM policy on Android N and later, and
 * starts the ad and analytics SDKs. Slower setup runs on a background thread. There, the info
 * stream, app stream and web view SDKs start only when SharedPreferencesUtil flags ask for them.
 * Statistics, screen size, file encryption, icons, the storage mount list and the
 * security-password flag follow.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.wingman.lwsv.ad.splash.AdSdKWrapper;
import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.oppo.wingman.lwsv.ad.utils.Statistics;
import com.smart.system.appstream.SmartAppStream;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.webview.AdWebViewSdk;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.wingman.lwsv.privatespace.crypt.FileCryptManager;

public class AmigoFileManagerApp extends Application {
    private static final String TAG = "AmigoFileManagerApp";

    /**
     * Null until onCreate runs. It is set before the background thread starts because that thread
     * reads it back through getInstance().
     */
    private static AmigoFileManagerApp instance = null;

    public static AmigoFileManagerApp getInstance() {
        return instance;
    }

    private static void setInstance(AmigoFileManagerApp mAmigoFileManagerApp) {
        instance = mAmigoFileManagerApp;
    }

    /**
     * Static cache of the display metrics, filled on the first getPixels call; width and height
     * are copied from it once at startup.
     */
    private static DisplayMetrics mDisplayMetrics = null;
    /** 屏幕宽度像素 */
    private int mScreenWidth;
    /** 屏幕高度像素 */
    private int mScreenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "AmigoFileManagerApp is created!");
        setInstance(this);
        ChameleonColorManager.getInstance().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 设置空的 VmPolicy，取消默认的 VM 检查
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        AdSdKWrapper.getInstance().init(getApplicationContext(), "YOUR_AD_APP_ID", false);

        // Nothing waits for this thread, so the screen-size getters return 0 until getPixels has
        // run here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesUtil.isNeedInitInfoStream(AmigoFileManagerApp.this.getInstance())) {
                    SmartInfoStream.getInstance().init(AmigoFileManagerApp.this.getInstance(),false);
                    SmartInfoStream.getInstance().setUseDetailPage(true);
                    SmartInfoStream.getInstance().setSupportFullscreen(true);
                }
                if (SharedPreferencesUtil.isNeedInitAppStream(AmigoFileManagerApp.this.getInstance())) {
                    SmartAppStream.getInstance().init(AmigoFileManagerApp.this.getInstance(),false);
                }
                if (SharedPreferencesUtil.isNeedInitWebView(AmigoFileManagerApp.this.getInstance())){
                    AdWebViewSdk.init(AmigoFileManagerApp.this.getInstance(), "YOUR_AD_APP_ID",false);
                }
                Statistics.init(AmigoFileManagerApp.this);
                getPixels();
                // 加密管理初始化
                FileCryptManager.init(AmigoFileManagerApp.this.getApplicationContext());
                FileIconHelper.updateFileIcon();
                // 更新存储挂载点列表
                DefaultStorageManager.getInstance().updateMountPointList(AmigoFileManagerApp.this);
                isSupportSecurity();
                Log.d(TAG, "AmigoFileManagerApp is created end!");
            }
        }).start();
        // Runs on the main thread right after the background thread is started, not inside it.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "fileManager3.0", UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    private void isSupportSecurity() {
        // Runs on the background thread; the result is stored back into the same SecretManager
        // singleton.
        boolean isSupport = SecretManager.getInstance().isSupportSecurityPassword();
        Log.d(TAG, "isSupportSecurity: " + isSupport);
        SecretManager.getInstance().setSupportSecurity(isSupport);
    }

    private void getPixels() {
        if(mDisplayMetrics == null) {
            mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        }
        mScreenWidth = mDisplayMetrics.widthPixels;
        mScreenHeight = mDisplayMetrics.heightPixels;
    }

    public int getmScreenWidth() {
        return mScreenWidth;
    }

    public int getmScreenHeight() {
        return mScreenHeight;
    }

}
