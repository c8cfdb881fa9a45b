package com.ximalaya.ting.android.miyataopensdk;

import android.content.Context;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageConfigModel;

/**
 * Stand-in for the audio SDK's UI entry: holds the host's application context and the home-page
 * configuration (none: it comes from the audio service's server, not rebuilt).
 */
public class XmUISdk {
    private static final XmUISdk INSTANCE = new XmUISdk();
    private static HomePageConfigModel configModel;
    private Context appContext;

    public static XmUISdk getInstance() {
        return INSTANCE;
    }

    /** Called by the host once, with any context of it. */
    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public static HomePageConfigModel getConfigModel() {
        return configModel;
    }
}
