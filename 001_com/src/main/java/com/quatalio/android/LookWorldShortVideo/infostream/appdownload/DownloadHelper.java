package com.quatalio.android.LookWorldShortVideo.infostream.appdownload;

import android.content.Context;

import com.quatalio.android.LookWorldShortVideo.infostream.StoreManager;
import com.quatalio.android.LookWorldShortVideo.infostream.appdownload.callback.DownLoadCallback;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad's app to the download folder, under the name of its original link, so that a
 * finished file is found again (AppDownloadController.tryToInstallApp).
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    private final WorkerPool mWorkerPool = new WorkerPool(1);
    private DownLoadCallback mCallback;

    public DownloadHelper(Context context) {
    }

    public void setDownLoadCallback(DownLoadCallback callback) {
        mCallback = callback;
    }

    /**
     * Fetches url into a ".tmp" file and renames it when complete; the file is named after
     * originUrl.
     */
    public void download(final String url, final String originUrl, final String mimeType) {
        mWorkerPool.execute(new Worker("app_download") {
            @Override
            protected void runTask() {
                File target = new File(AppDownloadConstant.getDownloadAppCache(),
                        StoreManager.constructValidFileNameByUrl(originUrl));
                File tmp = new File(target.getPath() + ".tmp");
                HttpURLConnection connection = null;
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("status " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            if (mCallback != null) {
                                mCallback.downloadProgressChanged();
                            }
                        }
                    }
                    if (!tmp.renameTo(target)) {
                        throw new IOException("rename failed");
                    }
                    if (mCallback != null) {
                        mCallback.downloadSuccess(target.getPath(), true);
                    }
                } catch (IOException | RuntimeException e) {
                    DebugLogUtil.d(TAG, "download failed " + url + ": " + e);
                    tmp.delete();
                    if (mCallback != null) {
                        mCallback.downloadFail();
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
