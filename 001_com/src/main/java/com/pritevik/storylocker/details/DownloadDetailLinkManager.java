package com.pritevik.storylocker.details;

import android.content.Context;
import com.pritevik.storylocker.entity.Wallpaper;
import java.util.List;

public class DownloadDetailLinkManager {
    private static DownloadDetailLinkManager sInstance;

    public static synchronized DownloadDetailLinkManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadDetailLinkManager();
        }
        return sInstance;
    }

    public void startDownloadDetailLinkCache(List<Wallpaper> list, Context context) {
    }
}
