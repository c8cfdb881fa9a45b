/*
 * Application-wide singleton that keeps the application context and hands each config fetch to a
 * new FileManagerConfigService, passing any NetException up to the caller.
 */
package com.quatalio.app.android.timelyInfo.network;

import android.content.Context;

import com.quatalio.app.android.timelyInfo.network.service.FileManagerConfigService;

public class InternetManager {

    private static final String TAG = "InternetManager";

    private static InternetManager sInternetManager;
    private Context mContext;

    /**
     * Only the first caller's context is kept; later arguments are ignored.
     */
    public static synchronized InternetManager getInstance(Context context){
        if (sInternetManager == null){
            sInternetManager = new InternetManager(context);
        }
        return sInternetManager;
    }

    public InternetManager(Context context){
        this.mContext = context.getApplicationContext();
    }

    public void setFileManageroConfig() throws NetException {
        FileManagerConfigService mService = new FileManagerConfigService(mContext);
        mService.setServerFileManagerConfig();
    }
}
