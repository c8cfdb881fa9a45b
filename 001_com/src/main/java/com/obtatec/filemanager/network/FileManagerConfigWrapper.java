/*
 * Decides, on a worker thread, whether the file manager's server configuration must be fetched
 * again, fetches it through InternetManager, and then starts the info-stream and web-view SDKs
 * when stored preferences ask for them. requestFMConfig is the entry point: it starts the thread
 * only when forced or when no fetch has succeeded in this process, and only while a network is
 * connected. The singleton holds one flag, mRequestSuccessWhenLaunch, which the worker thread
 * writes and requestFMConfig reads, so unforced calls keep starting the thread until one fetch
 * succeeds. The last fetch time and version code are kept in SharedPreferences and decide across
 * launches whether a fetch is due.
 */
package com.obtatec.filemanager.network;

import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.config.SharedPreferencesUtil;
import com.obtatec.filemanager.network.utils.DeviceUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.smart.system.webview.AdWebViewSdk;

import java.util.Locale;

public class FileManagerConfigWrapper {
    private static final String TAG = "FileConfigWrapper";
    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static FileManagerConfigWrapper sInstance;

    /**
     * Becomes true only after setFileManageroConfig returns without an exception and false after a
     * NetException; when no fetch was due it keeps its earlier value.
     */
    private boolean mRequestSuccessWhenLaunch;

    private FileManagerConfigWrapper() {
    }

    public static synchronized FileManagerConfigWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new FileManagerConfigWrapper();
        }
        return sInstance;
    }

    private void initFMConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long currentTimeMillis = System.currentTimeMillis();
                final long requestConfigInterval = SharedPreferencesUtil.getFileManagerRequestConfigInterval(AmigoFileManagerApp.getInstance());
                final long lastTimeMillis = SharedPreferencesUtil.getFileManagerLastRequestConfigTimeMillis(AmigoFileManagerApp.getInstance());
                // Example: an interval of 3600000 ms, a last fetch at 1000000 and now 5000000 give
                // a timeout of 4000000, which is greater than the interval, so a fetch is made.
                final long timeout = currentTimeMillis - lastTimeMillis;
                boolean timeoutFlag = timeout > requestConfigInterval;
                final int lastVersionCode = SharedPreferencesUtil.getFileManagerLastRequestConfigVersionCode(AmigoFileManagerApp.getInstance());
                Log.d(TAG, String.format(Locale.US, "requestFMConfig currentTimeMillis:%d - lastTimeMillis:%d = timeout:%d %s requestInterval:%d", currentTimeMillis, lastTimeMillis, timeout, timeoutFlag ? ">" : "<", requestConfigInterval));
                // A stored time later than now, for example after the clock was set back, also
                // forces a fetch, as does a stored version code other than the one written below,
                // so the interval alone cannot hold back a fetch in those cases.
                if (timeoutFlag || lastTimeMillis > currentTimeMillis || lastVersionCode != 30012003) {
                    try {
                        // Throws NetException when the request fails, and then the two preference
                        // writes below are skipped.
                        InternetManager.getInstance(AmigoFileManagerApp.getInstance()).setFileManageroConfig();
                        //请求配置成功，不进行重试
                        mRequestSuccessWhenLaunch = true;
                        // Time and version code are stored only after a success, so a failed
                        // request is made again at the next call. The interval check above then
                        // counts from this time.
                        SharedPreferencesUtil.setFileManagerLastRequestConfigTimeMillis(AmigoFileManagerApp.getInstance(), currentTimeMillis);
                        SharedPreferencesUtil.setFileManagerLastRequestConfigVersionCode(AmigoFileManagerApp.getInstance(), 30012003);
                    } catch (NetException e) {
                        e.printStackTrace();
                        //请求配置失败，下次非强制请求时需要再次进行请求
                        mRequestSuccessWhenLaunch = false;
                    }
                }
                // The SDK steps run on this same thread after the fetch attempt, whether the fetch
                // succeeded, failed or was not due.
                if (SharedPreferencesUtil.isNeedInitInfoStream(AmigoFileManagerApp.getInstance())) {
                    SmartInfoStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
                    SmartInfoStream.getInstance().setUseDetailPage(true);
                    SmartInfoStream.getInstance().setSupportFullscreen(true);
                }

                // This and the block above both call SmartInfoStream init, so when both
                // preferences are set init runs twice.
                if (SharedPreferencesUtil.isNeedInitAppStream(AmigoFileManagerApp.getInstance())) {
                    SmartInfoStream.getInstance().init(AmigoFileManagerApp.getInstance(), false);
                }

                if (SharedPreferencesUtil.isNeedInitWebView(AmigoFileManagerApp.getInstance())) {
                    AdWebViewSdk.init(AmigoFileManagerApp.getInstance(), "YOUR_WEBVIEW_APP_ID", false);
                }
            }
        }).start();
    }

    public void requestFMConfig(boolean force) {
        Log.d(TAG, String.format("requestFMConfig force:%s, RequestSuccessWhenLaunch:%s", force, mRequestSuccessWhenLaunch));
        // Example: an unforced call after a successful fetch returns at once, while a forced call
        // always passes this check and then still needs a connected network.
        if (force || (!mRequestSuccessWhenLaunch)) {
            // 检查网络是否有链接
            if (!DeviceUtil.isNetworkConnected(AmigoFileManagerApp.getInstance())) {
                return;
            }
            initFMConfig();
        }
    }
}
