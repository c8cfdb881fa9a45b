/*
 * Sends file paths to the system media scanner over one MediaScannerConnection and tracks how many
 * scans are still outstanding. If scanPath runs before the connection is up, the path is stored in
 * mPaths and a connect is requested. onMediaScannerConnected later scans everything stored and
 * clears it. scanPath raises the pending count and onScanCompleted lowers it, both under mLock. A
 * caller polls waitForScanningCompleted in a loop until the count reaches zero or three seconds
 * have passed since the last scanPath.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class CompressFileScannerClient implements
		MediaScannerConnection.MediaScannerConnectionClient {

	private static final String TAG = "FileManager_CompressFileScannerClient";
	boolean mConnected;
	MediaScannerConnection mScannerConnection;
	ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Pending scans: plus one per scanPath, minus one per onScanCompleted, so zero means every
	 * requested scan has reported back.
	 */
	private int mScanningFileNumber = 0;
	/**
	 * Time of the most recent scanPath call, used as the start of the three-second wait in
	 * waitForScanningCompleted.
	 */
	private long mScanFilesWatingTimeStart = 0;
	Object mLock = new Object();

	public CompressFileScannerClient(Context context) {
		mScannerConnection = new MediaScannerConnection(context, this);
	}

	public void connect() {
		if (!mConnected)
			mScannerConnection.connect();			
	}

	public void disconnect() {
		synchronized (mLock) {
			mScanningFileNumber = 0;
			mPaths.clear();
			mScanFilesWatingTimeStart = 0;
			mScannerConnection.disconnect();
			mConnected = false;
		}
	}

	@Override
	public void onMediaScannerConnected() {
		Log.i(TAG,"onMediaScannerConnected(), thread id: " + Thread.currentThread().getId());
		synchronized (mLock) {
			mConnected = true;
			// Paths stored while no connection existed are only scanned here, after the service
			// binds, and the list is cleared so none is scanned twice.
			if (!mPaths.isEmpty()) {
				for (String path : mPaths) {
					mScannerConnection.scanFile(path, null);
				}
				mPaths.clear();
			} 
		}

	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Log.i(TAG,"onScanCompleted(), thread id: " + Thread.currentThread().getId());
		Log.i(TAG,"uri: " + uri);
		synchronized (mLock) {
			mScanningFileNumber--;

		}
	}

	public void scanPath(String path) {
		Log.i(TAG,"scanPath() thread id: " + Thread.currentThread().getId());
		synchronized (mLock) {
			mScanningFileNumber++;
			mScanFilesWatingTimeStart = System.currentTimeMillis();
			if (mConnected) {
				if (mScannerConnection.isConnected()) {
					mScannerConnection.scanFile(path, null);
				}
			} else {
				// Not connected yet: the path waits in mPaths until onMediaScannerConnected
				// flushes it.
				mPaths.add(path);
				mScannerConnection.connect();
			}
		}
	}
	
	public boolean waitForScanningCompleted() {
		Log.i(TAG, "waitForScanningCompleted(), thread id: " + Thread.currentThread().getId());
		Log.i(TAG, "mScanningFilLogUtilmber: " + mScanningFileNumber);
		// Call repeatedly. Each call with scans still pending sleeps 300 ms and returns false.
		// Example: last scanPath at t with one scan pending gives false at t+1000 and true at
		// t+3000, even if that scan never completed.
		if (mScanningFileNumber == 0) {
			return true;
		} else {
			if (System.currentTimeMillis() - mScanFilesWatingTimeStart >=  3000) {
				Log.i(TAG, "Query MediaStore waiting overtime: " + (System.currentTimeMillis() - mScanFilesWatingTimeStart));
				return true;
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

}
