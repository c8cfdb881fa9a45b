/*
 * Static helpers that report whether the device has a usable network connection and whether a
 * string is null or empty, plus fixed string values used as channel and identifier settings.
 */
package com.obtatec.filemanager.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtatec.filemanager.AmigoFileManagerApp;

public class CommonUtil {
    public static final String FROM = "1020000";
    public static final String CHANNEL = "system_amigo";
    public static final String SMART_INFO_APP_ID = "YOUR_SMART_INFO_APP_ID";
    public static final String SMART_INFO_CHANNEL_ID = "demo";
    public static final String SMART_INFO_POSITION_ID = "YOUR_SMART_INFO_POSITION_ID";

    /**
     * Returns false when the system reports no active network or the active one is not available.
     * The ConnectivityManager comes from the application singleton, so that singleton must exist
     * before this is called.
     */
    public static boolean hasNetwork() {
        ConnectivityManager con = (ConnectivityManager) AmigoFileManagerApp.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null || !workinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    public static boolean isEmpty(String string) {
        if (string == null) {
            return true;
        }
        if (string.isEmpty()) {
            return true;
        }
            return false;
    }
}
