/*
 * Keeps one instance that holds the application context and turns a config request into a call on
 * a new FileManagerConfigService, whose NetException passes straight to the caller.
 */
package com.obtatec.filemanager.network;

import android.content.Context;

import com.obtatec.filemanager.network.service.FileManagerConfigService;

public class InternetManager {
    private Context mContext;
    private static final String TAG = "InternetManager";

    private static InternetManager sInternetManager;

    public InternetManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the context of the first call is used; every later call returns that first instance.
     */
    public static synchronized InternetManager getInstance(Context context) {
        if (sInternetManager == null) {
            sInternetManager = new InternetManager(context);
        }
        return sInternetManager;
    }

    public void setFileManageroConfig() throws NetException {
        new FileManagerConfigService(mContext).setServerFileManagerConfig();
    }
}
