/*
 * Tracks media-scanner requests for files so a caller can wait until they are indexed. scanPath
 * counts each request and stamps its time; while the scanner service is not connected, paths are
 * queued and onMediaScannerConnected sends them all once it connects. onScanCompleted lowers the
 * count. waitForScanningCompleted is one polling step the caller repeats until it returns true.
 * mLock guards the count, the queue and the connected flag between the calling thread and the
 * scanner callback thread; disconnect resets all of them.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class CompressFileScannerClient implements
        MediaScannerConnection.MediaScannerConnectionClient {

    private static final String TAG = "FileManager_CompressFileScannerClient";
    /**
     * Created in the constructor with this object as the client, so the connection and scan
     * callbacks below arrive here.
     */
    MediaScannerConnection mScannerConnection;
    /**
     * Paths requested before the service connected; they are sent and then cleared in
     * onMediaScannerConnected.
     */
    ArrayList<String> mPaths = new ArrayList<String>();
    boolean mConnected;  // true if MediaScannerService is connected
    /**
     * Requested scans not yet reported complete: raised by scanPath, lowered by onScanCompleted,
     * and set to 0 by disconnect.
     */
    private int mScanningFileNumber = 0;
    /**
     * Time of the latest scanPath, so the 3-second limit counts from the last request, not the
     * first.
     */
    private long mScanFilesWatingTimeStart = 0;
    Object mLock = new Object();

    public CompressFileScannerClient(Context context) {
        mScannerConnection = new MediaScannerConnection(context, this);
    }

    public void scanPath(String path) {
        Log.i(TAG, "scanPath() thread id: " + Thread.currentThread().getId());
        synchronized (mLock) {
            mScanningFileNumber++;
            mScanFilesWatingTimeStart = System.currentTimeMillis();
            if (mConnected) {
                if (mScannerConnection.isConnected()) {
                    mScannerConnection.scanFile(path, null);
                }
            } else {
                // connect() is called again for every queued path until the connection callback
                // sets mConnected.
                mPaths.add(path);
                mScannerConnection.connect();
            }
        }
    }

    public void connect() {
        if (!mConnected) {
            mScannerConnection.connect();
        }
    }

    public void disconnect() {
        synchronized (mLock) {
            // With the count back at 0, a later waitForScanningCompleted returns true at once.
            mScanningFileNumber = 0;
            mPaths.clear();
            mScanFilesWatingTimeStart = 0;
            mScannerConnection.disconnect();
            mConnected = false;
        }
    }

    public boolean waitForScanningCompleted() {
        Log.i(TAG, "waitForScanningCompleted(), thread id: " + Thread.currentThread().getId());
        // Waiting for scanning completed.
        Log.i(TAG, "mScanningFilLogUtilmber: " + mScanningFileNumber);
        if (mScanningFileNumber == 0) {
            return true;
        }

        // Example: last scanPath at 10000 ms; a call at 12500 ms sees 2500, sleeps and returns
        // false; a call at 13000 ms returns true even if scans are still outstanding.
        if (System.currentTimeMillis() - mScanFilesWatingTimeStart >= 3 * 1000) {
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

    @Override
    public void onMediaScannerConnected() {
        Log.i(TAG, "onMediaScannerConnected(), thread id: " + Thread.currentThread().getId());
        synchronized (mLock) {
            mConnected = true;
            if (!mPaths.isEmpty()) {
                for (String path : mPaths) {
                    mScannerConnection.scanFile(path, null);
                }
                mPaths.clear();
            }
        }
    }

    @Override
    public void onScanCompleted(String path, final Uri uri) {
        Log.i(TAG, "onScanCompleted(), thread id: " + Thread.currentThread().getId());
        Log.i(TAG, "uri: " + uri);
        synchronized (mLock) {
            mScanningFileNumber--;
        }
    }

}
