/*
 * Debounces MediaStore change notifications for URIs chosen by the caller into one delayed message
 * on the caller's Handler. startListener registers a single observer for every URI through the
 * application's content resolver. Each onChange removes any pending MEDIA_DATA_CHANGED message and
 * posts a new one 1 second later, so the handler receives one message after changes stop.
 * stopListener unregisters the observer and throws if startListener never ran.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

public class AutoRefreshDetailData {
    /**
     * The message "what" code that the caller's handler should test for.
     */
    public static final int MEDIA_DATA_CHANGED = 10000;
    public final static String TAG = "FileManager_AutoRefreshDetailData";
    private Uri[] mUri;
    private Handler mHandler;
    private MediaStoreDetailChangeObserver mMediaStoreDetailChangeObserver;

    /**
     * 初始化媒体库监听
     *
     * @param handler
     * @param uri
     * @throws NullPointerException
     */
    public AutoRefreshDetailData(Handler handler, Uri... uri) throws NullPointerException {
        // The varargs array itself must be non-null; an empty array is accepted, and startListener
        // then registers nothing.
        if (null == uri || null == handler) {
            throw new NullPointerException("传非空的参数进来！");
        }
        mUri = uri;
        mHandler = handler;
    }

    /**
     * 开启媒体库数据监听
     */
    public void startListener() {
        if (null == mUri) {
            throw new NullPointerException("没有初始化.");
        }
        mMediaStoreDetailChangeObserver = new MediaStoreDetailChangeObserver();
        for (Uri uri : mUri) {
            AmigoFileManagerApp.getInstance().getApplicationContext().getContentResolver()
                    .registerContentObserver(
                            uri, false, mMediaStoreDetailChangeObserver);
        }
    }

    /**
     * 解除媒体库数据的监听
     */
    public void stopListener() {
        if (null == mMediaStoreDetailChangeObserver) {
            throw new NullPointerException("没有初始化");
        }
        AmigoFileManagerApp.getInstance().getApplicationContext()
                .getContentResolver().unregisterContentObserver(
                        mMediaStoreDetailChangeObserver);
    }

    class MediaStoreDetailChangeObserver extends ContentObserver {
        public MediaStoreDetailChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange, mUri:" + Arrays.toString(mUri));
            // Example: changes at 0 s, 0.4 s and 0.8 s each replace the pending message, so one
            // message arrives at about 1.8 s.
            mHandler.removeMessages(MEDIA_DATA_CHANGED);
            mHandler.sendEmptyMessageDelayed(MEDIA_DATA_CHANGED, 1000);
        }
    }
}
