package com.pritevik.storylocker.db.storylocker;

import com.pritevik.storylocker.entity.HotApp;
import java.util.List;

import android.content.Context;
import com.pritevik.storylocker.entity.HotAppList;

public class HotAppDBManager {
    private static HotAppDBManager sInstance;

    public HotAppList queryIconDownloadFinshHotApps() {
        return null;
    }

    public static synchronized HotAppDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HotAppDBManager();
        }
        return sInstance;
    }

    public void updateMultiIconDownloadState(List<HotApp> list) {
    }

    public void updateMultiIconDownloadState(HotAppList hotAppList) {
    }

    public HotAppList queryIconDownloadNotFinishHotApps() {
        return null;
    }

    public boolean insertAfterDeleteAll(HotAppList hotAppList) {
    }
}
