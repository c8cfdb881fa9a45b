/*
 * Turns system broadcasts into home-key, recent-apps and screen-off callbacks on a listener.
 * startWatch() registers an inner receiver for the close-system-dialogs and screen-off actions,
 * and stopWatch() unregisters it. mIsListening records which of the two was done last. The
 * receiver reads the dialog-close reason extra to tell home presses from recent-apps presses.
 */
package com.obtatec.filemanager.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {
	static final String TAG = "FileManager_HomeWatcher";
	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerRecevier mRecevier;
	private boolean mIsListening = false;

	public interface OnHomePressedListener {

		void onHomePressed();

		void onHomeLongPressed();

		void onPowerPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
		mRecevier = new InnerRecevier();
		// Close-system-dialogs carries a reason extra that names what closed the dialogs.
		// Screen-off is reported to the listener as a power press.
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}
	public void startWatch() {
		Log.i(TAG, "startWatch");
		if (mRecevier != null) {
			mContext.registerReceiver(mRecevier, mFilter);
			mIsListening = true;
			Log.i(TAG, "registerReceiver success");
		}
	}

	public void stopWatch() {
		if (mRecevier != null) {
			// Call only after startWatch(), because the platform throws IllegalArgumentException
			// when unregistering a receiver that is not registered.
			mContext.unregisterReceiver(mRecevier);
			mIsListening = false;
		}
	}

	public boolean isIsListening() {
		return mIsListening;
	}

	class InnerRecevier extends BroadcastReceiver {
		static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action:" + action);
			// Broadcasts that arrive before a listener is set are dropped.
			if (null == mListener) {
				Log.d(TAG, "mListener is null");
				return;
			}
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				Log.i(TAG, "reason:" + reason);

				// Other reasons, including the global-actions one, trigger no callback.
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						mListener.onHomePressed();
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						mListener.onHomeLongPressed();
					}
				}

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				mListener.onPowerPressed();
			}
		}

	}
}
