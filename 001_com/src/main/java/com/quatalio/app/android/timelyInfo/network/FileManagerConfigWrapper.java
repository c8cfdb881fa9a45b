/*
 * Decides on a background thread whether to fetch the file manager config from the server, then
 * starts each optional SDK whose flag is set in shared preferences. requestFMConfig is the entry
 * point. It returns early when a fetch already succeeded in this process (unless forced) or when
 * there is no network. Otherwise initFMConfig starts a new thread that compares the saved request
 * time and version code with now and the stored interval, and fetches through InternetManager when
 * a fetch is due. Only a successful fetch records the time, version and success flag.
 */
package com.quatalio.app.android.timelyInfo.network;

import android.util.Log;

import com.quatalio.app.android.timelyInfo.config.SharedPreferencesUtil;
import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.network.utils.DeviceUtil;
import com.smart.system.appstream.SmartAppStream;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.webview.AdWebViewSdk;

import java.util.Locale;

public class FileManagerConfigWrapper {

    private static final String TAG = "FileConfigWrapper";
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static FileManagerConfigWrapper sInstance;
    /**
     * Written on the worker thread: true after a fetch succeeds in this process, false after a
     * NetException. requestFMConfig reads it to skip repeat fetches.
     */
    private boolean mRequestSuccessWhenLaunch;

    private FileManagerConfigWrapper() {
    }

    public synchronized static FileManagerConfigWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new FileManagerConfigWrapper();
        }
        return sInstance;
    }

    private void initFMConfig(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startRequestTimeMillis = System.currentTimeMillis();
                long delayRequestTimeMillis = SharedPreferencesUtil.getFileManagerRequestConfigInterval(AmigoFileManagerApp.getInstance());
                long lastRequestTimeMillis = SharedPreferencesUtil.getFileManagerLastRequestConfigTimeMillis(AmigoFileManagerApp.getInstance());
                // Milliseconds since the last successful fetch. For example, a last fetch at 1000
                // and a start at 5000 give 4000; against an interval of 3000 a fetch is due, but
                // against 5000 it is not. A saved time later than now makes this negative, which
                // is why the condition below checks that case separately.
                long timeout = startRequestTimeMillis - lastRequestTimeMillis;
                boolean isTimeout = timeout > delayRequestTimeMillis;
                int savedVersionCode = SharedPreferencesUtil.getFileManagerLastRequestConfigVersionCode(AmigoFileManagerApp.getInstance());
                Log.d(TAG, String.format(Locale.US, "requestFMConfig currentTimeMillis:%d - lastTimeMillis:%d = timeout:%d %s requestInterval:%d", startRequestTimeMillis, lastRequestTimeMillis, timeout, isTimeout ? ">" : "<", delayRequestTimeMillis));
                // 30012003 is the app version code the stored config belongs to
                if (isTimeout || lastRequestTimeMillis > startRequestTimeMillis || savedVersionCode != 30012003) {
                    // Only after a success are the start time and version saved, so a failed
                    // fetch is made again at the next call.
                    try {
                        // Blocks this thread until the server call ends. A NetException skips the
                        // flag and both saves below.
                        InternetManager.getInstance(AmigoFileManagerApp.getInstance()).setFileManageroConfig();//请求会有点阻塞
                        mRequestSuccessWhenLaunch = true;
                        //请求结束存储请求时间和本次请求版本号
                        SharedPreferencesUtil.setFileManagerLastRequestConfigTimeMillis(AmigoFileManagerApp.getInstance(), startRequestTimeMillis);
                        SharedPreferencesUtil.setFileManagerLastRequestConfigVersionCode(AmigoFileManagerApp.getInstance(), 30012003);
                    } catch (NetException e) {
                        e.printStackTrace();
                        mRequestSuccessWhenLaunch = false;
                    }
                }
                // The SDK setup steps run after the fetch step on the same thread, whether or not
                // a fetch was made or succeeded. Each is gated only by its own preference flag.
                if (SharedPreferencesUtil.isNeedInitInfoStream(AmigoFileManagerApp.getInstance())) {
                    SmartInfoStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
                    SmartInfoStream.getInstance().setUseDetailPage(true);
                    SmartInfoStream.getInstance().setSupportFullscreen(true);
                }

                if (SharedPreferencesUtil.isNeedInitAppStream(AmigoFileManagerApp.getInstance())) {
                    SmartAppStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
                }

                if (SharedPreferencesUtil.isNeedInitWebView(AmigoFileManagerApp.getInstance())) {
                    AdWebViewSdk.init(AmigoFileManagerApp.getInstance(), "YOUR_ADWEBVIEW_APP_ID", false);
                }
            }
        }).start();
    }

    /**
     * forceRequest skips the success-flag check but not the network check. Every call that gets
     * past both checks starts its own thread, so repeated calls can fetch at the same time.
     */
    public void requestFMConfig(boolean forceRequest) {
        Log.d(TAG, String.format("requestFMConfig force:%s, RequestSuccessWhenLaunch:%s", forceRequest, mRequestSuccessWhenLaunch));
        if (!forceRequest && mRequestSuccessWhenLaunch)
            return;
        if (!DeviceUtil.isNetworkConnected(AmigoFileManagerApp.getInstance()))
            return;
        initFMConfig();
    }

}
