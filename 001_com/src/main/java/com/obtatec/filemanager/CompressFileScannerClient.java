/*
 * Sends file paths to the media scanner and lets a caller poll until those scans finish or a
 * three-second window runs out. scanPath counts each requested path and queues it until
 * onMediaScannerConnected flushes the queue, and onScanCompleted lowers the count.
 * waitForScanningCompleted is meant to be called in a loop: it returns true when nothing is
 * pending or the window has passed, and otherwise sleeps 300 ms and returns false. The counter,
 * the queue and the connected flag are changed under mLock, because scanner callbacks can arrive
 * on a different thread from the scanPath caller.
 */
package com.obtatec.filemanager;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class CompressFileScannerClient implements
        MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = "FileManager_CompressFileScannerClient";
    MediaScannerConnection mScannerConnection;
    /**
     * Paths requested before the connection was up; emptied when they are flushed on connect, or
     * on disconnect.
     */
    ArrayList<String> mPaths = new ArrayList<String>();
    boolean mConnected;
    /**
     * Number of requested scans minus completed ones; zero means nothing is pending.
     */
    private int mScanningFileNumber = 0;
    /**
     * Time of the latest scanPath call, so the wait window starts again with every new path.
     */
    private long mScanFilesWatingTimeStart = 0;
    Object mLock = new Object();
    /**
     * Wait window in milliseconds, 3000.
     */
    private static final long SCAN_FILE_WAITING_TIME_THRESHHOLD = 3 * 1000;

    public CompressFileScannerClient(Context context) {
        mScannerConnection = new MediaScannerConnection(context, this);
    }

    public void connect() {
        if (!mConnected) {
            mScannerConnection.connect();
        }
    }

    /**
     * Clears the count, the queue and the timestamp, so a later wait returns true at once, and
     * marks the client unconnected so the next scanPath queues and reconnects.
     */
    public void disconnect() {
        synchronized(mLock) {
            mScanningFileNumber = 0;
            mPaths.clear();
            mScanFilesWatingTimeStart = 0;
            mScannerConnection.disconnect();
            mConnected = false;
        }

    }

    @Override
    public void onMediaScannerConnected() {
        Log.i(TAG, "onMediaScannerConnected(), thread id: " + Thread.currentThread().getId());
        synchronized(mLock) {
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
    public void onScanCompleted(String path, Uri uri) {
        Log.i(TAG, "onScanCompleted(), thread id: " + Thread.currentThread().getId());
        // uri is null when the scan failed
        Log.i(TAG, "uri: " + uri);
        synchronized(mLock) {
            // Runs whether or not the scan succeeded, so a failed scan still ends the wait.
            mScanningFileNumber--;
        }
    }

    /**
     * The count rises before the scan is issued. Before the connection callback, the path is
     * queued and a connection requested; after it, the path is scanned right away.
     */
    public void scanPath(String path) {
        Log.i(TAG, "scanPath() thread id: " + Thread.currentThread().getId());
        synchronized(mLock) {
            mScanningFileNumber++;
            mScanFilesWatingTimeStart = System.currentTimeMillis();
            if (mConnected) {
                if (mScannerConnection.isConnected()) {
                    mScannerConnection.scanFile(path, null);
                }
            } else {
                mPaths.add(path);
                mScannerConnection.connect();
            }
        }

    }
    
    /**
     * Example: with 2 scans pending and the last scanPath 3500 ms ago, the result is true despite
     * pending scans. With the last call 1000 ms ago, it sleeps 300 ms and returns false, so the
     * caller loops again.
     */
    public boolean waitForScanningCompleted() {
        Log.i(TAG, "waitForScanningCompleted(), thread id: " + Thread.currentThread().getId());
        Log.i(TAG, "mScanningFilLogUtilmber: " + mScanningFileNumber);
        if (mScanningFileNumber == 0) {
            return true;
        } else {
            if (System.currentTimeMillis() - mScanFilesWatingTimeStart 
                    >= SCAN_FILE_WAITING_TIME_THRESHHOLD) {
                Log.i(TAG, "Query MediaStore waiting overtime: " 
                        + (System.currentTimeMillis() - mScanFilesWatingTimeStart));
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
