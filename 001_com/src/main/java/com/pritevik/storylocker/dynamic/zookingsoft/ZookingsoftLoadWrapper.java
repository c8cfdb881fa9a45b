package com.pritevik.storylocker.dynamic.zookingsoft;

import android.content.Context;

public class ZookingsoftLoadWrapper {
    private static ZookingsoftLoadWrapper sInstance;

    public Object getZKMagazineView(String string) {
        return null;
    }

    public static synchronized ZookingsoftLoadWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZookingsoftLoadWrapper();
        }
        return sInstance;
    }

    private Object aDClickListener;

    public void setADClickListener(Object listener) {
        this.aDClickListener = listener;
    }

    public void initActionStaticListener() {
    }

    public Object getMultiLoadWrapper() {
        return null;
    }

}
