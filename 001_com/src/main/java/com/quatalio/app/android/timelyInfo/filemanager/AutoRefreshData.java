/*
 * Watches the external media store's audio, video, image and file tables, and tells a listener
 * when a category's file count or total size changes. A content observer marks the data as changed
 * and, unless paused, restarts a one-shot timer. Two seconds later the timer thread launches an
 * AsyncTask that queries COUNT(*) and SUM(_size) for each table and updates the cached category
 * map. The timer thread waits on mLock while an earlier scan is running, and each scan notifies it
 * when done. onPause and onResume gate the timer, and registeAutoRefreshCategory must run before
 * unregisterAutoRefreshCategory.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.utils.CategoryCache;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AutoRefreshData {
    private static final String TAG = "FileManager_AutoRefreshData";

    private boolean mTimerWorking = false;         // 是否已经启动定时器
    private Context mContext = null;
    private MediaStoreChangeObserver mMediaStoreChangeObserver = null;
    private AutoRefreshListener mAutoRefreshListener = null;
    private CheckFileChangeTimerTask mTimerTask;
    private Timer mCheckFileTimer = null;
    /**
     * uris and categories are parallel arrays: the count and size queried from uris[i] are stored
     * under categories[i], so both must keep the same order and length. The general files table
     * maps to Doc.
     */
    private Uri[] uris = new Uri[]{MediaStore.Audio.Media
            .getContentUri("external"),
            MediaStore.Video.Media.getContentUri("external"),
            MediaStore.Images.Media.getContentUri("external"),
            MediaStore.Files.getContentUri("external")};
    private FileCategoryHelper.FileCategory[] categories = new FileCategoryHelper.FileCategory[]{
            FileCategoryHelper.FileCategory.Music,
            FileCategoryHelper.FileCategory.Video,
            FileCategoryHelper.FileCategory.Picture, FileCategoryHelper.FileCategory.Doc};
    /**
     * Set by the observer on any change and cleared after each scan. startCheckFileTimer does
     * nothing while it is false, so onResume only starts a scan if a change arrived since the last
     * one.
     */
    private boolean mDataChanged = false;
    /**
     * Shared monitor: the timer thread waits on it while a scan runs, and the scan notifies it
     * when finished.
     */
    private Object mLock = new Object();
    /**
     * While true, changes only set mDataChanged and no timer is started.
     */
    private boolean mIsPause = false;
    /**
     * Most recent scan. It is cancelled when a newer change restarts the timer before the flags
     * are cleared.
     */
    private AsyncTask<Void, Void, Boolean> task;

    /**
     * Creates the category entry when it is absent, then overwrites its count and size with the
     * queried values.
     */
    private void setCategoryInfo(HashMap<FileCategoryHelper.FileCategory, FileCategoryHelper.CategoryInfo> map,
                                 FileCategoryHelper.FileCategory category,
                                 long count, long size) {
        FileCategoryHelper.CategoryInfo categoryInfo = map.get(category);
        if (categoryInfo == null) {
            categoryInfo = new FileCategoryHelper.CategoryInfo();
            map.put(category, categoryInfo);
        }
        categoryInfo.count = count;
        categoryInfo.size = size;
    }

    // 启动定时器
    private void startCheckFileTimer() {
        // Each new change replaces any pending timer and cancels a scan in progress, so a burst of
        // changes gives one scan two seconds after the last. For example, changes at 0 ms and 1500
        // ms give a single scan near 3500 ms.
        if (mDataChanged == false) {
            return;
        }
        if (mTimerWorking) {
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

        // A cancelled Timer cannot schedule again, so a fresh Timer is made every time.
        mCheckFileTimer = new Timer();
        mTimerTask = new CheckFileChangeTimerTask();
        mCheckFileTimer.schedule(mTimerTask, 2000);
        mTimerWorking = true;
    }

    // 关闭定时器, 定时检测SD卡上文件变化
    private void stopCheckFileTimer() {
        // Returns at once when no timer exists, e.g. on a second onPause. A scan that has already
        // started is not cancelled here and can still notify the listener.
        if (mCheckFileTimer == null) {
            return;
        }

        mCheckFileTimer.cancel();
        mCheckFileTimer = null;
        mTimerWorking = false;
    }

    public interface AutoRefreshListener {
        void onCategoryRefresh();
    }

    /*
     * 定时检测SD卡上文件变化
     */
    class CheckFileChangeTimerTask extends TimerTask {

        @Override
        public void run() {
            //启动一个任务，取一次数据后暂停，待数据处理完一次再进行
            synchronized (mLock) {
                // The wait has no loop: one notify from a finishing scan releases it, and a new
                // scan then always starts.
                try {
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        mLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Storing the task lets a later startCheckFileTimer cancel it.
            task = new GetMediaStoreDataTask().execute(new Void[]{});
        }
    }

    class GetMediaStoreDataTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {
            HashMap<FileCategoryHelper.FileCategory, FileCategoryHelper.CategoryInfo> categoryMap = (HashMap<FileCategoryHelper.FileCategory, FileCategoryHelper.CategoryInfo>) CategoryCache.getInstance().getInfo("category_info");
            // With no counts cached yet, this scan's counts start the cache.
            if (categoryMap == null) {
                categoryMap = new HashMap<FileCategoryHelper.FileCategory, FileCategoryHelper.CategoryInfo>();
                CategoryCache.getInstance().putInfo("category_info", categoryMap);
            }

            boolean flag = false;
            // With no selection this yields a single row: column 0 is the row count and column 1
            // the total size. For example, 12 images of 1000 bytes each give 12 and 12000.
            String[] projection = new String[]{"COUNT(*)", "SUM(_size)"};
            for (int i = 0; i < uris.length; i++) {
                // Cancellation is checked only between tables, so a query already running
                // completes.
                if (isCancelled()) {
                    Log.d(TAG, "GetMediaStoreDataTask-isCancelled.");
                    break;
                }

                Cursor cur = null;
                try {
                    cur = mContext.getContentResolver().query(uris[i], projection, null, null,
                            null);

                    if (cur != null && cur.getCount() >= 0 && cur.moveToFirst()) {
                        FileCategoryHelper.CategoryInfo categoryInfo1 = null;
                        if (categoryMap != null) {
                            categoryInfo1 = categoryMap.get(categories[i]);
                        }
                        // A category counts as changed if it was never cached or if its count or
                        // size differs. For example, cached Music 10/500 against a query of 11/620
                        // stores the new pair and sets flag, while an equal pair only logs.
                        if (categoryInfo1 == null || categoryInfo1.count != cur.getLong(0) || categoryInfo1.size != cur.getLong(1)) {

                            setCategoryInfo(categoryMap, categories[i], cur.getLong(0), cur.getLong(1));
                            Log.d(TAG, uris[i].toString() + " categoryInfo.count2:" + cur.getLong(0));

                            flag = true;
                        } else {
                            Log.d(TAG, uris[i].toString() + " categoryInfo.count1:" + categoryInfo1.count);
                        }

                    }
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: ", e);
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }

            // With both flags cleared, the next change schedules a new timer without cancelling
            // this finished scan.
            mTimerWorking = false;
            mDataChanged = false;
            synchronized (mLock) {
                mLock.notify();
            }

            return flag;
        }

        /**
         * Runs on the main thread. The listener is called only when at least one category changed,
         * and not after cancellation, since AsyncTask then calls onCancelled instead.
         */
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute");
            if (result) {
                if (mAutoRefreshListener != null) {
                    mAutoRefreshListener.onCategoryRefresh();
                }
            }
            super.onPostExecute(result);
        }

    }


    class MediaStoreChangeObserver extends ContentObserver {

        public MediaStoreChangeObserver() {
            // The Handler binds to the looper of the thread that registers the observer, so
            // onChange runs there; that thread needs a Looper.
            super(new Handler());
        }

        final public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "onChange");
            // The flag is set even while paused, so that onResume still starts a scan for changes
            // missed in the meantime.
            mDataChanged = true;
            if (mIsPause) {
                return;
            }

            startCheckFileTimer();  // 监听到sd卡文件数据变化, 启动timer去检测变化
        }

    }

    public AutoRefreshData(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("传非空的参数进来！");
        }

        // Only the application context is kept, so the passed context is not held by this object.
        this.mContext = context.getApplicationContext();
    }

    public void onPause() {
        mIsPause = true;
        stopCheckFileTimer();
    }

    public void onResume() {
        mIsPause = false;
        startCheckFileTimer();
    }

    /**
     * 注册内容观察者, 观察四个类别的音频、视频、图片、文件.
     */
    public void registeAutoRefreshCategory() {
        // One observer is reused and registered, without descendants, on each of the four tables.
        if (mMediaStoreChangeObserver == null) {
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

    /**
     * 设置AutoRefreshListener.
     *
     * @param listener AutoRefreshListener.
     */
    public void setmAutoRefreshListener(AutoRefreshListener listener) {
        this.mAutoRefreshListener = listener;
    }

    /**
     * 注销内容观察者, 停止Timer.
     */
    public void unregisterAutoRefreshCategory() throws NullPointerException {
        // Throws if registeAutoRefreshCategory never ran. Otherwise it unregisters from all four
        // tables and stops a pending timer.
        if (mMediaStoreChangeObserver != null && mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(
                    mMediaStoreChangeObserver);
            stopCheckFileTimer();
        } else {
            throw new NullPointerException("没有初始化");
        }
    }
}
