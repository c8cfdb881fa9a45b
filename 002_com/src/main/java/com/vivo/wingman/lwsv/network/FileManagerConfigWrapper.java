/*
 * Fetches the file manager's server configuration when it is due, then initialises whichever of
 * the info stream, app stream and web view SDKs the preferences ask for. requestFMConfig returns
 * early after a success in this process, unless forced, or when there is no network. Otherwise
 * initFMConfig starts a new thread on every call. That thread compares the saved request time and
 * version with the current ones and calls InternetManager when a request is due, saving time and
 * version only on success. The SDK checks follow on the same thread.
 */
package com.vivo.wingman.lwsv.network;

import android.util.Log;

import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.smart.system.appstream.SmartAppStream;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.webview.AdWebViewSdk;
import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.network.utils.DeviceUtil;

import java.util.Locale;

public class FileManagerConfigWrapper {
    private static final String TAG = "FileConfigWrapper";
    /**
     * Set to true by the worker thread on success and to false on NetException. Until a success,
     * unforced calls go on to start a thread.
     */
    private boolean mRequestSuccessWhenLaunch;
    private static FileManagerConfigWrapper sInstance;

    private FileManagerConfigWrapper() {
    }

    public static synchronized FileManagerConfigWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new FileManagerConfigWrapper();
        }
        return sInstance;
    }

    public void requestFMConfig(boolean force) {
        Log.d(TAG, String.format("requestFMConfig force:%s, RequestSuccessWhenLaunch:%s", force, mRequestSuccessWhenLaunch));
        // With force false, a success earlier in this process skips the work. With force true the
        // thread runs anyway, though it still fetches only if the interval or version check says
        // so.
        if (!force && mRequestSuccessWhenLaunch) {
            return;
        }
        if (!DeviceUtil.isNetworkConnected(AmigoFileManagerApp.getInstance())) {
            return;
        }
        initFMConfig();
    }

    private void initFMConfig() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                long requestInterval = SharedPreferencesUtil.getFileManagerRequestConfigInterval(AmigoFileManagerApp.getInstance());
                long lastTimeMillis = SharedPreferencesUtil.getFileManagerLastRequestConfigTimeMillis(AmigoFileManagerApp.getInstance());
                // If the saved interval is 3600000 and the last request was 3600001 ms ago,
                // timeout is true; at exactly 3600000 ms it is false.
                boolean timeout = (currentTimeMillis - lastTimeMillis) > requestInterval;
                int lastVersionCode = SharedPreferencesUtil.getFileManagerLastRequestConfigVersionCode(AmigoFileManagerApp.getInstance());
                Log.d(TAG, String.format(Locale.US, "requestFMConfig currentTimeMillis:%d - lastTimeMillis:%d = timeout:%d %s requestInterval:%d"
                        , currentTimeMillis, lastTimeMillis, currentTimeMillis - lastTimeMillis, timeout ? ">" : "<", requestInterval));
                // A saved time later than now, such as after the clock moved back, also triggers a
                // request. So does a saved version code other than 30012003.
                if (timeout || lastTimeMillis > currentTimeMillis || lastVersionCode != 30012003) {
                    try {
                        InternetManager.getInstance(AmigoFileManagerApp.getInstance()).setFileManageroConfig();
                        mRequestSuccessWhenLaunch = true;
                        // Time and version are saved after a success only, so a failed request is
                        // made again at the next call.
                        SharedPreferencesUtil.setFileManagerLastRequestConfigTimeMillis(AmigoFileManagerApp.getInstance(), currentTimeMillis);
                        SharedPreferencesUtil.setFileManagerLastRequestConfigVersionCode(AmigoFileManagerApp.getInstance(), 30012003);
                    } catch (NetException e) {
                        e.printStackTrace();
                        mRequestSuccessWhenLaunch = false;
                    }
                }
                // These SDK checks run on every pass of the thread, whether or not a config
                // request was made or succeeded.
                if (SharedPreferencesUtil.isNeedInitInfoStream(AmigoFileManagerApp.getInstance())) {
                    SmartInfoStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
                    SmartInfoStream.getInstance().setUseDetailPage(true);
                    SmartInfoStream.getInstance().setSupportFullscreen(true);
                }
                if (SharedPreferencesUtil.isNeedInitAppStream(AmigoFileManagerApp.getInstance())) {
                    SmartAppStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
                }
                if (SharedPreferencesUtil.isNeedInitWebView(AmigoFileManagerApp.getInstance())) {
                    AdWebViewSdk.init(AmigoFileManagerApp.getInstance(), "YOUR_APP_ID", false);
                }
            }
        }).start();
    }
}
