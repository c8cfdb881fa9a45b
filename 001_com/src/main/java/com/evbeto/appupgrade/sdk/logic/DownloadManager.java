package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evbeto.appupgrade.sdk.IDownloadManager;
import com.evbeto.appupgrade.sdk.IVersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads the APK of a found version into the request's directory, going on from the bytes
 * already there after a pause. Events and errors come on the main thread.
 */
public class DownloadManager implements IDownloadManager {
    public static final int ERROR_NETWORK = 1001;
    public static final int ERROR_NOT_WLAN = 1002;
    public static final int ERROR_STORAGE = 1003;
    public static final int ERROR_NO_VERSION = 3001;
    public static final int ERROR_RUNNING = 3002;
    public static final int ERROR_VERIFY = 3006;
    /** Net type of a request that may only download over WLAN. */
    public static final int NET_TYPE_WLAN = 1;
    private static final int TIMEOUT_MILLIS = 15000;

    public enum EventType {
        DOWNLOADING, DOWNLOAD_PAUSED, DOWNLOAD_COMPLETE, DOWNLOAD_CANCEL, DOWNLOAD_INTERRUPT
    }

    public interface DownloadCallBack {
        void onDownloading(int current, int total);

        void onEvent(EventType eventType);

        void onError(int errCode);
    }

    public static class Request {
        private String localDirectory;
        private DownloadCallBack callBack;
        private boolean deleFileOnVerifyError;
        private int netType;

        public void setLocalDirectory(String localDirectory) {
            this.localDirectory = localDirectory;
        }

        public void setCallBack(DownloadCallBack callBack) {
            this.callBack = callBack;
        }

        public void setDeleFileOnVerifyError(boolean deleFileOnVerifyError) {
            this.deleFileOnVerifyError = deleFileOnVerifyError;
        }

        public void setNetType(int netType) {
            this.netType = netType;
        }

        /** Reports an error of a request that could not start. */
        public void fail(final int errCode) {
            if (callBack != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(errCode);
                    }
                });
            }
        }
    }

    private final Context context;
    private final CheckManager.VersionInfo version;
    private final Request request;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private volatile boolean complete;
    private volatile boolean paused;
    private volatile boolean cancelled;

    public DownloadManager(Context context, String packageName, IVersionInfo version, Request request) {
        this.context = context;
        this.version = (CheckManager.VersionInfo) version;
        this.request = request;
        String name = packageName + "-" + (version == null ? "" : this.version.versionName) + ".apk";
        this.file = new File(request.localDirectory == null ? context.getCacheDir().getPath() : request.localDirectory, name);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isComplete() {
        return complete;
    }

    public synchronized void start() {
        if (running || complete) {
            return;
        }
        if (version == null) {
            request.fail(ERROR_NO_VERSION);
            return;
        }
        if (request.netType == NET_TYPE_WLAN && !onWlan()) {
            request.fail(ERROR_NOT_WLAN);
            return;
        }
        running = true;
        paused = false;
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "AppUpgradeDownload").start();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void restart() {
        start();
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (!running) {
            file.delete();
            event(EventType.DOWNLOAD_CANCEL);
        }
    }

    @Override
    public String getDownloadPath() {
        return file.getPath();
    }

    private void download() {
        boolean received = false;
        event(EventType.DOWNLOADING);
        try {
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new StorageException();
            }
            long done = file.length();
            if (version.size > 0 && dir.getUsableSpace() < version.size - done) {
                throw new StorageException();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(version.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    // 416: the kept bytes reach past the end, so the next start begins from zero.
                    if (code == 416) {
                        file.delete();
                    }
                    throw new IOException("download answered " + code);
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long total = (append ? done : 0) + connection.getContentLength();
                done = append ? done : 0;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; !paused && !cancelled && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        received = true;
                        done += n;
                        progress((int) done, (int) total);
                    }
                } finally {
                    out.close();
                }
            } finally {
                connection.disconnect();
            }
            running = false;
            if (cancelled) {
                file.delete();
                event(EventType.DOWNLOAD_CANCEL);
            } else if (paused) {
                event(EventType.DOWNLOAD_PAUSED);
            } else if (version.md5.length() > 0 && !version.md5.equalsIgnoreCase(md5(file))) {
                if (request.deleFileOnVerifyError) {
                    file.delete();
                }
                error(ERROR_VERIFY);
            } else {
                complete = true;
                event(EventType.DOWNLOAD_COMPLETE);
            }
        } catch (StorageException e) {
            running = false;
            error(ERROR_STORAGE);
        } catch (IOException e) {
            running = false;
            // Lost after some bytes came: the file stays for a restart. Else no connection at all.
            if (received) {
                event(EventType.DOWNLOAD_INTERRUPT);
            } else {
                error(ERROR_NETWORK);
            }
        }
    }

    private boolean onWlan() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private void progress(final int current, final int total) {
        if (request.callBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.callBack.onDownloading(current, total);
                }
            });
        }
    }

    private void event(final EventType type) {
        if (request.callBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.callBack.onEvent(type);
                }
            });
        }
    }

    private void error(int errCode) {
        request.fail(errCode);
    }

    private static class StorageException extends IOException {
    }
}
