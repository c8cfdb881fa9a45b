/*
 * Runs asynchronous MediaStore deletes and queries through AsyncQueryHandlerBase and hands query
 * results to an IFileOperationServiceCallback. The query token decides how a cursor is delivered:
 * unchanged, wrapped in a SortCursor, or sent to the category-detail callback. The cookie is
 * expected to be a FileCategory. Delete results are only logged.
 */
package com.vivo.wingman.lwsv.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.AsyncQueryHandlerBase;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;
import com.vivo.wingman.lwsv.filemanager.SortCursor;

import java.util.ArrayList;
import java.util.List;

public class MediaProviderAsyncQueryHandler extends AsyncQueryHandlerBase {
	private static final String TAG = "FileManager_MediaProviderAsyncQueryHandler";
	private IFileOperationServiceCallback mCallback;
	/**
	 * Tokens are chosen by whoever starts a query; onQueryComplete switches on them, and any other
	 * value reaches only the base class.
	 */
	public static final int FILE_LIST_QUERY_TOKEN = 1002;
	public static final int FILE_LIST_QUERY_SORT_NAME_TOKEN = 1003;
	public static final int FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN = 1004;
	public static final int CATEGORY_DETAIL_TOKEN = 1005;

	public MediaProviderAsyncQueryHandler(ContentResolver cr,
			IFileOperationServiceCallback callback) {
		super(cr);
		mCallback = callback;
	}

	@Override
	public void delete(List<FileInfo> fileInfos) {
		if (null == fileInfos || fileInfos.isEmpty()) {
			Log.e(TAG, "deleted FileInfo List == null or size <= 0");
			return;
		} else {
			ArrayList<String> dirPaths = new ArrayList<String>();
			// Every selected path goes into the in-list, while directory paths are also collected
			// separately so their contents can be matched by prefix.
			String[] allPaths = new String[fileInfos.size()];
			for (int i = 0; i < fileInfos.size(); i++) {
				allPaths[i] = fileInfos.get(i).filePath;
				if (fileInfos.get(i).isDir) {
					dirPaths.add(allPaths[i]);
				}
			}

			if (null != allPaths && allPaths.length > 0) {
				Uri databaseUri = MediaStore.Files.getContentUri("external");
				StringBuilder where = new StringBuilder();
				where.append(Media.DATA + " in (");
				for (int i = 0; i < allPaths.length; i++) {
					String path = allPaths[i];
					// Single quotes are doubled for SQL string literals: a path /a/it's.mp4
					// becomes '/a/it''s.mp4'.
					if (path.contains("'")) {
						path = path.replace("'", "''");
					}
					where.append("'" + path + "'");
					// Commas go between entries and the last one closes the list; for /a/x.mp4 and
					// directory /a/d the full selection is _data in ('/a/x.mp4','/a/d') or _data
					// like '/a/d/%'.
					if (i != allPaths.length - 1) {
						where.append(",");
					} else {
						where.append(")");
					}
				}
				// also match the records of everything inside deleted folders
				for(int i=0; i<dirPaths.size(); i++){
					where.append(" or "+ Media.DATA+" like '"+dirPaths.get(i).replace("'", "''")+"/%'");
				}
				Log.d(TAG, "delete, baseUri: " + databaseUri + ", selection: "
						+ where);
				// Token 0 and a null cookie mean onDeleteComplete can only log the result;
				// selection args are null because the values are inlined above.
				startDelete(0, null, databaseUri,
						where.toString(), null);
			}
		}
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		LogUtil.d(TAG, "onQueryComplete.");
		Log.d(
				TAG,
				"token: "
						+ token
						+ ",result count: "
						+ (cursor == null ? "curosr == null" : cursor
								.getCount())
						+ ", category: "
						+ (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory) cookie)
								.toString()));

		// The cast assumes every query was started with a FileCategory cookie or null; any other
		// object would throw here and in the log statement above.
		FileCategoryHelper.FileCategory category = (FileCategoryHelper.FileCategory) cookie;

		switch (token) {
		case FILE_LIST_QUERY_TOKEN:
			Log.d(TAG, "FILE_LIST_QUERY_TOKEN");
			mCallback.onCategoryDataQueryComplete(cursor);
			break;
		case FILE_LIST_QUERY_SORT_NAME_TOKEN:
			Log.d(TAG, "FILE_LIST_QUERY_SORT_NAME_TOKEN");
			String key = null;
			// Video and Music are sorted by display name, every other category by title.
			if (category == FileCategoryHelper.FileCategory.Video || category == FileCategoryHelper.FileCategory.Music) {
				key = Media.DISPLAY_NAME;
			} else {
				key = Media.TITLE;
			}
			try {
				if (cursor != null && cursor.getCount() >= 0) {
					SortCursor cursor2 = new SortCursor(cursor, key);
					mCallback.onCategoryDataQueryComplete(cursor2);
				} else {
					mCallback.onCategoryDataQueryComplete(cursor);
				}
			} catch (Exception e) {
				Log.e(TAG, "onQueryComplete: exception2 = " + e);
			}
			break;

		case FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN:
			Log.d(TAG, "FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN");
			try {
				if (cursor != null && cursor.getCount() >= 0) {
					SortCursor cursor2 = new SortCursor(cursor, Media.DISPLAY_NAME, true);
					mCallback.onCategoryDataQueryComplete(cursor2);
				} else {
					mCallback.onCategoryDataQueryComplete(cursor);
				}
			} catch (Exception e) {
				Log.e(TAG, "onQueryComplete: exception3 = " + e);
			}
			break;

		case CATEGORY_DETAIL_TOKEN:
			// The try covers only the callback, so an exception thrown by the listener is logged
			// instead of propagating.
			try {
				mCallback.onCategoryDetailDataQueryComplete(cursor);
			} catch (Exception e) {
				Log.e(TAG, "onQueryComplete: exception4 = " + e);
			}
			break;
		default:
			break;
		}

		// The base class is called after dispatch for every token, including unknown ones.
		super.onQueryComplete(token, cookie, cursor);
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		Log.d(
				TAG,
				"onDeleteComplete, token: "
						+ token
						+ ",result: "
						+ result
						+ ", category: "
						+ (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory) cookie)
								.toString()));
	}
}
