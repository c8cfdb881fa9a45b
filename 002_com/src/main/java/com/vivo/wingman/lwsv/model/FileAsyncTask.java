/*
 * Runs one media-store query for a file category off the main thread and hands the resulting
 * cursor to a callback. The content URI, selection and sort order come from FileCategoryHelper,
 * with one override for music sorted by date. The projection gains DISPLAY_NAME only when sorting
 * by name. The cursor is not closed here, so whoever receives it in onCategoryDataQueryComplete
 * owns it, and it may be null.
 */
package com.vivo.wingman.lwsv.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper.FileCategory;
import com.vivo.wingman.lwsv.filemanager.FileSortHelper;
import com.vivo.wingman.lwsv.filemanager.FileSortHelper.SortMethod;

public class FileAsyncTask extends AsyncTask<Void, Void, Cursor> {

	private static final String TAG = "FileManager_FileAsyncTask";

	private IFileOperationServiceCallback mCallback;
	private FileSortHelper.SortMethod mSort;
	private FileCategory mFileCategory;
	private Context mContext;

	/**
	 * The application singleton is used as the context, so the task holds no reference to an
	 * activity.
	 */
	public FileAsyncTask(IFileOperationServiceCallback callback,
			FileSortHelper.SortMethod sort, FileCategory fc) {
		mCallback = callback;
		mContext = AmigoFileManagerApp.getInstance();
		mSort = sort;
		mFileCategory = fc;
	}

	@Override
	protected Cursor doInBackground(Void... params) {
		Log.d(TAG, "doInBackground begin.");

		final Uri uri = FileCategoryHelper.getContentUriByCategory(mFileCategory);
		if (uri == null) {
			Log.e(TAG, "invalid uri, category:");
			return null;
		}
		Log.d(TAG, "uri: " + uri.toString());

		final String selection = FileCategoryHelper.buildSelectionByCategory(mFileCategory);
		Log.d(TAG, "selection: " + selection);

		String sortOrder = null;
		// Music sorted by date does not use buildSortOrder; it is ordered newest-modified first.
		if (FileCategory.Music == mFileCategory && SortMethod.date == mSort) {
			// music sorted by date uses its own sort order
			sortOrder = "date_modified desc";
		} else {
			sortOrder = FileCategoryHelper.buildSortOrder(mSort);
		}

		Cursor cursor = null;
		if (null == mContext) {
			Log.e(TAG, "mContext == null: " + (mContext == null));
			return null;
		}
		try {
			// DISPLAY_NAME is fetched only for name sorting; the other sorts use just the four
			// shared columns.
			if (mSort == SortMethod.name) {
				final String[] projection = { Media._ID, Media.DATA, Media.SIZE, Media.DATE_MODIFIED,
						Media.DISPLAY_NAME };

				cursor = mContext.getContentResolver().query(uri, projection, selection, null,
						sortOrder);
			} else {
				final String[] projection = { Media._ID, Media.DATA, Media.SIZE, Media.DATE_MODIFIED };

				cursor = mContext.getContentResolver().query(uri, projection, selection, null,
						sortOrder);
			}
		} catch (Exception ex) {
			// A failed query is logged and gives a null cursor, which reaches the callback like
			// any other result.
			Log.e(TAG, "sahara, FileAsyncTask query exception.", ex);
		}

		Log.d(TAG, "doInBackground end.");
		return cursor;
	}

	/**
	 * Runs on the main thread. The callback gets the cursor even when it is null, so it must
	 * handle both; a null mCallback means the result is dropped and nobody closes the cursor.
	 */
	@Override
	protected void onPostExecute(Cursor result) {
		Log.d(TAG, "onPostExecute. " + (result != null ? result.getCount() : "cursor == null"));
		if (null != mCallback) {
			mCallback.onCategoryDataQueryComplete(result);
		}
		super.onPostExecute(result);
	}
}
