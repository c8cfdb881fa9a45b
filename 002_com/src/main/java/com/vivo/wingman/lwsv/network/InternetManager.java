/*
 * A shared entry point for network calls that keeps the application Context. getInstance builds it
 * on the first call and ignores the context passed later. setFileManageroConfig creates a new
 * FileManagerConfigService per call and lets its NetException reach the caller.
 */
package com.vivo.wingman.lwsv.network;

import android.content.Context;

import com.vivo.wingman.lwsv.network.service.FileManagerConfigService;

public class InternetManager {
	private static final String TAG = InternetManager.class.getSimpleName();

	private Context mContext;

	private static InternetManager sInternetManager = null;

	public InternetManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized InternetManager getInstance(Context context) {
		if (sInternetManager == null) {
			sInternetManager = new InternetManager(context);
		}

		return sInternetManager;
	}

	public void setFileManageroConfig() throws NetException {
		FileManagerConfigService service = new FileManagerConfigService(mContext);
		service.setServerFileManagerConfig();

	}

}
