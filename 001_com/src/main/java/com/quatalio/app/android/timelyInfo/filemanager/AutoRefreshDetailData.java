/*
 * Listens to the given media store URIs with one content observer and reports changes to a
 * caller's Handler as MEDIA_DATA_CHANGED messages, debounced to one second. startListener must run
 * before stopListener. Both use the application context from the app singleton.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.Objects;

public class AutoRefreshDetailData {
    public static final String TAG = "FileManager_AutoRefreshDetailData";
    public static final int MEDIA_DATA_CHANGED = 10000;

    class MediaStoreDetailChangeObserver extends ContentObserver {

        public MediaStoreDetailChangeObserver() {
            super(new Handler());
        }

        final public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange, mUri:" + Arrays.toString(mUri));
            // Each change drops the pending message and posts a new one, so only quiet periods
            // produce a message. For example, changes at 0 ms and 400 ms give one message near
            // 1400 ms.
            mHandler.removeMessages(MEDIA_DATA_CHANGED);
            mHandler.sendEmptyMessageDelayed(MEDIA_DATA_CHANGED, 1000);
        }
    }

    private Handler mHandler;
    private MediaStoreDetailChangeObserver mMediaStoreDetailChangeObserver;
    private Uri[] mUri;

    /**
     * 需要监听的MediaStore.Xxx.Media.EXTERNAL_CONTENT_URI
     *
     * @param handler 收到消息的监听者.
     * @param uri     传入的资格为每个Xxx类型.
     * @throws NullPointerException 空传入
     */
    public AutoRefreshDetailData(Handler handler, Uri... uri) throws NullPointerException {
        if (uri == null || handler == null) {
            throw new NullPointerException("传非空的参数进来！");
        }
        this.mUri = uri;
        this.mHandler = handler;
    }

    public void startListener() {
        // Registers the same new observer on every given URI, without descendants.
        Objects.requireNonNull(mUri, "没有初始化.");

        mMediaStoreDetailChangeObserver = new MediaStoreDetailChangeObserver();
        for (Uri u : mUri) {
            AmigoFileManagerApp.getInstance().getApplicationContext().getContentResolver().registerContentObserver(
                    u, false,
                    mMediaStoreDetailChangeObserver);
        }
    }

    public void stopListener() {
        // Throws if startListener never ran.
        Objects.requireNonNull(mMediaStoreDetailChangeObserver, "没有初始化");

        AmigoFileManagerApp.getInstance().getApplicationContext().getContentResolver().unregisterContentObserver(
                mMediaStoreDetailChangeObserver);
    }


}
