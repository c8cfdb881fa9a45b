/*
 * Hands out one shared Volley request queue, built lazily on the first call from the application
 * context and reused after that.
 */
package com.obtatec.filemanager.apk.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NetworkClient {
	private static RequestQueue mQueue;
	
	public static RequestQueue getRequestQueue(Context context){
		if (mQueue == null) {
			 mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return mQueue;
	}
}
