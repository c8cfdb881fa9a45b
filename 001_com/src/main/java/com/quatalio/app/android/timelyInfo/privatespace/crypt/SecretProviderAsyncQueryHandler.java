/*
 * Runs provider queries and deletes through AsyncQueryHandlerBase and hands the results to a
 * SecretCallback. Query completions are routed by token: 1001 turns the first cursor row into a
 * CategoryInfo, 1002 turns every row into FileInfo objects, and 1003 is only logged. delete()
 * splits the given paths into batched SQL selections, some matching the paths themselves and some
 * matching everything under directories, all against a Files URI found by reflection. Each
 * finished delete batch notifies the optional onAsyncQueryHandlerCallback, so one delete() call
 * can trigger it several times.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AsyncQueryHandlerBase;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * PrivateProvider异步查询处理器
 */
public class SecretProviderAsyncQueryHandler extends AsyncQueryHandlerBase {
	
	private static final String TAG = "FileManager_" + SecretProviderAsyncQueryHandler.class.getSimpleName();
	
	private SecretCallback mSecretCallback;
	/**
	 * Stays null with the two-argument constructor, and delete completions are then only logged.
	 */
	private onAsyncQueryHandlerCallback mAsyncCallback = null;
	
	/**
	 * Interface for caller deal with common queryHandler callback. 
	 *
	 */
	public interface onAsyncQueryHandlerCallback
	{
		/** Interface for provider delete data complete. */
		public void onAsyncQueryHandlerDeleteComplete();
	}

	public SecretProviderAsyncQueryHandler(ContentResolver cr, SecretCallback cb) {
        super(cr);
        mSecretCallback = cb;
    }
	
	public SecretProviderAsyncQueryHandler(ContentResolver cr, SecretCallback cb, onAsyncQueryHandlerCallback asyncCallback) {
        super(cr);
        mSecretCallback = cb;
        mAsyncCallback = asyncCallback;
    }
	
	/**
	 * Expects column 0 to hold the row id and column 1 the path; returns null if
	 * FileInfo.newInstance gives null or anything throws.
	 */
	private FileInfo getFileInfo(Cursor cursor) {
		FileInfo lFileInfo = null;
		try {
			lFileInfo = FileInfo.newInstance(cursor.getString(1));
			if(lFileInfo != null) {
				lFileInfo.dbId = cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "init file info from cursor exception: ", e);
		}
		return lFileInfo;
	}
	
	/**
	 * A null or empty cursor gives an empty list; rows with no FileInfo are skipped, and an
	 * exception ends the scan but keeps rows already read. The cursor is left open for the caller.
	 */
	private List<FileInfo> getFileInfoListByCursor(Cursor cursor) {
		List<FileInfo> lFileInfoList = new ArrayList<FileInfo>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Log.d(TAG, "getFileInfoListByCursor, id: " + cursor.getString(cursor.getColumnIndex("_id")) + 
								", data: " + cursor.getString(cursor.getColumnIndex("_data")) + 
								", MODIFIED： " + cursor.getString(cursor.getColumnIndex("date_modified")));
						FileInfo lFileInfo = getFileInfo(cursor);
						if (lFileInfo != null) {
							lFileInfoList.add(lFileInfo);
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return lFileInfoList;
	}
	
	@Override  
	protected void onDeleteComplete(int token, Object cookie, int result) {
		// The cookie must be null or a FileCategory because it is cast here; the batches sent by
		// startDelete pass null.
		Log.d(TAG, "onDeleteComplete, token: " + token + ",result: " + result + ", category: " + 
				  ((cookie == null) ? "category == null" : ((FileCategoryHelper.FileCategory)cookie).toString()));
		if(mAsyncCallback != null) {
			mAsyncCallback.onAsyncQueryHandlerDeleteComplete();
		}
	}
	
	@Override  
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		Log.d(TAG, "onQueryComplete.");
		Log.d(TAG, "token: " + token + ",result count: " + ((cursor == null) ? "curosr == null" : cursor.getCount()) +  
				", category: " + ((cookie == null) ? "category == null" : ((FileCategoryHelper.FileCategory)cookie).toString()));
		switch (token) {
		case 1001:
			try {
				// moveToFirst fails on an empty cursor, so no callback is made when there are no
				// rows.
				if (cursor != null && cursor.getCount() >= 0 && !cursor.isClosed() && cursor.moveToFirst()) {
					CategoryInfo info = new CategoryInfo((FileCategoryHelper.FileCategory)cookie, cursor.getLong(0), cursor.getLong(1));
					Log.d(TAG, "info: " + info.toString());
					if(mSecretCallback != null) {
						mSecretCallback.onCategoryInfoQueryComplete(info);
					}
				}
			}catch (Exception e) {
				Log.e(TAG, "onQueryComplete, exception: " + e);
			}finally {
				// Closed whether or not the callback ran or threw.
				if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			break;
		case 1002:
			List<FileInfo> lFileInfoList = getFileInfoListByCursor(cursor);
			Log.d(TAG, "result size: " + lFileInfoList.size());
			if(mSecretCallback != null) {
				mSecretCallback.onCategoryDataQueryComplete(lFileInfoList);
			}else {
				Log.e(TAG, "mSecretCallback == null.");
			}
			if(cursor != null) {
				cursor.close();
			}
			break;
		case 1003:
			Log.d(TAG, "thumbnails query.");
			break;
		default:
			break;
		}
	}
	
	@Override  
	public void delete(List<FileInfo> fileInfos) {
		
		// Null or empty input stops before the URI lookup or any delete.
		if(fileInfos == null || fileInfos.isEmpty()) {
			Log.e(TAG, "deleted FileInfo List == null or size <= 0");
			return;
		}
		
		ArrayList<String> mDirNames = new ArrayList<String>();
		
		// Every path, file or directory, goes into names so its own row is deleted; directory
		// paths also go into mDirNames so rows beneath them are deleted.
		String[] names = new String[fileInfos.size()];
		for(int i = 0; i < fileInfos.size(); i++) {
			names[i] = fileInfos.get(i).filePath;
			if (fileInfos.get(i).isDir)
				mDirNames.add(names[i]);
		}
		
		if(names.length <= 0) {
			Log.e(TAG, "names == null || names.length <= 0");
			return;
		}
		Uri lbaseUri = null;
		try {
			// Content URI of the private media store files table, looked up by reflection
			Method m = null;
			Class<?> localClass;
			// On any reflection failure the exception is logged and lbaseUri stays null, which is
			// still passed on.
			localClass = Class.forName("android.provider.PrivateMediaStore$Files");
			m = localClass.getMethod("getContentUri", String.class);
			lbaseUri = (Uri) m.invoke(null, "external");
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		startDelete(mDirNames, names, lbaseUri);
	}
	
	private void startDelete(ArrayList<String> mDirNames, String[] names, Uri lbaseUri) {
		startDeleteFile(names, lbaseUri);
		startDeleteDir(mDirNames, names, lbaseUri);
	}
	
	private void startDeleteFile(String[] names, Uri uri) {
		StringBuilder selection = new StringBuilder("_data in (");
		for(int i = 0; i < names.length; i++) {
			String name = names[i];
			if(name.contains("'")) {
				//处理字符串中存在‘这种情况。
				name = name.replace("'", "''");
			}
			// The quotes make each path an SQL string literal, which is why embedded quotes are
			// doubled above.
			selection.append("'" + name + "'");
			// A batch closes at i = 50, 100 and so on, so the first holds 51 names and later ones
			// 50. For 120 names, deletes go out at i = 50, 100 and 119 with 51, 50 and 19 names.
			if(i > 0 && i % 50 == 0) {
				selection.append(")");
				Log.d(TAG, "delete, baseUri: " + uri.toString() + ", selection: " + selection.toString());
				startDelete(0, null, uri, selection.toString(), null);
				selection = new StringBuilder("_data in (");
			}else if(i == names.length - 1){
				selection.append(")");
				Log.d(TAG, "delete, baseUri: " + uri.toString() + ", selection: " + selection.toString());
				startDelete(0, null, uri, selection.toString(), null);
			}else {
				selection.append(",");
			}
		}
	}
	
	private void startDeleteDir(ArrayList<String> mDirNames, String[] names, Uri uri) {
		// Each directory becomes a "_data like 'dir/%'" term matching every path below it, and
		// terms in a batch are joined with "or".
		StringBuilder selection = new StringBuilder("_data like '");
		for (int i = 0; i < mDirNames.size(); i++) {
			selection.append(mDirNames.get(i).replace("'", "''"));
			selection.append("/%' ");
			// The first batch holds six directories. With 8 directories, deletes go out at i = 5
			// (dirs 0 to 5) and i = 7 (dirs 6 and 7); an empty list sends none.
			if (i > 0 && i % 5 == 0) {// delete for 5 dirs 
				Log.d(TAG, "delete, baseUri: " + uri.toString() + ", selection: " + selection.toString());
				startDelete(0, null, uri, selection.toString(), null);
				selection = new StringBuilder("_data like '");
			} else if (i == mDirNames.size() - 1) {
				Log.d(TAG, "delete, baseUri: " + uri.toString() + ", selection: " + selection.toString());
				startDelete(0, null, uri, selection.toString(), null);
				selection = new StringBuilder("_data like '");
			}else {
				selection.append(" or _data like '");
			}
		}
	}
}
