/*
 * Answers connectivity questions through the ConnectivityManager taken from the application
 * singleton. Both checks read the active network and return false on any exception. That includes
 * the case where no network is active: getActiveNetworkInfo gives null, and the dereference that
 * follows throws inside the try.
 */
package com.quatalio.app.android.timelyInfo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;

public class NetworkUtil {
	private static final String TAG = "FileManager_NetworkUtil";
	
	/**
	 * judge if the network is available.
	 * @return true for available, false for unavailable
	 */
	public static boolean isNetworkAvailable() {
		try {
			ConnectivityManager conn = (ConnectivityManager) (AmigoFileManagerApp.getInstance())
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only when the active network reports itself available; otherwise
			// control falls through to the final return false.
			if (conn.getActiveNetworkInfo().isAvailable()) {
				Log.d(TAG, "network is available.");
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isNetworkAvailable exception.", e);
			return false;
		}
		return false;
	}

	/**
	 * judge if the wifi is available.
	 * @return true for available, false for unavailable
	 */
	public static boolean isWifiAvailable() {
		try {
			ConnectivityManager conn = (ConnectivityManager) (AmigoFileManagerApp.getInstance())
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			Log.d(TAG, "network info type: " + networkInfo.getType());
			// Only the network type is compared here, so an active Wi-Fi network yields true
			// whatever its available state.
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.d(TAG, "wifi is available.");
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isWifiAvailable exception.", e);
			return false;
		}
		return false;
	}
}
