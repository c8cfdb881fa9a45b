package com.pritevik.storylocker.appdownload;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads apps, two at a time, each into its save folder under a name made from its URL. A
 * download is written to "path.tmp" and goes on from there after a pause; one that asks for Wi-Fi
 * waits until there is Wi-Fi. Every step is told to the mediator callback by the app's URL.
 */
public class AppDownloadManager {
    private static final String TAG = "AppDownloadManager";
    /** Network a task needs: any, or Wi-Fi only. */
    public static final int NET_ANY = 0;
    public static final int NET_WIFI = 1;
    /** Failure codes: no connection or bad answer, bad checksum, file not writable. */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_MD5 = 2;
    public static final int ERROR_IO = 3;

    private static final int TIMEOUT = 20000;

    private final Context mContext;
    private final WorkerPool mPool = new WorkerPool(2);
    private final Map<String, Task> mTasks = new LinkedHashMap<String, Task>();
    private AppDownloadCallback mCallback;

    private static class Task {
        String url;
        int netRequire;
        String savePath;
        boolean checkMd5;
        String md5;
        boolean paused;
        boolean waitingWifi;
    }

    public AppDownloadManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setDownloadMediatorCallback(AppDownloadCallback callback) {
        mCallback = callback;
    }

    public void addDownloadTask(String url, int netRequire, String savePath, boolean checkMd5, String md5) {
        Task task = new Task();
        task.url = url;
        task.netRequire = netRequire;
        task.savePath = savePath + File.separator + StoreManager.constructValidFileNameByUrl(url);
        task.checkMd5 = checkMd5;
        task.md5 = md5;
        synchronized (mTasks) {
            mTasks.put(url, task);
        }
        if (mCallback != null) {
            mCallback.downloadWaiting(url);
        }
        schedule(task);
    }

    /** A download the user did not start: the same, but only on Wi-Fi. */
    public void addSilentDownloadTask(String url, int netRequire, String savePath, boolean checkMd5, String md5) {
        addDownloadTask(url, NET_WIFI, savePath, checkMd5, md5);
    }

    private void schedule(final Task task) {
        if (task.netRequire == NET_WIFI && !NetWorkUtils.isWifi(mContext)) {
            task.waitingWifi = true;
            if (mCallback != null) {
                mCallback.waitingWifi(task.url);
            }
            return;
        }
        task.waitingWifi = false;
        task.paused = false;
        mPool.execute(new Worker(task.url) {
            @Override
            protected void runTask() {
                download(task, this);
            }
        });
    }

    private void download(Task task, Worker worker) {
        File tmp = new File(task.savePath + ".tmp");
        long done = tmp.exists() ? tmp.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(task, ERROR_NETWORK);
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long total = done + Math.max(0, connection.getContentLengthLong());
            if (mCallback != null) {
                mCallback.downloadPrepare(task.url, total);
                mCallback.downloadStart(task.url, total);
            }
            File parent = tmp.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp, append)) {
                byte[] buffer = new byte[16384];
                int n;
                int lastProgress = -1;
                while ((n = in.read(buffer)) > 0) {
                    if (worker.isStop()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress && mCallback != null) {
                        lastProgress = progress;
                        mCallback.progressChange(task.url, progress, done);
                    }
                }
            }
            if (task.checkMd5 && task.md5 != null && !task.md5.equalsIgnoreCase(MD5Util.getFileMD5String(tmp))) {
                tmp.delete();
                fail(task, ERROR_MD5);
                return;
            }
            File dst = new File(task.savePath);
            dst.delete();
            if (!tmp.renameTo(dst)) {
                fail(task, ERROR_IO);
                return;
            }
            synchronized (mTasks) {
                mTasks.remove(task.url);
            }
            if (mCallback != null) {
                mCallback.downloadFinish(task.url);
            }
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "download " + task.url, e);
            fail(task, ERROR_NETWORK);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(Task task, int code) {
        synchronized (mTasks) {
            mTasks.remove(task.url);
        }
        if (mCallback != null) {
            mCallback.downloadFailed(task.url, code);
        }
    }

    /**
     * Stops the download, and one waiting for Wi-Fi no longer starts when Wi-Fi comes; its file so
     * far stays for {@link #restartAllTask}.
     */
    public void pauseTask(String url, int reason) {
        Task task;
        synchronized (mTasks) {
            task = mTasks.get(url);
        }
        if (task == null) {
            return;
        }
        task.paused = true;
        task.waitingWifi = false;
        mPool.remove(url);
        if (mCallback != null) {
            mCallback.downloadPause(url);
        }
    }

    public void pauseAllTask(int reason) {
        for (String url : urls()) {
            pauseTask(url, reason);
        }
    }

    /** Goes on with every paused download. */
    public void restartAllTask(int reason) {
        for (String url : urls()) {
            Task task;
            synchronized (mTasks) {
                task = mTasks.get(url);
            }
            if (task != null && task.paused) {
                schedule(task);
            }
        }
    }

    /** Stops the download and deletes what it got. */
    public void cancelTask(String url) {
        Task task;
        synchronized (mTasks) {
            task = mTasks.remove(url);
        }
        mPool.remove(url);
        if (task != null) {
            new File(task.savePath + ".tmp").delete();
        }
        if (mCallback != null) {
            mCallback.downloadCancel(url);
        }
    }

    /** The network changed: downloads waiting for Wi-Fi start when there is Wi-Fi. */
    public void networkChange() {
        for (String url : urls()) {
            Task task;
            synchronized (mTasks) {
                task = mTasks.get(url);
            }
            if (task != null && task.waitingWifi) {
                schedule(task);
            }
        }
    }

    private String[] urls() {
        synchronized (mTasks) {
            return mTasks.keySet().toArray(new String[0]);
        }
    }
}
