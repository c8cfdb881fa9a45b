package com.pritevik.storylocker.push;

import android.content.Context;

public class PushManager {
    private static PushManager sInstance;

    public static final int PUSH_TYPE = 0;

    public static class OnPushHandleListener {
    }

    public static class PUSH_TYPE {
    }

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public Object handlePushInfo(Context context, String string, OnPushHandleListener onPushHandleListener) {
        return null;
    }
}
