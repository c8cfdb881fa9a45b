package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's agent: no network work, nothing is registered, so no push
 * ever comes; app starts are only counted.
 */
public final class PushAgent {
    private static PushAgent sInstance;
    private int mAppStarts;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
        mAppStarts++;
    }
}
