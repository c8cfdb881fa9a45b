package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

import com.ximalaya.ting.android.miyataopensdk.XmUISdk;

/**
 * Stand-in for the audio SDK's utilities: the context the SDK was set up with.
 */
public class Utils {
    public static Context getContext() {
        return XmUISdk.getInstance().getAppContext();
    }
}
