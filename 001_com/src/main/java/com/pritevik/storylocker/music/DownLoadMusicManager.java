package com.pritevik.storylocker.music;

import android.content.Context;
import com.pritevik.storylocker.entity.Music;

public class DownLoadMusicManager {
    private static DownLoadMusicManager sInstance;

    public static synchronized DownLoadMusicManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownLoadMusicManager();
        }
        return sInstance;
    }

    public void startDownload(Context context, Music[] musics) {
    }
}
