/*
 * Answers two connectivity questions through the app-wide context's ConnectivityManager: whether
 * the active network is available, and whether it is Wi-Fi. Both methods return false instead of
 * throwing, because any exception, including one caused by a missing active network, is logged and
 * caught.
 */
package com.oppo.wingman.lwsv.ad.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

/**
 * Utils of network
 *
 */
public class NetworkUtil {
    private static final String TAG = "FileManager_NetworkUtil";

    /**
     * @return whether the active network is available
     */
    public static boolean isNetworkAvailable() {
        try {
            Context appContext = AmigoFileManagerApp.getInstance();
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo() returns null when there is no default network. The resulting
            // exception lands in the catch, and the method answers false.
            if (activeNetInfo.isAvailable()) {
                Log.d(TAG, "network is available.");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isNetworkAvailable exception.", e);
        }
        return false;
    }

    /**
     * 判断当前网络是否处于WIFI网络状态
     *
     * @return
     */
    public static boolean isWifiAvailable() {
        try {
            Context appContext = AmigoFileManagerApp.getInstance();
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            int type = activeNetInfo.getType();
            Log.d(TAG, "network info type: " + type);
            // Only the active network is checked, so a Wi-Fi link that is not the active network
            // yields false.
            if (type == ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "wifi is available.");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isWifiAvailable exception.", e);
        }
        return false;
    }
}
