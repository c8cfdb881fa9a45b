package com.pritevik.storylocker.music;

import android.content.Context;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.entity.Music;
import com.pritevik.storylocker.network.download.DownloadManager;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

import java.io.File;

/** Downloads the music of wallpapers into the music folder, in the background. */
public class DownLoadMusicManager {
    private static DownLoadMusicManager sInstance;

    public static synchronized DownLoadMusicManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownLoadMusicManager();
        }
        return sInstance;
    }

    /** Where a music file is kept. */
    public static String getMusicPath(Music music) {
        return Global.getWallpaperCache() + "music" + File.separator + StoreManager.constructFileNameByUrl(music.getmUrl());
    }

    public void startDownload(final Context context, final Music[] musics) {
        NotImmediateWorkerPool.getInstance().execute(new Worker("downloadMusic") {
            @Override
            protected void runTask() {
                for (Music music : musics) {
                    if (isStop()) {
                        return;
                    }
                    if (music.getmUrl() != null && !music.getmUrl().isEmpty()) {
                        DownloadManager.getInstance(context).downloadFile(getMusicPath(music), music.getmUrl(), music.getmMd5());
                    }
                }
            }
        });
    }
}
