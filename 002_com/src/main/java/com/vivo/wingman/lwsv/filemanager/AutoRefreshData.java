/*
 * Watches four external MediaStore tables (audio, video, images and files) and recomputes
 * per-category row counts and total sizes after a burst of changes settles. The shared
 * MediaStoreChangeObserver sets mDataChanged and, unless paused, restarts a one-shot 2-second
 * Timer. Each restart cancels the pending timer and any running scan, so a burst of changes leads
 * to one scan. The timer task waits on mLock while an earlier scan is still running, then starts
 * GetMediaStoreDataTask. That task compares query results with the "category_info" map in
 * CategoryCache, writes any differences and clears the flags.
 * AutoRefreshListener.onCategoryRefresh is called only when some category changed.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.CategoryCache;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper.CategoryInfo;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper.FileCategory;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AutoRefreshData {
    private final static String TAG = "FileManager_AutoRefreshData";
    private Context mContext = null;
    private MediaStoreChangeObserver mMediaStoreChangeObserver = null;
    private AutoRefreshListener mAutoRefreshListener = null;
    private Timer mCheckFileTimer = null;
    // 要检测的uris列表
    private Uri[] uris = new Uri[]{
            MediaStore.Audio.Media.getContentUri("external"),
            MediaStore.Video.Media.getContentUri("external"),
            MediaStore.Images.Media.getContentUri("external"),
            MediaStore.Files.getContentUri("external")};
    /**
     * Paired by index with uris: uris[i] is counted into categories[i], so both arrays must keep
     * the same order and length.
     */
    private FileCategory[] categories = new FileCategory[]{
            FileCategory.Music,
            FileCategory.Video,
            FileCategory.Picture,
            FileCategory.Doc};
    /**
     * Set by the observer and cleared at the end of each scan; startCheckFileTimer does nothing
     * while it is false, so onResume only schedules a scan if a change arrived.
     */
    private boolean mDataChanged = false;
    private CheckFileChangeTimerTask mTimerTask;
    private AsyncTask<Void, Void, Boolean> task;
    /**
     * The timer thread waits on this while a previous scan is RUNNING, and doInBackground notifies
     * it when a scan finishes.
     */
    private Object mLock = new Object();
    /**
     * True from scheduling until a scan finishes; when it is true, startCheckFileTimer tears down
     * the pending timer and task before rescheduling.
     */
    private boolean mTimerWorking = false;
    /**
     * While true, observer changes only mark mDataChanged and do not schedule a scan.
     */
    private boolean mIsPause = false;

    /**
     * 初始化媒体库监听
     *
     * @param context
     * @throws NullPointerException 传入空的参数进来
     */
    public AutoRefreshData(Context context) throws NullPointerException {
        if (null == context) {
            throw new NullPointerException("传非空的参数进来！");
        }
        mContext = context.getApplicationContext();
    }

    /**
     * 设置媒体库数据改变监听回调
     *
     * @param autoRefreshListener
     */
    public void setmAutoRefreshListener(AutoRefreshListener autoRefreshListener) {
        mAutoRefreshListener = autoRefreshListener;
    }

    /**
     * 暂停数据检测
     */
    public void onPause() {
        mIsPause = true;
        // mDataChanged is left as it is, so a change that arrives while paused is scanned on the
        // next onResume.
        stopCheckFileTimer();
    }

    /**
     * 恢复数据检测
     */
    public void onResume() {
        mIsPause = false;
        startCheckFileTimer();
    }

    /**
     * 解除注册Observer
     *
     * @throws NullPointerException 没有初始化进来任何参数进来
     */
    public void unregisterAutoRefreshCategory() throws NullPointerException {
        // Throws if registeAutoRefreshCategory was never called, because no observer exists yet.
        if (null == mMediaStoreChangeObserver || null == mContext) {
            throw new NullPointerException("没有初始化");
        }
        mContext.getContentResolver().unregisterContentObserver(mMediaStoreChangeObserver);
        stopCheckFileTimer();
    }

    /**
     * 注册媒体库数据变化监听
     */
    public void registeAutoRefreshCategory() {
        // One observer instance is registered for all four URIs, so the single unregister call
        // removes every registration. Passing false for notifyForDescendants limits delivery to
        // notifications on these exact URIs.
        if (null == mMediaStoreChangeObserver) {
            mMediaStoreChangeObserver = new MediaStoreChangeObserver();
        }
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.getContentUri("external"), false,
                mMediaStoreChangeObserver);
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.getContentUri("external"), false,
                mMediaStoreChangeObserver);
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.getContentUri("external"), false,
                mMediaStoreChangeObserver);
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Files.getContentUri("external"), false,
                mMediaStoreChangeObserver);
    }

    class MediaStoreChangeObserver extends ContentObserver {

        public MediaStoreChangeObserver() {
            // Handler() binds to the looper of the constructing thread, and onChange is delivered
            // on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange");
            mDataChanged = true;
            if (!mIsPause) {
                startCheckFileTimer();
            }
        }
    }

    // 可能会有很多的change在短时间内发生,在这里做一个缓冲,在change之后,缓冲一段时间
    // 再检测媒体库数据,目前设置的时间是2秒钟缓冲
    private void startCheckFileTimer() {
        // With no pending change there is nothing to rescan.
        if (!mDataChanged) {
            return;
        }
        // A timer is already pending or a scan is running: both are cancelled so the 2-second
        // window starts again. For example, changes at 0 s, 1.5 s and 3 s produce a single scan at
        // about 5 s.
        if (mTimerWorking) {
            mTimerWorking = false;
            if (null != task) {
                task.cancel(true);
                task = null;
            }
            mTimerTask.cancel();
            mTimerTask = null;
            mCheckFileTimer.cancel();
            mCheckFileTimer = null;
        }
        mCheckFileTimer = new Timer();
        mTimerTask = new CheckFileChangeTimerTask();
        // One-shot run after 2000 ms; a later change replaces the timer instead of stacking
        // another one.
        mCheckFileTimer.schedule(mTimerTask, 2000);
        mTimerWorking = true;
    }

    private void stopCheckFileTimer() {
        // Only the pending timer is cancelled; a scan that is already running is left to finish.
        if (null != mCheckFileTimer) {
            mCheckFileTimer.cancel();
            mCheckFileTimer = null;
            mTimerWorking = false;
        }
    }

    class CheckFileChangeTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (mLock) {
                try {
                    // Runs on the Timer thread. If the previous scan is still running, this waits
                    // until its doInBackground calls notify, so only one scan starts after it.
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        mLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 开启异步任务
            task = new GetMediaStoreDataTask().execute();
        }
    }

    class GetMediaStoreDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Becomes true when any category's count or size differs from the cached value.
            boolean isNeedRefresh = false;

            @SuppressWarnings("unchecked")
            HashMap<FileCategory, CategoryInfo> info = (HashMap<FileCategory, CategoryInfo>) CategoryCache
                    .getInstance().getInfo("category_info");
            // With no counts cached yet, this scan's counts start the cache.
            if (null == info) {
                info = new HashMap<FileCategory, CategoryInfo>();
                CategoryCache.getInstance().putInfo("category_info", info);
            }
            // Aggregate projection: each query returns one row with the table's row count in
            // column 0 and the sum of _size in column 1.
            String[] projection = new String[]{"COUNT(*)", "SUM(_size)"};
            for (int i = 0; i < uris.length; i++) {
                // Cancellation is checked between tables; any remaining tables keep their
                // previously cached values.
                if (isCancelled()) {
                    Log.d(TAG, "GetMediaStoreDataTask-isCancelled.");
                    break;
                }
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(uris[i], projection, null, null,
                            null);
                    // A table whose query gives no cursor or no first row is skipped, and its
                    // cached entry is left unchanged.
                    if (null == cursor || cursor.getCount() < 0 || !cursor.moveToFirst()) {
                        continue;
                    }
                    CategoryInfo categoryInfo = null;
                    if (null != info) {
                        categoryInfo = info.get(categories[i]);
                    }
                    // Example: cached Music is count 120 and size 500000, and the query returns
                    // 121 and 504000, so the entry is overwritten and isNeedRefresh becomes true.
                    if (null != categoryInfo && categoryInfo.count == cursor.getLong(0)
                            && categoryInfo.size == cursor.getLong(1)) {
                        Log.d(TAG, uris[i].toString() + " categoryInfo.count1:" + categoryInfo.count);
                    } else {
                        setCategoryInfo(info, categories[i], cursor.getLong(0), cursor.getLong(1));
                        Log.d(TAG, uris[i].toString() + " categoryInfo.count2:" + cursor.getLong(0));
                        isNeedRefresh = true;
                    }
                } catch (Exception e) {
                    // A failure on one table is logged, and the loop moves on to the next URI.
                    Log.e(TAG, "doInBackground: ", e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
            // Cleared after the loop even on cancellation, then the lock is notified to release a
            // timer thread waiting in CheckFileChangeTimerTask.
            mTimerWorking = false;
            mDataChanged = false;
            synchronized (mLock) {
                mLock.notify();
            }
            return isNeedRefresh;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute");
            // Runs on the main thread; the listener is skipped when nothing differed.
            if (result && null != mAutoRefreshListener) {
                mAutoRefreshListener.onCategoryRefresh();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Values already written to the cache by a cancelled scan are still reported.
            if (null != result && result && null != mAutoRefreshListener) {
                mAutoRefreshListener.onCategoryRefresh();
            }
            super.onCancelled(result);
        }
    }

    /**
     * Creates the category entry the first time it is seen and then overwrites its count and size
     * in place.
     */
    private void setCategoryInfo(HashMap<FileCategory, CategoryInfo> info, FileCategory fc,
                                 long count, long size) {
        CategoryInfo categoryInfo = info.get(fc);
        if (categoryInfo == null) {
            categoryInfo = new CategoryInfo();
            info.put(fc, categoryInfo);
        }
        categoryInfo.count = count;
        categoryInfo.size = size;
    }

    public interface AutoRefreshListener {
        void onCategoryRefresh();
    }
}
