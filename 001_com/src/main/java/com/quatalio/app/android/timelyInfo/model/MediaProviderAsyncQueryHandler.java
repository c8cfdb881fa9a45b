/*
 * Runs MediaStore queries and deletes through AsyncQueryHandlerBase and routes query results to an
 * IFileOperationServiceCallback. delete turns a FileInfo list into one SQL selection on the
 * external Files table. onQueryComplete picks the callback by token and, for the name-sorting
 * tokens, wraps the cursor in a SortCursor first. The cookie must be a
 * FileCategoryHelper.FileCategory or null, because both completion handlers cast it.
 */
package com.quatalio.app.android.timelyInfo.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AsyncQueryHandlerBase;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;
import com.quatalio.app.android.timelyInfo.filemanager.SortCursor;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaProviderAsyncQueryHandler extends AsyncQueryHandlerBase {
	
	private final static String TAG = "FileManager_MediaProviderAsyncQueryHandler";

	/**
	 * Tokens identify which query finished; the code that starts a query must pass one of these
	 * for onQueryComplete to deliver a result.
	 */
	public static final int FILE_LIST_QUERY_TOKEN = 1002;
	public static final int FILE_LIST_QUERY_SORT_NAME_TOKEN = 1003;
	public static final int FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN = 1004;
	public static final int CATEGORY_DETAIL_TOKEN = 1005;
	private IFileOperationServiceCallback mCallback;

	public MediaProviderAsyncQueryHandler(ContentResolver cr, IFileOperationServiceCallback callback) {
		super(cr);
		mCallback = callback;
	}

	@Override
	public void delete(List<FileInfo> deletedFileInfoList) {

		if (null == deletedFileInfoList || deletedFileInfoList.isEmpty()) {
			Log.e(TAG, "deleted FileInfo List == null or size <= 0");
			return;
		}

		ArrayList<String> dirPathList = new ArrayList<>();
		// Paths are collected in list order, and directories are also kept aside so that their
		// contents can be matched by prefix below.
		String[] deletePathArray = new String[deletedFileInfoList.size()];

		for (int i = 0; i < deletedFileInfoList.size(); i++) {
			deletePathArray[i] = deletedFileInfoList.get(i).filePath;
			if (deletedFileInfoList.get(i).isDir) {
				dirPathList.add(deletePathArray[i]);
			}
		}

		if (deletePathArray.length <= 0) {
			return;
		}

		// For a file /a/x.mp4 and a directory /a/d, the selection becomes _data in
		// ('/a/x.mp4','/a/d') or _data like '/a/d/%'.
		Uri uri = MediaStore.Files.getContentUri("external");
		StringBuilder whereClause = new StringBuilder(MediaStore.MediaColumns.DATA + " in (");
		for (int i = 0; i < deletePathArray.length; ++i) {
			String path = deletePathArray[i];
			// Single quotes are doubled, so a name like it's stays inside the SQL string literal
			// instead of ending it.
			if (path.contains("'")) {
				path = path.replace("'", "''");
			}
			whereClause.append("'");
			whereClause.append(path);
			whereClause.append("'");
			if (i != deletePathArray.length - 1) {
				whereClause.append(",");
			} else {
				whereClause.append(")");
			}
		}
		// The like clause also removes rows for everything under a deleted directory, which the
		// exact-match list alone would miss.
		for (int j = 0; j < dirPathList.size(); j++) {
			whereClause.append(" or " + MediaStore.MediaColumns.DATA + " like '");
			whereClause.append(dirPathList.get(j).replace("'", "''"));
			whereClause.append("/%'");
		}

		Log.d(TAG, "delete, baseUri: " + uri + ", selection: " + whereClause);
		// Token 0 and a null cookie are passed, so onDeleteComplete logs category == null and no
		// callback is told that the delete finished.
		startDelete(0, null, uri, whereClause.toString(), null);
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		Log.d(TAG, "onDeleteComplete, token: " + token + ",result: " + result
				+ ", category: " + ((null == cookie) ? "category == null" : ((FileCategoryHelper.FileCategory)cookie).toString()));
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		LogUtil.d(TAG, "onQueryComplete.");

		Log.d(TAG, "token: " + token + ",result count: " +
				((null == cursor) ? "curosr == null" : cursor.getCount())
				+ ", category: " + ((null == cookie) ? "category == null" : ((FileCategoryHelper.FileCategory)cookie).toString()));

		String sortField = MediaStore.MediaColumns.DISPLAY_NAME;
		// The cast happens before the switch, so a cookie of any other type throws here for every
		// token.
		FileCategoryHelper.FileCategory fc = (FileCategoryHelper.FileCategory) cookie;
		switch (token) {
		case FILE_LIST_QUERY_TOKEN:
			Log.d(TAG, "FILE_LIST_QUERY_TOKEN");
			mCallback.onCategoryDataQueryComplete(cursor);
			break;

		case FILE_LIST_QUERY_SORT_NAME_TOKEN:
			Log.d(TAG, "FILE_LIST_QUERY_SORT_NAME_TOKEN");
			// Name sorting uses TITLE, except for Video and Music, which sort by DISPLAY_NAME.
			if (fc != FileCategoryHelper.FileCategory.Video && fc != FileCategoryHelper.FileCategory.Music) {
				sortField = MediaStore.Files.FileColumns.TITLE;
			} else {
				sortField = MediaStore.MediaColumns.DISPLAY_NAME;
			}
			// Any exception while wrapping the cursor or inside the callback is only logged, so
			// the callback may never receive this result.
			try {
				if (cursor != null && cursor.getCount() >= 0) {
					// 对cursor重新进行排序，完成后传回
					SortCursor sortCursor = new SortCursor(cursor, sortField);
					mCallback.onCategoryDataQueryComplete(sortCursor);
				} else {
					mCallback.onCategoryDataQueryComplete(cursor);
				}
			} catch (Exception e) {
				Log.e(TAG, "onQueryComplete: exception2 = " + e);
			}
			break;

		case FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN:
			Log.d(TAG, "FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN");
			sortField = MediaStore.MediaColumns.DISPLAY_NAME;
			try {
				if (cursor != null && cursor.getCount() >= 0) {
					// 对cursor重新进行排序，完成后传回
					SortCursor sortCursor = new SortCursor(cursor, sortField, true);
					mCallback.onCategoryDataQueryComplete(sortCursor);
				} else {
					mCallback.onCategoryDataQueryComplete(cursor);
				}
			} catch (Exception e) {
				Log.e(TAG, "onQueryComplete: exception3 = " + e);
			}
			break;

		case CATEGORY_DETAIL_TOKEN:
			try{

				mCallback.onCategoryDetailDataQueryComplete(cursor);
			
			} catch (Exception e) {
				Log.e(TAG, "onQueryComplete: exception4 = " + e);
			}
			break;
		}
		
		// Runs after the dispatch for every token, including unlisted tokens that reach no
		// callback.
		super.onQueryComplete(token, cookie, cursor);
	}
}
