package com.pritevik.storylocker.instantapp.utils;

import android.content.Context;

public class ContextHolder {
    private static ContextHolder sInstance;

    public static synchronized ContextHolder getInstance() {
        if (sInstance == null) {
            sInstance = new ContextHolder();
        }
        return sInstance;
    }

    private Context appContext;

    public void setAppContext(Context context) {
        this.appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }
}
