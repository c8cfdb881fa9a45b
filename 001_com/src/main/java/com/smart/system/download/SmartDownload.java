package com.smart.system.download;

import android.content.Context;

/**
 * Entry of the maker's download library: the host app hands it the application context that its
 * downloads run in.
 */
public final class SmartDownload {
    private static volatile Context sAppContext;

    private SmartDownload() {
    }

    public static void setApplicationContext(Context context) {
        sAppContext = context.getApplicationContext();
    }
}
