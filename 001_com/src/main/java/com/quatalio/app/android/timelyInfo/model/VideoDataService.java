/*
 * Builds the video category list by merging two asynchronous loads into one shared result list.
 * getDataOfVideoCategory resets that list and the folder flag, then starts a FileAsyncTask and a
 * CategoryAsyncTask, passing this object to both. Video file rows arriving at
 * onCategoryDataQueryComplete become type 2 items, and folder categories arriving at
 * onPictureCategoryDataloadEnd become type 1 items. Each handler re-sorts by type and forwards the
 * whole list, so the UI callback can fire once with a partial list and again with the merged one.
 */
package com.quatalio.app.android.timelyInfo.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.domain.VideoCategoryItem;
import com.quatalio.app.android.timelyInfo.filemanager.FavoriteDatabaseHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.FileOperationServiceCallbackImpl;
import com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoDataService extends FileOperationServiceCallbackImpl{

	private final static String TAG = "FileManager_VideoDataService";

	private List<VideoCategoryItem> result;
	private Context mContext;
	private IFileOperationServiceCallback mCallback;
	private List<String> mFavoriteList;
	private boolean isCategoryLoadOK = false;
	/**
	 * Subtracting the small type codes orders folders (1) before files (2), since 1 - 2 = -1.
	 * Collections.sort is stable, so cursor order and category order are kept within each type.
	 */
	Comparator<VideoCategoryItem> comparator = new Comparator<VideoCategoryItem>() {

		@Override
		public int compare(VideoCategoryItem o1, VideoCategoryItem o2) {
			return o1.getType() - o2.getType();
		}
	};

	public VideoDataService(Context context, IFileOperationServiceCallback callback){
		mContext = context;
		mCallback = callback;
		// Favorites are read only once here, so files favorited after construction are not flagged
		// by this instance.
		mFavoriteList = getAllFavoriteFromDB();
	}

	private void callbackToUI(){
		if (mCallback != null) {
			mCallback.onVideoCategoryDataloadEnd(result);
		}
	}

	private List<String> getAllFavoriteFromDB(){
		List<String> rel = new ArrayList<String>();
		FavoriteDatabaseHelper dbHelper = new FavoriteDatabaseHelper(mContext, null);
		Cursor cursor = dbHelper.query();
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Column index 2 is taken as the stored path and is matched against
					// FileInfo.filePath below.
					rel.add(cursor.getString(2));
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
			// The helper is closed in finally, so the database is released even when reading a row
			// throws.
			dbHelper.close();
		}
		return rel;
	}

	public void getDataOfVideoCategory(FileSortHelper.SortMethod sortMethod){
		Log.d(TAG, "getDataOfVideoCategory");
		// 获取视频分类的item
		result = new ArrayList<VideoCategoryItem>();
		isCategoryLoadOK = false;

		FileCategoryHelper.FileCategory fc = FileCategoryHelper.FileCategory.Video;
		// 获取视频分类的数据
		new FileAsyncTask(this, sortMethod, fc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// 视频分类的数据查询任务。
		new CategoryAsyncTask(this, mContext, fc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onCategoryDataQueryComplete(Cursor cursor){
		// A null or empty cursor returns early without notifying the UI, so in that case only the
		// folder load can report.
		if (cursor == null) {
			Log.d(TAG, "onCategoryDataQueryComplete.cursor == null");
			return;
		} else {
			Log.d(TAG, "onCategoryDataQueryComplete." + cursor.getCount());
			if(cursor.getCount() == 0){
				cursor.close();
				return;
			}
			try {
				if (cursor.moveToFirst()) {
					do {
						FileInfo fileInfo = FileInfo.newInstance(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));

						if (mFavoriteList.contains(fileInfo.filePath)) {
							fileInfo.setFavorite(true);
						}
						// 类型 2：视频文件
						VideoCategoryItem item = new VideoCategoryItem(2, null, fileInfo);
						result.add(item);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				cursor.close();
			}
		}
		Collections.sort(result, comparator);
		callbackToUI();
	}

	@Override
	public void onPictureCategoryDataloadEnd(List<CategoryItem> categories){
		Log.d(TAG, "onPictureCategoryDataloadEnd." + categories.size());
		
		// isCategoryLoadOK is reset by each getDataOfVideoCategory call, so folder items are added
		// at most once per load.
		if (isCategoryLoadOK) {
			return;
		}
		for (CategoryItem itemCategory : categories) {
			// 类型 1：分类文件夹
			VideoCategoryItem item = new VideoCategoryItem(1, itemCategory, null);
			result.add(item);
		}
		Collections.sort(result, comparator);
		isCategoryLoadOK = true;
		callbackToUI();
	}
}
