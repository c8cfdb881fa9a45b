package com.pritevik.navi.keyguard.appdownload;

import android.content.Context;

import com.pritevik.navi.keyguard.appdownload.listener.DownloadStateListener;
import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;
import com.pritevik.storylocker.network.utils.NetWorkUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads a batch of apps at once, such as those checked on the app wallpaper, and reports the
 * batch's progress to one listener until every download of it completed or was removed. On wifi
 * the downloads start at once; off wifi the user's download setting decides: 1 waits for wifi,
 * any other value downloads over mobile data.
 */
public class AppDownloader {
    private final Context context;
    private final int sourceFromItemId;
    private final int wallpaperTypeId;

    /** sourceFromItemType is accepted for the callers' form; batch downloads carry no source type. */
    public AppDownloader(Context context, int sourceFromItemId, int wallpaperTypeId, String sourceFromItemType) {
        this.context = context.getApplicationContext();
        this.sourceFromItemId = sourceFromItemId;
        this.wallpaperTypeId = wallpaperTypeId;
    }

    public void startDownload(final AppDownloadListener listener, List<DownloadInfoObject> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        final DownloadPresenter presenter = DownloadPresenter.getInstance(context);
        final Set<String> pending = new HashSet<String>();
        boolean waitWifi = !NetWorkUtils.isWifi(context) && MultiProcessPrefs.getDownloadSettingKey(context) == 1;
        for (DownloadInfoObject info : infos) {
            info.setSourceFromItemId(sourceFromItemId);
            info.setWallpaperTypeId(wallpaperTypeId);
            if (waitWifi) {
                info.setDownloadState(9);
                info.setNetRequire(1);
            } else {
                info.setNetRequire(NetWorkUtils.isWifi(context) ? 1 : 2);
            }
            pending.add(info.getUrl());
        }
        if (listener != null) {
            presenter.addListener(new BatchListener(presenter, pending, listener));
        }
        for (DownloadInfoObject info : infos) {
            presenter.startDownload(info.getUrl(), info);
        }
        if (listener != null) {
            listener.onDownloadTasksAdded();
        }
    }

    /** Passes on the events of the batch's URLs and leaves once none of them is pending. */
    private static final class BatchListener implements DownloadStateListener {
        private final DownloadPresenter presenter;
        private final Set<String> pending;
        private final AppDownloadListener listener;

        BatchListener(DownloadPresenter presenter, Set<String> pending, AppDownloadListener listener) {
            this.presenter = presenter;
            this.pending = pending;
            this.listener = listener;
        }

        private boolean mine(DownloadInfoObject info) {
            return info != null && pending.contains(info.getUrl());
        }

        private void done(DownloadInfoObject info) {
            pending.remove(info.getUrl());
            if (pending.isEmpty()) {
                presenter.removeListener(this);
            }
        }

        @Override
        public void onDownloadStart(DownloadInfoObject info) {
            if (mine(info)) listener.onDownloadStart(info);
        }

        @Override
        public void onDownloadFinish(DownloadInfoObject info) {
            if (mine(info)) {
                listener.onDownloadComplete(info, true);
                done(info);
            }
        }

        @Override
        public void onDownloadFailed(DownloadInfoObject info, int errorCode) {
            if (mine(info)) {
                listener.onDownloadComplete(info, false);
                done(info);
            }
        }

        @Override
        public void onDownloadCancel(DownloadInfoObject info) {
            if (mine(info)) {
                listener.onDownloadRemoved(info);
                done(info);
            }
        }

        @Override
        public void onDownloadPause(DownloadInfoObject info) {
            if (mine(info)) listener.onDownloadStateChanged(info, false);
        }

        @Override
        public void onDownloadWaiting(DownloadInfoObject info) {
            if (mine(info)) listener.onDownloadStateChanged(info, true);
        }

        @Override
        public void onProgressChange(DownloadInfoObject info, int iPercent) {
        }

        @Override
        public void onInstalling(DownloadInfoObject info) {
        }

        @Override
        public void onInstallFinish(DownloadInfoObject info) {
        }

        @Override
        public void onInstallFail(DownloadInfoObject info) {
        }

        @Override
        public void onDownloadPrepare(DownloadInfoObject info) {
        }

        @Override
        public void onWaitingWifi(DownloadInfoObject info) {
        }
    }
}
