package com.pritevik.storylocker.db.storylocker;

import android.net.Uri;
import com.pritevik.storylocker.entity.AppActiveBean;

import android.content.Context;

public class AppActiveDBManager {
    private static AppActiveDBManager sInstance;

    public static synchronized AppActiveDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppActiveDBManager();
        }
        return sInstance;
    }

    public AppActiveBean queryFirstBeanOrderByAddedTime(boolean flag) {
        return null;
    }

    public void updateStateByUrl(AppActiveBean appActiveBean) {
    }

    public void insertData(AppActiveBean appActiveBean) {
    }

    public AppActiveBean queryBeanByItemUri(Uri uri) {
        return null;
    }

    public void deleteNonStateData() {
    }

    public void deleteByUrl(String string) {
    }
}
