/*
 * Loads gallery categories in the background for one media kind, picture or video. On the first
 * run the category list comes from the SQLite table through CategoryDao; after that it comes from
 * CategoryCache. The list is published to the callback at once. Each item's file count and
 * thumbnail are then read from the media store, using a WHERE clause built from the item's
 * directories, and the finished list is delivered again. Because the items are the same objects
 * held in the cache, counts, thumbnails and any appended SD card directories carry over into later
 * runs.
 */
package com.obtatec.filemanager.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.compressfunction.utils.Utils;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.CategoryCache;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CategoryAsyncTask extends AsyncTask<Void, Object, List<CategoryItem>> {
	private IFileOperationServiceCallback mCallback;
	private Context mContext;
	private static final String TAG = "FileManager_CategoryAsyncTask";
	/**
	 * 标识是图片类型的分类还是视频类型的分类
	 * */
	private FileCategoryHelper.FileCategory mFileCategory;

	public CategoryAsyncTask(IFileOperationServiceCallback callback,
			Context context,
			FileCategoryHelper.FileCategory fileCategory) {
		mCallback = callback;
		mContext = context;
		mFileCategory = fileCategory;
	}

	/**
	 * 转义SQL字符串中的单引号
	 * */
	private static String escapeSql(String s) {
		// Doubling single quotes keeps a path inside its SQL literal, e.g. /a/it's becomes
		// '/a/it''s'.
		return s == null ? null : s.replace("'", "''");
	}

	/** Appends the directory to the item's comma-separated path unless it is already there. */
	private static void addPathOnce(CategoryItem item, String dir) {
		// Items are shared with CategoryCache, so this check stops the SD directory from being
		// appended again on every later run.
		if (!Arrays.asList(Utils.splitStringBycomma(item.getPath())).contains(dir)) {
			item.setPath(item.getPath() + "," + dir);
		}
	}

	/**
	 * 向分类的path中追加SD卡的路径
	 * 1、当当前的环境是多卡环境且当前有SD卡时
	 * 2、只要相机和截图2个分类追加路径
	 * */
	private String addSDCardInfo(CategoryItem item, StringBuilder builder) {
		String substring = null;
		// The path looked up with argument 2 decides whether any SD clause is added at all; an
		// empty or null result skips it.
		String sdCardPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
		if (!TextUtils.isEmpty(sdCardPath)) {
			String category = item.getCategory();
			if (mContext.getString(R.string.category_name_camera).equals(category)) {
				// The SD card clause completes the dangling " or ". The item's path is also
				// extended once, so later readers see the extra directory too.
				builder.append("_data like '" + escapeSql(sdCardPath) + "/DCIM%'");
				substring = builder.toString();
				addPathOnce(item, sdCardPath + "/DCIM");
			} else if (mContext.getString(R.string.category_name_screenshot).
				equals(category)) {
				builder.append("_data like '" + escapeSql(sdCardPath) + "/Pictures/Screenshots%'");
				substring = builder.toString();
				addPathOnce(item, sdCardPath + "/Pictures/Screenshots");
			} else {
				// Other categories, and the no-SD case below, cut the last three characters "or ".
				// This leaves a trailing space that the SQL ignores.
				substring = builder.substring(0, builder.length() - 3);
			}			
		} else {
			substring = builder.substring(0, builder.length() - 3);
		}
		return substring;
	}

	/**
	 * Builds the media store WHERE clause from the item's directories. For Picture with paths
	 * "/a,/b" and no SD clause, the result is "(_data like '/a%' or _data like '/b%' ) and
	 * mime_type like 'image/%' and _size!= '' and media_type == " followed by the image media type
	 * constant. Other kinds get the same prefix matches without the parentheses or the image
	 * filters.
	 */
	private String buildSelection(CategoryItem item) {
		String substring = null;
		String[] paths = Utils.splitStringBycomma(item.getPath());
		StringBuilder builder = new StringBuilder();
		switch (mFileCategory) {
		case Picture:
			// The parentheses keep the OR chain apart from the AND filters appended below; without
			// them those filters would bind only to the last path.
			builder.append("(");
			// 多个path之间用"OR"连接
			for (String path : paths) {
				builder.append("_data like '" + escapeSql(path) + "%' or ");
			}
			substring = addSDCardInfo(item, builder);
			Log.d(TAG, "substring: " + substring);
			substring += ") and mime_type like 'image/%' and _size!= '' and media_type == "
					+ FileColumns.MEDIA_TYPE_IMAGE;
			break;
		default:
			for (String path : paths) {
				builder.append("_data like '" + escapeSql(path) + "%' or ");
			}
			substring = addSDCardInfo(item, builder);
			break;
		}
		Log.d(TAG, "buildSelection-selection: " + substring);
		return substring;
	}

	/**
	 * Reads the category rows for the current kind. Rows to show go into the caller's list, while
	 * every row, hidden ones included, goes into CategoryCache.
	 */
	private void getCategoryBasicInfo(List<CategoryItem> categoryBasicInfoList) {
		CategoryDao categoryDao = new CategoryDao(mContext);
		Cursor cursor = null;
		// For any kind other than Picture or Video no query runs, so the cursor stays null and the
		// list is left unchanged.
		if(FileCategory.Picture == mFileCategory){
			cursor = categoryDao.queryAllOfPicture();
		} else if (FileCategory.Video == mFileCategory) {
			cursor = categoryDao.queryAllOfVideo();
		}
		if (cursor == null) {
			Log.e(TAG, "cursor == null");
			categoryDao.closeDatabase();
			return;
		}
		try {
			int columnCategoryName = cursor.getColumnIndex("category_name");
			int columnCategoryPath = cursor.getColumnIndex("category_path");
			int columnIsDelete = cursor.getColumnIndex("is_delete");
			int columnShowDynamic = cursor.getColumnIndex("is_show_dynamic");
			List<CategoryItem> caches = new LinkedList<CategoryItem>();
			if (cursor.moveToFirst()) {
				do {
					String category = cursor.getString(columnCategoryName);
					String path = cursor.getString(columnCategoryPath);
					int showDynamic = cursor.getInt(columnShowDynamic);
					boolean dynamic = false;
					boolean isVisiable = true;
					String[] paths = Utils.splitStringBycomma(path);
					// Rows with is_show_dynamic 0 are always visible. Other rows are visible only
					// if at least one of their directories exists on disk.
					if (0 == showDynamic) {
						dynamic = false;
					} else {
						dynamic = true;
						isVisiable = isNeedVisiable(paths);
					}
					boolean canDelete = (0 != cursor.getInt(columnIsDelete)) ? true
							: false;
					CategoryItem cItem = new CategoryItem(null, category, path,
							isVisiable, canDelete, "0", dynamic);
					if (dynamic && !isVisiable) {
						// 全部的分类基本信息列表不包括没有目录的隐藏的特殊分类的
					} else {
						categoryBasicInfoList.add(cItem);
					}
					// Caching hidden dynamic rows as well lets them reappear from the cache once
					// their directory exists.
					caches.add(cItem);
				} while (cursor.moveToNext());
			}
			CategoryCache.getInstance().put(mFileCategory, caches);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// The cursor is closed first, in the finally above, before the helper's database is
			// closed.
			categoryDao.closeDatabase();
		}

	}

	/** 媒体类的文件可以直接从MediaStore获取
	 * 同时更新一下图片的缓存项
	 * */
	private void getCountFromMediaStore(List<CategoryItem> categoryBasicInfoList) {
		Uri uri = null;
		if (FileCategory.Picture == mFileCategory) {
			uri = MediaStore.Files.getContentUri("external");
		} else if(FileCategory.Video == mFileCategory) {
			uri = Video.Media.getContentUri("external");
		} else {
			Log.e(TAG, "Unknown classification");
		}
		try {
			// An exception ends the loop and leaves later items with their earlier count and
			// thumbnail, but the cache update below still runs.
			for (CategoryItem item : categoryBasicInfoList) {
				String[] columns = new String[] { FileColumns._ID,
						FileColumns.DATA };
				String selection = buildSelection(item);
				Log.d(TAG, "path: '" + item.getPath() + "%'");
				// No sort order is given, so the thumbnail is whichever row the provider returns
				// first.
				Cursor cursor = mContext.getContentResolver().query(uri,
						columns, selection, null, null);
				Log.d(TAG,
						(null == cursor) ? "cursor2 = null"
								: cursor.getCount() + " items");
				String count = (null == cursor) ? "0" : String
						.valueOf(cursor.getCount());
				String thumbPic = null;
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					thumbPic = cursor.getString(cursor
							.getColumnIndex(FileColumns.DATA));
				}
				Log.d(TAG, "thumbPic: " + thumbPic);
				item.setmCount(count);
				item.setmCategoryThumbPic(thumbPic);
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getCountFromMediaStore exception.", e);
		}
		/**更新一下缓存项
		 * */
		CategoryCache.getInstance().update(categoryBasicInfoList, mFileCategory);
	}

	/**
	 * Returns true as soon as one listed path exists; an empty array gives false.
	 */
	private boolean isNeedVisiable(String[] paths) {
		boolean isVisiable = false;
		for (String p : paths) {
			File file = new File(p);
			if (file.exists()) {
				isVisiable = true;
				break;
			}
		}
		return isVisiable;
	}

	/**
	 * Rebuilds the shown list from cached items. Dynamic items are rechecked against the file
	 * system each time, because their directories can appear or vanish between runs; the stored
	 * isVisiable flag is not consulted.
	 */
	public void getCategoryBasicInfoFromCache(
			List<CategoryItem> categoryBasicInfoList) {
		List<CategoryItem> caches = CategoryCache.getInstance().get(mFileCategory);
		for (CategoryItem item : caches) {
			if (item.isDynamicShow()) {
				String[] paths = Utils.splitStringBycomma(item.getPath());
				if (isNeedVisiable(paths)) {
					categoryBasicInfoList.add(item);
				}
			} else {
				categoryBasicInfoList.add(item);
			}
		}
	}

	/**
	 * Runs on the UI thread after publishProgress. It delivers the list before counts are filled
	 * in, so a load from the database shows counts of "0" and no thumbnails.
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		List<CategoryItem> progress = (List<CategoryItem>) values[0];
		Log.d(TAG, "onProgressUpdate:" + progress.size());
		if (null != mCallback) {
			mCallback.onPictureCategoryDataloadEnd(progress);
		}
	};

	/**
	 * Loads in two phases: the category list is published first, then the slower media store
	 * counts fill the same list, which is returned for onPostExecute.
	 */
	@Override
	protected List<CategoryItem> doInBackground(Void... params) {
		Log.d(TAG, "doInBackground begin.");
		List<CategoryItem> categoryBasicInfoList = new LinkedList<CategoryItem>();
		if (CategoryCache.getInstance().isEmpty(mFileCategory)) {
			getCategoryBasicInfo(categoryBasicInfoList);
		} else {
			getCategoryBasicInfoFromCache(categoryBasicInfoList);
		}
		publishProgress(categoryBasicInfoList);
		getCountFromMediaStore(categoryBasicInfoList);
		Log.d(TAG, "doInBackground end.");
		return categoryBasicInfoList;
	}

	/**
	 * Second delivery to the same callback method, now with counts and thumbnails set.
	 */
	@Override
	protected void onPostExecute(List<CategoryItem> result) {
		Log.d(TAG, "onPostExecute:" + result.size());
		super.onPostExecute(result);
		if (null != mCallback) {
			mCallback.onPictureCategoryDataloadEnd(result);
		}
	}
}
