/*
 * Watches four external MediaStore tables and, once changes stop for two seconds, recounts the
 * rows and total size of each table so the category page can refresh. registeAutoRefreshCategory
 * attaches one MediaStoreChangeObserver to the four URIs. Each onChange marks the data as changed
 * and, unless paused, restarts a one-shot Timer. When the timer fires, CheckFileChangeTimerTask
 * first waits on mLock while an earlier GetMediaStoreDataTask is still running, then starts a new
 * scan. That scan compares COUNT(*) and SUM(_size) per table with the "category_info" map held by
 * CategoryCache, writes any differences back, and calls onCategoryRefresh only if something
 * changed.
 */
package com.obtatec.filemanager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.filemanager.FileCategoryHelper.CategoryInfo;
import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.utils.CategoryCache;

import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 监听文件数据的变化，重新刷新界面。
 * 主要是监听MediaStore。
 */
public class AutoRefreshData {

    private static final String TAG = "FileManager_AutoRefreshData";
    /**
     * True from the moment a timer is scheduled until a scan finishes; startCheckFileTimer reads
     * it to decide whether an old timer and scan must be cancelled first.
     */
    private boolean mTimerWorking = false;
    /**
     * Holds the application context (see the constructor), so this object keeps no reference to an
     * activity.
     */
    private Context mContext = null;
    private CheckFileChangeTimerTask mTimerTask;
    private MediaStoreChangeObserver mMediaStoreChangeObserver = null;
    private AutoRefreshListener mAutoRefreshListener = null;
    private Timer mCheckFileTimer = null;
    /**
     * Parallel to categories: the table at index i is counted into categories[i], so both arrays
     * must keep the same order and length; the generic Files table is counted as Doc.
     */
    private Uri[] uris = {
            MediaStore.Audio.Media.getContentUri("external"),
            MediaStore.Video.Media.getContentUri("external"),
            MediaStore.Images.Media.getContentUri("external"),
            MediaStore.Files.getContentUri("external")};

    private FileCategory[] categories = {
            FileCategory.Music, FileCategory.Video,
            FileCategory.Picture, FileCategory.Doc
    };

    /**
     * The most recent scan; the timer task waits while it is running, and a restart cancels it.
     */
    private AsyncTask<Void, Void, Boolean> task;
    /**
     * Set by the observer and cleared at the end of a scan; while it is false, startCheckFileTimer
     * does nothing, so onResume rescans only if a change came in during the pause.
     */
    private boolean mDataChanged = false;
    /**
     * Monitor on which the timer thread waits for a running scan; the scan calls notify on it when
     * it ends.
     */
    private Object mLock = new Object();
    /**
     * While true, changes are only recorded in mDataChanged and no timer is started.
     */
    private boolean mIsPause = false;

    /**
     * 构造函数。
     */
    public AutoRefreshData(Context context) throws NullPointerException {
        // A null context fails here with a NullPointerException carrying this message.
        Objects.requireNonNull(context, "传非空的参数进来！");

        mContext = context.getApplicationContext();
    }

    /**
     * 如果文件的数量及大小变化了，就需要调整缓存(CategoryCache)
     */
    private void setCategoryInfo(HashMap<FileCategory, CategoryInfo> cateinfo,
                                 FileCategory curcategory, long nowcount, long nowsize) {
        // Edits the existing entry in place or adds a new one; because the map is the same object
        // stored in CategoryCache, the cache changes directly.
        CategoryInfo categoryInfo = cateinfo.get(curcategory);
        if (categoryInfo == null) {
            categoryInfo = new CategoryInfo();
            cateinfo.put(curcategory, categoryInfo);
        }
        categoryInfo.count = nowcount;
        categoryInfo.size = nowsize;
    }

    /**
     * 开始Timer工作
     */
    private void startCheckFileTimer() {
        if (!mDataChanged) { // 如果数据没有改变就返回
            return;
        }
        // 清除任务
        if (mTimerWorking) {
            // Each new change restarts the two-second wait by dropping the pending timer and any
            // scan in progress, so a burst of changes at 0 s, 1 s and 1.5 s yields a single scan
            // at about 3.5 s.
            mTimerWorking = false;
            if (task != null) {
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
        mCheckFileTimer.schedule(mTimerTask, 2000);// 延时2秒，没有再次修改，就去刷新界面
        mTimerWorking = true;
    }

    /**
     * Cancels only the timer: a scan already running continues and may still call the listener,
     * and mDataChanged is left as it was so onResume can restart the wait.
     */
    private void stopCheckFileTimer() {
        if (mCheckFileTimer != null) {
            mCheckFileTimer.cancel();
            mCheckFileTimer = null;
            mTimerWorking = false;
        }
    }

    /**
     * Runs once on the Timer's own thread, two seconds after the last change.
     */
    class CheckFileChangeTimerTask extends TimerTask {

        @Override
        public void run() {
            synchronized (mLock) {
                try {
                    // If the previous scan is still running, block until that scan's
                    // doInBackground calls notify, so the new scan does not start alongside it.
                    if (task != null && AsyncTask.Status.RUNNING == task.getStatus()) {
                        mLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            task = new GetMediaStoreDataTask().execute();
        }

    }

    /**
     * Counts each table in the background and reports to the main thread whether any count or size
     * differs from the cached values.
     */
    class GetMediaStoreDataTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean changed = false;
            // The map is stored under "category_info" and edited in place, so later readers of the
            // cache see this scan's values.
            HashMap<FileCategory, CategoryInfo> categoryInfos =
                    (HashMap<FileCategory, CategoryInfo>) CategoryCache.getInstance().getInfo(
                            "category_info");
            // No counts are cached yet (in guest mode the category page caches none): this scan's
            // counts start the cache, and every category counts as changed.
            if (categoryInfos == null) {
                categoryInfos = new HashMap<FileCategory, CategoryInfo>();
                CategoryCache.getInstance().putInfo("category_info", categoryInfos);
            }
            // Cancellation is checked before each table, so a cancel skips the remaining tables
            // but keeps the updates already made to earlier ones.
            for (int i = 0; i < uris.length; i++) {
                if (isCancelled()) {
                    Log.d(TAG, "GetMediaStoreDataTask-isCancelled.");
                    break;
                }

                FileCategory curCategory = categories[i];
                Cursor cur = null;
                try {
                    // The aggregate projection makes the provider return one row holding the count
                    // and the summed size; three files of 1, 2 and 4 MB give 3 and 7 MB.
                    cur = mContext.getContentResolver().query(uris[i],
                            new String[]{
                                    "COUNT(*)",
                                    "SUM(_size)"
                            },
                            null,
                            null,
                            null);
                    // A table whose query returns null or no row is skipped and does not count as
                    // changed.
                    if (cur != null && cur.getCount() >= 0 && cur.moveToFirst()) {
                        CategoryInfo categoryInfo = null;
                        if (categoryInfos != null) {
                            categoryInfo = categoryInfos.get(curCategory);
                        }
                        // Only the pair is compared: deleting one file and adding another of the
                        // same size leaves count and sum equal, so no refresh is triggered.
                        if (categoryInfo != null &&
                                categoryInfo.count == cur.getLong(0) && categoryInfo.size == cur.getLong(1)) {// 没有变化
                            Log.d(TAG, uris[i].toString() + " categoryInfo.count1:" + categoryInfo.count);
                            continue;
                        } else {// 变化了，需要改缓存并更新界面
                            setCategoryInfo(categoryInfos, categories[i],
                                    cur.getLong(0), cur.getLong(1));
                            Log.d(TAG, uris[i].toString() + " categoryInfo.count2:" + cur.getLong(0));
                            changed = true;
                        }
                    }
                } catch (Exception e) {
                    // A failure on one table is logged, and the loop moves on to the next table.
                    Log.e(TAG, "doInBackground: ", e);
                } finally {
                    if (cur != null) {
                        cur.close();
                        cur = null;
                    }
                }
            }

            // Clears the flags so the next onChange schedules a fresh wait, then wakes a timer
            // task that is waiting for this scan.
            mTimerWorking = false;
            mDataChanged = false;
            synchronized (mLock) {
                mLock.notify();
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute");
            if (result && (mAutoRefreshListener != null)) {
                mAutoRefreshListener.onCategoryRefresh();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Values already written to the cache by a cancelled scan are still reported.
            if (result != null) {
                onPostExecute(result);
            }
            super.onCancelled(result);
        }

    }

    /**
     * One instance is shared by all four URIs; its Handler is created on the thread that calls
     * registeAutoRefreshCategory, so onChange is delivered there.
     */
    class MediaStoreChangeObserver extends ContentObserver {

        public MediaStoreChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange");
            mDataChanged = true;// 数据改变了
            if (mIsPause) {// 如果处于暂停状态，就不去启动定时器
                return;
            }
            startCheckFileTimer();// 数据改变了，去启动定时器
        }
    }

    /**
     * 设置刷新监听器
     */
    public void setmAutoRefreshListener(AutoRefreshListener listener) {
        mAutoRefreshListener = listener;
    }

    /**
     * Pausing stops the pending timer; changes that arrive afterwards are only flagged.
     */
    public void onPause() {
        mIsPause = true;
        stopCheckFileTimer();
    }

    /**
     * Resuming starts the two-second wait only if a change was flagged.
     */
    public void onResume() {
        mIsPause = false;
        startCheckFileTimer();
    }

    /**
     * 注销自动刷新
     */
    public void unregisterAutoRefreshCategory() throws NullPointerException {
        // Throws if registeAutoRefreshCategory was never called.
        if (mMediaStoreChangeObserver == null || mContext == null) {
            throw new NullPointerException("没有初始化");
        }

        mContext.getContentResolver().unregisterContentObserver(mMediaStoreChangeObserver);
        stopCheckFileTimer();
    }

    /**
     * 注册自动刷新
     */
    public void registeAutoRefreshCategory() {
        // The observer is created once and then reused, so the same instance is the one that
        // unregisterAutoRefreshCategory removes.
        if (mMediaStoreChangeObserver == null) {
            mMediaStoreChangeObserver = new MediaStoreChangeObserver();
        }

        // These four URIs are the same tables that the uris array scans.
        mContext.getContentResolver().registerContentObserver(MediaStore.Audio.Media.getContentUri("external"), false,
                mMediaStoreChangeObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Video.Media.getContentUri("external"), false,
                mMediaStoreChangeObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.getContentUri("external"), false,
                mMediaStoreChangeObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), false,
                mMediaStoreChangeObserver);
    }

    /**
     * 自动刷新分类数据监听器。
     */
    public interface AutoRefreshListener {
        public void onCategoryRefresh();
    }
}
