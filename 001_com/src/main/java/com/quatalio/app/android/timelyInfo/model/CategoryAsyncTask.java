/*
 * Loads the picture or video categories for a file manager screen and delivers them twice through
 * the callback. doInBackground first fills the list from CategoryCache or, when the cache is empty
 * for this category, from the category table through CategoryDao, keeping only entries that should
 * be visible. That list, which has no counts yet, is published at once. It then queries MediaStore
 * for each entry to fill in the file count and a thumbnail path, writes the result back to the
 * cache, and hands the final list to onPostExecute. Only FileCategory.Picture and
 * FileCategory.Video produce data.
 */
package com.quatalio.app.android.timelyInfo.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.compressfunction.utils.Utils;
import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper.FileCategory;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.CategoryCache;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class CategoryAsyncTask extends AsyncTask<Void, Object, List<CategoryItem>> {
	private static final String TAG = "FileManager_CategoryAsyncTask";
	private FileCategory mFileCategory;
	private Context mContext;
	/**
	 * Receives both the early list and the final list; it may be null, in which case the results
	 * are only logged.
	 */
	private IFileOperationServiceCallback mCallback;

	public CategoryAsyncTask(IFileOperationServiceCallback iServiceCallback, Context context,
			FileCategory fileCategory) {
		this.mCallback = iServiceCallback;
		this.mContext = context;
		this.mFileCategory = fileCategory;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		List<CategoryItem> dataList = (List<CategoryItem>) values[0];
		Log.d(TAG, "onProgressUpdate:" + dataList.size());
		if (mCallback != null) {
			mCallback.onPictureCategoryDataloadEnd(dataList);
		}
	}

	@Override
	protected List<CategoryItem> doInBackground(Void... voids) {
		Log.d(TAG, "doInBackground begin.");
		List<CategoryItem> datas = new LinkedList<CategoryItem>();

		// The cache is checked per category; a filled cache skips the database, but each entry's
		// visibility is still rechecked against the filesystem.
		if (CategoryCache.getInstance().isEmpty(mFileCategory)) {
			getCategoryBasicInfo(datas);
		} else {
			getCategoryBasicInfoFromCache(datas);
		}

		// Publishing before counting lets the caller show category names while the slower
		// MediaStore queries run; the same list is then updated in place and returned.
		publishProgress(datas);
		getCountFromMediaStore(datas);
		Log.d(TAG, "doInBackground end.");
		return datas;
	}

	private void getCategoryBasicInfo(List<CategoryItem> dataList) {
		CategoryDao dao = new CategoryDao(mContext);
		Cursor cursor = null;
		// Any category other than Picture or Video leaves cursor null, so the method logs, closes
		// the database and returns with dataList unchanged.
		if (FileCategory.Picture == mFileCategory) {
			cursor = dao.queryAllOfPicture();
		} else if (FileCategory.Video == mFileCategory) {
			cursor = dao.queryAllOfVideo();
		}
		if (cursor == null) {
			Log.e(TAG, "cursor == null");
			dao.closeDatabase();
			return;
		}
		try {
			List<CategoryItem> tempList = new LinkedList<CategoryItem>();
			if (cursor.moveToFirst()) {
				do {
					String categoryName = cursor.getString(cursor.getColumnIndex(CategoryOpenHelper.FIELD_CATEGORY_NAME));
					String path = cursor.getString(cursor.getColumnIndex(CategoryOpenHelper.FIELD_PATH));
					boolean isNeedshow = true;
					// A nonzero is_show_dynamic means the entry is shown only while at least one
					// of its comma-separated paths exists; e.g. path "/a,/b" with only /b present
					// is shown.
					boolean dynamicShow = (0 == cursor.getInt(cursor
							.getColumnIndex(CategoryOpenHelper.FIELD_IS_SHOW_DYNAMIC))) ? false : true;
					if (dynamicShow) {
						isNeedshow = isNeedVisiable(Utils.splitStringBycomma(path));
					}
					boolean isDelete = (0 == cursor.getInt(cursor.getColumnIndex(CategoryOpenHelper.FIELD_IS_DELETE))) ? false
							: true;
					CategoryItem item = new CategoryItem(null, categoryName, path, isNeedshow, isDelete, "0",
							dynamicShow);

					// Non-dynamic entries keep isNeedshow true, so this adds exactly the entries
					// whose visibility check passed.
					if (!dynamicShow || (dynamicShow && isNeedshow)) {
						dataList.add(item);
					}

					// tempList keeps every row, including hidden dynamic ones, so later reads from
					// the cache can re-evaluate visibility when folders appear.
					tempList.add(item);
				} while (cursor.moveToNext());
			}
			// The cache is filled only when the whole cursor was read; an exception part way
			// through skips this put and leaves dataList partly filled.
			CategoryCache.getInstance().put(mFileCategory, tempList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor and the helper even when reading a column
			// throws.
			if (!cursor.isClosed()) {
				cursor.close();
			}
			dao.closeDatabase();
		}
	}

	/**
	 * Applies the same visibility rule as getCategoryBasicInfo to the cached rows, checking the
	 * filesystem again on every call.
	 */
	public void getCategoryBasicInfoFromCache(List<CategoryItem> dataList) {
		List<CategoryItem> tempList = CategoryCache.getInstance().get(mFileCategory);
		for (CategoryItem item : tempList) {
			if (!item.isDynamicShow()) {
				dataList.add(item);
			} else if (item.isDynamicShow() && isNeedVisiable(Utils.splitStringBycomma(item.getPath()))) {
				dataList.add(item);
			}
		}
	}

	private void getCountFromMediaStore(List<CategoryItem> dataList) {
		// Pictures are counted from the generic Files table, which is why buildSelection adds
		// image mime and media-type filters; videos use the Video table directly.
		Uri uri = null;
		if (FileCategory.Picture == mFileCategory) {
			uri = Files.getContentUri("external");
		} else if (FileCategory.Video == mFileCategory) {
			uri = Video.Media.getContentUri("external");
		} else {
			Log.e(TAG, "Unknown classification");
		}

		try {
			for (CategoryItem item : dataList) {
				// Only _ID and DATA are needed: the row count gives the total, and the first row's
				// DATA becomes the thumbnail.
				String[] columns = new String[] { BaseColumns._ID, MediaStore.MediaColumns.DATA, };
				String arg = buildSelection(item);
				Log.d(TAG, "path: '" + item.getPath() + "%'");
				Cursor cursor = mContext.getContentResolver().query(uri, columns, arg, null, null);
				Log.d(TAG, cursor == null ? "cursor2 = null" : cursor.getCount() + " items");

				// A null cursor reports "0" and no thumbnail; with no sort order given, the
				// thumbnail is whichever row the provider returns first.
				String count = cursor == null ? "0" : String.valueOf(cursor.getCount());
				String thumbPlist = null;
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int dIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					thumbPlist = cursor.getString(dIdx);
				}
				Log.d(TAG, "thumbPic: " + thumbPlist);

				item.setmCount(count);
				item.setmCategoryThumbPic(thumbPlist);

				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			// One failing query stops the loop, so later items keep their earlier count, but the
			// cache update below still runs.
			Log.e(TAG, "getCountFromMediaStore exception.", e);
		}
		// Stores the counts, thumbnails and any paths extended by addSDCardInfo back into the
		// cache for this category.
		CategoryCache.getInstance().update(dataList, mFileCategory);
	}

	/**
	 * Each comma-separated path becomes a prefix match "_data like '<path>%' or ", and
	 * addSDCardInfo closes the OR chain. For a picture item with path "/storage/emulated/0/DCIM"
	 * and no SD path, the result is "(_data like '/storage/emulated/0/DCIM%' ) and mime_type like
	 * 'image/%' and ..." followed by the size and media-type tests.
	 */
	private String buildSelection(CategoryItem item) {
		String substring = null;
		StringBuilder builder = new StringBuilder();
		String[] pathStrings = Utils.splitStringBycomma(item.getPath());

		switch (mFileCategory) {
		case Picture:
			builder.append("(");
			for (String path : pathStrings) {
				builder.append("_data like '" + escapeQuotes(path) + "%' or ");
			}
			substring = addSDCardInfo(item, builder);

			Log.d(TAG, "substring: " + substring);
			substring += ") and mime_type like 'image/%' and " + FileColumns.SIZE + "!= '' and " + FileColumns.MEDIA_TYPE
					+ " == " + FileColumns.MEDIA_TYPE_IMAGE;
			break;
		default:
			for (String path : pathStrings) {
				builder.append("_data like '" + escapeQuotes(path) + "%' or ");
			}
			substring = addSDCardInfo(item, builder);
		}

		Log.d(TAG, "buildSelection-selection: " + substring);
		return substring;
	}

	// Doubles single quotes so a path can sit inside a quoted SQL literal
	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * When a mount path is returned and the item is the camera or screenshot category, this adds
	 * one more clause for the matching folder on that storage. It also appends that folder to the
	 * item's path, so later visibility checks and the cache see it. In every other case it cuts
	 * the last three characters, removing the trailing "or " and leaving "...%' ".
	 */
	private String addSDCardInfo(CategoryItem item, StringBuilder builder) {
		String sdPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
		String substring = null;
		if (!TextUtils.isEmpty(sdPath)) {
			
			String categoryName = item.getCategory();
			if (mContext.getString(R.string.category_name_camera).equals(categoryName)) {
				// 相机
				builder.append("_data like '" + sdPath + "/DCIM%'");
				substring = builder.toString();
				item.setPath(item.getPath() + "," + sdPath + "/DCIM");
			} else if (mContext.getString(R.string.category_name_screenshot).equals(categoryName)) {
				// 截屏
				builder.append("_data like '" + sdPath + "/Pictures/Screenshots%'");
				substring = builder.toString();
				item.setPath(item.getPath() + "," + sdPath + "/Pictures/Screenshots");
			} else {
				substring = builder.substring(0, builder.length() - 3);
			}
		} else {
			substring = builder.substring(0, builder.length() - 3);
		}
		return substring;
	}

	/**
	 * Returns true on the first path that exists; an empty array yields false.
	 */
	private boolean isNeedVisiable(String[] paths) {
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(List<CategoryItem> result) {
		Log.d(TAG, "onPostExecute:" + result.size());
		super.onPostExecute(result);
		if (mCallback != null) {
			mCallback.onPictureCategoryDataloadEnd(result);
		}
	}
}
