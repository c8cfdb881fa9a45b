/*
 * Reads the active network from the connectivity service, which it reaches through the application
 * instance, and reports whether that network is available or is Wi-Fi; any exception is logged and
 * turned into false.
 */
package com.obtatec.filemanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;

public class NetworkUtil {

	private static final String TAG = "FileManager_NetworkUtil";

	public static boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) AmigoFileManagerApp
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			// This is null when no network is active; the call on the next line then throws and
			// the catch returns false.
			NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
			boolean available = activeInfo.isAvailable();
			if (available) {
				Log.d(TAG, "network is available.");
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isNetworkAvailable exception.", e);
		}
		return false;
	}

	public static boolean isWifiAvailable() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) AmigoFileManagerApp
					.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			Log.d(TAG, "network info type: " + info.getType());
			// Only the type is compared, not the connected state, so a mobile network gives false.
			boolean wifiAvailable = ConnectivityManager.TYPE_WIFI == info.getType();
			if (wifiAvailable) {
				Log.d(TAG, "wifi is available.");
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isWifiAvailable exception.", e);
		}
		return false;
	}
}
