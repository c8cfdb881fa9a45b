package com.evbeto.appupgrade.sdk.logic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evbeto.appupgrade.sdk.IVersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the upgrade server for the newest version of a package. The server answers a GET of
 * {@code <server>?package=&versionCode=&channel=&incUpgrade=&ignore=&abi=} with a JSON object
 * {@code versionCode, versionName, size, releaseNote, url, md5}; a higher versionCode than the
 * installed one is a new version. Results come on the main thread.
 */
public class CheckManager {
    public static final int ERROR_NETWORK = 1001;
    public static final int ERROR_BAD_ANSWER = 1004;
    public static final int ERROR_RUNNING = 2001;
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final String packageName;
    private final String server;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile VersionInfo versionInfo;
    private boolean running;

    public CheckManager(Context context, String packageName, String server) {
        this.context = context;
        this.packageName = packageName;
        this.server = server;
    }

    public interface CheckCallBack {
        void onError(int errCode);

        void onResult(boolean hasNewVersion);
    }

    public static class Request {
        private boolean incUpgrade;
        private String channel = "";
        private Boolean ignore = Boolean.FALSE;
        private String abi = "";
        private CheckCallBack callBack;

        public void setIncUpgrade(boolean incUpgrade) {
            this.incUpgrade = incUpgrade;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setIgnore(Boolean ignore) {
            this.ignore = ignore;
        }

        public void setAbi(String abi) {
            this.abi = abi;
        }

        public void setCallBack(CheckCallBack callBack) {
            this.callBack = callBack;
        }
    }

    public IVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void check(final Request request) {
        synchronized (this) {
            if (running) {
                post(request, ERROR_RUNNING, false);
                return;
            }
            running = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                boolean hasNewVersion = false;
                try {
                    VersionInfo found = VersionInfo.parse(new JSONObject(fetch(request)));
                    versionInfo = found;
                    hasNewVersion = found.versionCode > installedVersionCode();
                } catch (IOException e) {
                    error = ERROR_NETWORK;
                } catch (JSONException e) {
                    error = ERROR_BAD_ANSWER;
                }
                synchronized (CheckManager.this) {
                    running = false;
                }
                post(request, error, hasNewVersion);
            }
        }, "AppUpgradeCheck").start();
    }

    private void post(final Request request, final int error, final boolean hasNewVersion) {
        if (request.callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    request.callBack.onError(error);
                } else {
                    request.callBack.onResult(hasNewVersion);
                }
            }
        });
    }

    private String fetch(Request request) throws IOException {
        // The "appupgrade.server" setting points the check at another server (tests: one on this
        // machine); without it the address given to the manager is asked.
        String server = System.getProperty("appupgrade.server", this.server);
        if (server == null) {
            throw new IOException("no upgrade server set");
        }
        String url = Uri.parse(server).buildUpon()
                .appendQueryParameter("package", packageName)
                .appendQueryParameter("versionCode", String.valueOf(installedVersionCode()))
                .appendQueryParameter("channel", request.channel)
                .appendQueryParameter("incUpgrade", String.valueOf(request.incUpgrade))
                .appendQueryParameter("ignore", String.valueOf(request.ignore))
                .appendQueryParameter("abi", request.abi)
                .build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("upgrade server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** One version as the server describes it. */
    static class VersionInfo implements IVersionInfo, IVersionInfo.INewVersion {
        int versionCode;
        String versionName;
        long size;
        String releaseNote;
        String url;
        String md5;

        static VersionInfo parse(JSONObject json) throws JSONException {
            VersionInfo info = new VersionInfo();
            info.versionCode = json.getInt("versionCode");
            info.versionName = json.getString("versionName");
            info.size = json.optLong("size");
            info.releaseNote = json.optString("releaseNote");
            info.url = json.getString("url");
            info.md5 = json.optString("md5");
            return info;
        }

        @Override
        public INewVersion getNewVersion() {
            return this;
        }

        @Override
        public String getNewVersionNum() {
            return versionName;
        }

        @Override
        public int getNewVersionCode() {
            return versionCode;
        }

        @Override
        public long getDownloadFileSize() {
            return size;
        }

        @Override
        public String getReleaseNote() {
            return releaseNote;
        }
    }
}
