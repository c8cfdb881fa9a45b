package com.pritevik.storylocker.details;

import android.content.Context;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

import java.util.ArrayList;
import java.util.List;

/** Keeps the detail pages of wallpapers offline: each page's HTML is downloaded once. */
public class DownloadDetailLinkManager {
    private static DownloadDetailLinkManager sInstance;

    public static synchronized DownloadDetailLinkManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadDetailLinkManager();
        }
        return sInstance;
    }

    public void startDownloadDetailLinkCache(List<Wallpaper> wallpapers, final Context context) {
        final List<Wallpaper> list = new ArrayList<Wallpaper>(wallpapers);
        NotImmediateWorkerPool.getInstance().execute(new Worker("detailLinkCache") {
            @Override
            protected void runTask() {
                for (Wallpaper wallpaper : list) {
                    String url = wallpaper.getDetailLinkCachedUrl();
                    if (isStop()) {
                        return;
                    }
                    if (url != null && !url.isEmpty() && !StoreManager.existDetailLinkCache(url, context)) {
                        DownloadManager.getInstance(context).downloadFile(
                                StoreManager.getDetailLinkCacheHtmlPath(url, context), url, wallpaper.getDetailCacheMd5());
                    }
                }
            }
        });
    }
}
