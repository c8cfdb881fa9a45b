/*
 * Builds one list for a video screen that mixes single video files with album-style category
 * items. getDataOfVideoCategory replaces the shared result list and starts a FileAsyncTask and a
 * CategoryAsyncTask on the thread pool, each given this service as its callback. The two overrides
 * below each append to that same list, re-sort it so categories come before videos, and push the
 * whole list to the UI callback. Favorite paths are loaded once in the constructor and used to
 * flag matching videos.
 */
package com.quatalio.app.android.LookWorldSmallVideo.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.domain.CategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.domain.VideoCategoryItem;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FavoriteDatabaseHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileOperationServiceCallbackImpl;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileSortHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoDataService extends FileOperationServiceCallbackImpl {
    private static final String TAG = "FileManager_VideoDataService";
    private Context mContext;
    /**
     * Filled once at construction from column 2 of the favorites table and never refreshed, so
     * favorites added later are not flagged by this instance.
     */
    private List<String> mFavoriteList;
    private IFileOperationServiceCallback mCallback;
    /**
     * Becomes true once category items have been merged for the current load;
     * getDataOfVideoCategory sets it back to false.
     */
    private boolean isCategoryLoadOK = false;
    /**
     * Shared by both result paths and replaced with a new list on each load.
     */
    private List<VideoCategoryItem> result;

    public VideoDataService(Context context, IFileOperationServiceCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
        mFavoriteList = getAllFavoriteFromDB();
    }

    private void callbackToUI() {
        if (mCallback != null) {
            // Sends the whole accumulated list each time, so the UI can receive it twice per load,
            // once after each part arrives.
            mCallback.onVideoCategoryDataloadEnd(result);
        }
    }

    // 从数据库中获取所有收藏
    private List<String> getAllFavoriteFromDB() {
        List<String> mFavoriteList = new ArrayList<String>();

        // The helper and its cursor are both closed in the finally block, even when reading
        // throws.
        FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mContext, null);
        Cursor cursor = dbHelper.query();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column index 2 is read as the stored path and later compared with
                    // FileInfo.filePath.
                    mFavoriteList.add(cursor.getString(2));
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }

        return mFavoriteList;
    }

    public void getDataOfVideoCategory(FileSortHelper.SortMethod sort) {
        Log.d(TAG, "getDataOfVideoCategory");
        result = new ArrayList<VideoCategoryItem>();
        // Both resets happen before the tasks start, because either task may finish first.
        isCategoryLoadOK = false;
        FileCategoryHelper.FileCategory f = FileCategoryHelper.FileCategory.Video;
        // Both tasks run concurrently on AsyncTask.THREAD_POOL_EXECUTOR, so the two callbacks can
        // arrive in either order.
        new FileAsyncTask(this, sort, f).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new CategoryAsyncTask(this, mContext, f).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCategoryDataQueryComplete(Cursor cursor) {
        // A null or empty cursor returns without calling back, so in that case the UI hears only
        // from the category path.
        if (cursor == null) {
            Log.d(TAG, "onCategoryDataQueryComplete.cursor == null");
            return;
        }
        Log.d(TAG, "onCategoryDataQueryComplete." + cursor.getCount());
        if (cursor.getCount() == 0) {
            return;
        }
        VideoCategoryItem categoryItem = null;
        try {
            if (cursor.moveToFirst()) {
                // Only the DATA column is read; each row becomes a FileInfo built from its path.
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                FileInfo fileInfo;
                do {
                    String v_path = cursor.getString(dataColumn);
                    fileInfo = FileInfo.newInstance(v_path);
                    // Linear lookup in the favorites list for every row.
                    if (mFavoriteList.contains(fileInfo.filePath)) {
                        fileInfo.setFavorite(true);
                    }
                    // 类型 2：视频文件
                    categoryItem = new VideoCategoryItem(2, null, fileInfo);
                    result.add(categoryItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // The cursor is closed here, so after this point the rows exist only as items in
            // result.
            cursor.close();
        }
        // Sorting by type puts categories (1) ahead of videos (2); Collections.sort is stable, so
        // videos keep their cursor order.
        Collections.sort(result, comparator);
        callbackToUI();
    }

    @Override
    public void onPictureCategoryDataloadEnd(final List<CategoryItem> pictureList) {
        Log.d(TAG, "onPictureCategoryDataloadEnd." + pictureList.size());
        // Only the first category load per refresh is merged; later ones are ignored so categories
        // are not added twice.
        if (isCategoryLoadOK) {
            return;
        }
        for (CategoryItem item : pictureList) {
            // 类型 1：相册分类
            VideoCategoryItem categoryItem = new VideoCategoryItem(1, item, null);
            result.add(categoryItem);
        }
        // The same sort moves the new categories ahead of any videos already added by the file
        // path.
        Collections.sort(result, comparator);
        isCategoryLoadOK = true;
        callbackToUI();
    }

    /**
     * The type codes are small (1 and 2), so subtraction cannot overflow; compare(category, video)
     * gives 1 - 2 = -1, placing the category first.
     */
    Comparator<VideoCategoryItem> comparator = new Comparator<VideoCategoryItem>() {
        @Override
        public int compare(VideoCategoryItem o1, VideoCategoryItem o2) {
            return o1.getType() - o2.getType();
        }
    };
}
