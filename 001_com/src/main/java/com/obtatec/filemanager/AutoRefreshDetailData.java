/*
 * Turns MediaStore change notifications for a screen's URIs into one delayed message on the
 * caller's Handler. startListener registers a single observer on each given URI through the
 * application's ContentResolver, and stopListener removes it, so startListener must come first.
 * Each onChange drops any pending MEDIA_DATA_CHANGED message and posts a new one a second later,
 * so a burst of changes produces one message after the last.
 */
package com.obtatec.filemanager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.Objects;

public class AutoRefreshDetailData {
    public static final String TAG = "FileManager_AutoRefreshDetailData";
    /**
     * Value of the message's what field; the caller's Handler must check for this value.
     */
    public static final int MEDIA_DATA_CHANGED = 10000;
    private Uri[] mUri;
    private MediaStoreDetailChangeObserver mMediaStoreDetailChangeObserver;
    private Handler mHandler;

    /**
     * An empty varargs list passes the null check, and then nothing is registered.
     */
    public AutoRefreshDetailData(Handler handler, Uri... uri) {
        if ((uri == null) || (handler == null)) {
            throw new NullPointerException("传非空的参数进来！");
        }
        mUri = uri;
        mHandler = handler;
    }

    public void startListener() {
        Objects.requireNonNull(mUri, "没有初始化.");
        mMediaStoreDetailChangeObserver = new MediaStoreDetailChangeObserver();
        for (Uri curUri : mUri) {
            AmigoFileManagerApp.getInstance().getApplicationContext().getContentResolver().registerContentObserver(curUri,
                    false, mMediaStoreDetailChangeObserver);
        }
    }

    public void stopListener() {
        Objects.requireNonNull(mMediaStoreDetailChangeObserver, "没有初始化");
        AmigoFileManagerApp.getInstance().getApplicationContext().getContentResolver().unregisterContentObserver
                (mMediaStoreDetailChangeObserver);
    }

    class MediaStoreDetailChangeObserver extends ContentObserver {

        public MediaStoreDetailChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange, mUri:" + Arrays.toString(mUri));
            // Removing the pending message first restarts the one-second delay on every change.
            mHandler.removeMessages(MEDIA_DATA_CHANGED);
            mHandler.sendEmptyMessageDelayed(MEDIA_DATA_CHANGED, 1000);
        }
    }

}
