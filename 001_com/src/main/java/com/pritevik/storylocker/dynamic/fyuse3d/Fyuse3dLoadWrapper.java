package com.pritevik.storylocker.dynamic.fyuse3d;

import android.content.Context;

public class Fyuse3dLoadWrapper {
    private static Fyuse3dLoadWrapper sInstance;

    public static synchronized Fyuse3dLoadWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Fyuse3dLoadWrapper();
        }
        return sInstance;
    }

    public boolean isFyuse3DSupport() {
        return false;
    }

    public void initFyuseSDK() {
    }
}
