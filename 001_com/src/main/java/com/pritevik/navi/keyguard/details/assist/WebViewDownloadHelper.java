package com.pritevik.navi.keyguard.details.assist;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.appdownload.AppDownloadStarter;
import com.pritevik.navi.keyguard.appdownload.DownloadPresenter;
import com.pritevik.navi.keyguard.appdownload.DownloadRefreshCallback;
import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.storylocker.appdownload.assist.AppDownloadObjectBuilder;
import com.pritevik.storylocker.appdownload.assist.AppInfoStrAnalyzeUtil;
import com.pritevik.storylocker.appdownload.entity.DetailOpenApp;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the downloads a detail web page asks for (a file link, or an app the page's script hands
 * over as JSON) through DownloadPresenter, with the network check of AppDownloadStarter, and keeps
 * the page's download listeners registered there until release.
 */
public class WebViewDownloadHelper {
    private static final String TAG = "WebViewDownloadHelper";
    /** Source feature of downloads started from a detail web page. */
    private static final int SOURCE_FEATURE_WEB = 3;

    private final Context context;
    private int sourceResId;
    private int wallpaperTypeId;
    private String sourceItemType;
    private final List<DownloadStateListener> listeners = new ArrayList<DownloadStateListener>();

    public WebViewDownloadHelper(Context context, int sourceResId, int wallpaperTypeId, String sourceItemType) {
        this.context = context.getApplicationContext();
        this.sourceResId = sourceResId;
        this.wallpaperTypeId = wallpaperTypeId;
        this.sourceItemType = sourceItemType;
    }

    public void setSourceResId(int sourceResId) {
        this.sourceResId = sourceResId;
    }

    public void setWallpaperTypeId(int wallpaperTypeId) {
        this.wallpaperTypeId = wallpaperTypeId;
    }

    public void setSourceItemType(String sourceItemType) {
        this.sourceItemType = sourceItemType;
    }

    /**
     * A download link the web view met. An APK becomes an app download named after the file; any
     * other file is downloaded as a plain file (file type 2).
     */
    public void onDownloadRequested(String url, long size, String lastNonApkUrl, boolean downloadApk,
                                    int sourceType, String loadUrl) {
        DebugLogUtil.d(TAG, "onDownloadRequested url: " + url + " size: " + size + " page: " + lastNonApkUrl
                + " sourceType: " + sourceType + " loadUrl: " + loadUrl);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DetailOpenApp app = new DetailOpenApp();
        app.setUrl(url);
        app.setAppName(Uri.parse(url).getLastPathSegment());
        start(app, downloadApk ? 1 : 2, null);
    }

    /**
     * An app the page's script asks to download: json describes the app, installStatus is the
     * page's install state (6 to 9) for the statistics.
     */
    public void downloadWithNetworkCheck(final DownloadStatusListener callback, String json, int installStatus,
                                         int sourceType, String loadUrl) {
        DebugLogUtil.d(TAG, "downloadWithNetworkCheck status: " + installStatus + " sourceType: " + sourceType
                + " loadUrl: " + loadUrl);
        DetailOpenApp app = AppInfoStrAnalyzeUtil.analyzeAppInfo(json);
        if (app == null) {
            return;
        }
        start(app, 1, callback == null ? null : new DownloadRefreshCallback() {
            @Override
            public void refresh() {
                callback.notifyDownloadRefresh();
            }
        });
    }

    private void start(DetailOpenApp app, int fileType, DownloadRefreshCallback refresh) {
        DownloadInfoObject info;
        try {
            info = new AppDownloadObjectBuilder().setAppInfo(app).setFileType(fileType)
                    .setSourceFromItemId(sourceResId).setWallpaperTypeId(wallpaperTypeId)
                    .setSourceFromItemType(sourceItemType).setSourceFeature(SOURCE_FEATURE_WEB)
                    .setIsShowNotification(true).build();
        } catch (Exception e) {
            DebugLogUtil.d(TAG, "start download failed: " + e);
            return;
        }
        new AppDownloadStarter().startDownload(context, info, null, refresh, app.getAppName());
    }

    public void addDownloadListener(DownloadStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        DownloadPresenter.getInstance(context).addListener(listener);
    }

    public void removeDownloadListener(DownloadStateListener listener) {
        listeners.remove(listener);
        DownloadPresenter.getInstance(context).removeListener(listener);
    }

    public void release() {
        for (DownloadStateListener listener : new ArrayList<DownloadStateListener>(listeners)) {
            removeDownloadListener(listener);
        }
    }
}
