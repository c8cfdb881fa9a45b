/*
 * Builds the video screen's list by merging two asynchronous loads into one shared result list:
 * individual video files from a category query and category entries from a category task. Each
 * arrival is tagged with a type, the list is re-sorted so categories come before files, and the
 * whole list is sent to the callback. Favourite paths are read once from the favourites database
 * at construction and used to mark matching files.
 */
package com.vivo.wingman.lwsv.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.huawei.wingman.lwsv.domain.VideoCategoryItem;
import com.vivo.wingman.lwsv.filemanager.FavoriteDatabaseHelper;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.FileOperationServiceCallbackImpl;
import com.vivo.wingman.lwsv.filemanager.FileSortHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoDataService extends FileOperationServiceCallbackImpl {
	private static final String TAG = "FileManager_VideoDataService";
	private IFileOperationServiceCallback mCallback;
	private Context mContext;
	/**
	 * Shared by both load paths and replaced at the start of each getDataOfVideoCategory call; the
	 * same list object is handed to the callback.
	 */
	private List<VideoCategoryItem> result ;
	private List<String> mFavoriteList;
	/**
	 * Guards against adding category entries more than once per request; reset by
	 * getDataOfVideoCategory.
	 */
	private boolean isCategoryLoadOK = false;
	public VideoDataService(Context context,
			IFileOperationServiceCallback callback) {
		mContext = context;
		mCallback = callback;
		mFavoriteList = getAllFavoriteFromDB();
	}
	
	private List<String> getAllFavoriteFromDB() {
        List<String> result = new ArrayList<String>();
        FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mContext, null);
        Cursor cursor = dbHelper.query();
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // Column 2 of the favourites query is read as the file path.
                    String filePath = cursor.getString(2);
                    result.add(filePath);
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            dbHelper.close();
        }

        return result;
    }
	
	public void getDataOfVideoCategory(FileSortHelper.SortMethod sort) {
		Log.d(TAG, "getDataOfVideoCategory");
		result = new ArrayList<VideoCategoryItem>();
		isCategoryLoadOK = false;
		// Both tasks receive this object and run in parallel on the thread pool, so the two
		// overrides below may complete in either order, and each sends the list to the UI.
		FileAsyncTask fileTask = new FileAsyncTask(this, sort, FileCategoryHelper.FileCategory.Video);
		fileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		CategoryAsyncTask singerTask = new CategoryAsyncTask(this, mContext, FileCategoryHelper.FileCategory.Video);
		singerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onCategoryDataQueryComplete(Cursor cursor) {
		if (null == cursor) {
			Log.d(TAG, "onCategoryDataQueryComplete.cursor == null");
			return;
		}

		Log.d(TAG, "onCategoryDataQueryComplete." + cursor.getCount());
		// An empty cursor is closed, and nothing is sent to the UI for files.
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}

		try {
			if (cursor.moveToFirst()) {
				do {
					String filePath = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					FileInfo fileInfo = FileInfo.newInstance(filePath);
					// Matching is by exact path string against the favourites loaded at
					// construction, so favourites added later are not reflected.
					if (mFavoriteList.contains(fileInfo.filePath)){
						fileInfo.setFavorite(true);
					}
					
					// type 2: single video file item
					VideoCategoryItem item = new VideoCategoryItem(
							2, null, fileInfo);
					result.add(item);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		// Collections.sort is stable, so files keep cursor order behind any category items already
		// added.
		Collections.sort(result, comparator);
		callbackToUI();
	}

	/**
	 * Called after each partial load, so the UI may see the list twice: once with one kind of item
	 * and again once both kinds have arrived.
	 */
	private void callbackToUI() {
		if (null != mCallback) {
			mCallback.onVideoCategoryDataloadEnd(result);
		}
	}

	@Override
	public void onPictureCategoryDataloadEnd(List<CategoryItem> mList) {
		Log.d(TAG, "onPictureCategoryDataloadEnd." + mList.size());
		// Only the first category load per request is added; later calls are ignored so categories are not
		// duplicated.
		if(isCategoryLoadOK){
			return;
		}
		for (CategoryItem categoryItem : mList) {
			// type 1: category item
			VideoCategoryItem item = new VideoCategoryItem(
					1, categoryItem, null);
			result.add(item);
		}
		Collections.sort(result, comparator);
		isCategoryLoadOK   =true;
		callbackToUI();
	}

	/**
	 * Orders by type only: type 1 minus type 2 gives -1, so categories sort before files, and
	 * items of equal type keep their relative order.
	 */
	Comparator<VideoCategoryItem> comparator = new Comparator<VideoCategoryItem>() {
		@Override
		public int compare(VideoCategoryItem s1, VideoCategoryItem s2) {
			return s1.getType() - s2.getType();
		}
	};
}
