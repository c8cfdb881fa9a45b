/*
 * Gives access to an SQLite cache database named sdcache.db that links package names and labels to
 * file paths. onCreate and onUpgrade only log, so the cache_pkgs and cache_path tables must
 * already exist in the database file, for instance after copyDatabase has copied the packaged
 * asset over it. initDataWithAppName then joins the two tables and turns each complete row into an
 * AppFileItem.
 */
package com.quatalio.app.android.timelyInfo.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.domain.AppFileItem;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class CommonDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "FileManager_CommonDatabaseHelper";
	public static final String DATABASE_NAME = "sdcache.db";
	public static final String DATABASE_PATH = "/data/data/com.quatalio.app.android.timelyInfo.filemanager"
			+ "/databases/";
	public static final int DATABASE_VERSION = 1;
	private Context mContext;
	/**
	 * Column names for the package table; its id column is what cache_path rows refer to through
	 * pkgid.
	 */
	public static final class CachePkgsTableMetaData implements BaseColumns {
		private CachePkgsTableMetaData() {
		}
		public static final String TABLE_NAME = "cache_pkgs";
		public static final String ID = "id";
		public static final String PKG_NAME = "pkgname";
		public static final String PKG_LABle = "pkglable";
	}
	public static final class CachePathTableMetaData implements BaseColumns {
		private CachePathTableMetaData() {
		}
		public static final String TABLE_NAME = "cache_path";
		public static final String PKG_ID = "pkgid";
		public static final String PATH = "path";
	}
	public CommonDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "onCreate.");
	}
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {
		LogUtil.d(TAG, "onUpgrade.");
	}
	/**
	 * Streams the asset with the database's name, 1024 bytes at a time, into the databases
	 * directory under the fixed package path, replacing any file there. Failures are only logged,
	 * so a caller cannot tell whether the copy happened.
	 */
	public void copyDatabase() {
		LogUtil.d(TAG, "copyDatabase.");
		OutputStream os = null;
		InputStream is = null;
		try {
			is = mContext.getAssets().open(DATABASE_NAME);
			os = new FileOutputStream("/data/data/com.quatalio.app.android.timelyInfo.filemanager"
					+ "/databases/" + DATABASE_NAME);
			byte[] buffer = new byte[1024];
			int temp = -1;
			// read returns -1 at end of stream, which ends the loop.
			while((temp = is.read(buffer)) > 0) {
				os.write(buffer, 0, temp);
			}
			os.flush();
		} catch (Exception e) {
			Log.e(TAG, "copy database exception.", e);
		} finally {
			// The output is closed before the input, each in its own try, so one failing close
			// does not skip the other.
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.e(TAG, "close outputStream exception.", e);
				}
			}
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "close inputStream exception.", e);
				}
			}
		}
	}
	/**
	 * Returns an empty set if the query fails or yields no rows.
	 */
	public Set<AppFileItem> initDataWithAppName() {
		Log.d(TAG, "initDataWithAppName.");
		String[] projection = {CachePkgsTableMetaData.TABLE_NAME+"."
				+CachePkgsTableMetaData.PKG_NAME,
				CachePkgsTableMetaData.TABLE_NAME+"."
				+CachePkgsTableMetaData.PKG_LABle,
				CachePathTableMetaData.TABLE_NAME+"."
				+CachePathTableMetaData.PATH};
		final Set<AppFileItem> data = new HashSet<AppFileItem>();  
        Cursor cursor = null;
		SQLiteDatabase db = null;
		AppFileItem item = null;
		try {
			db = getReadableDatabase();
			String table = CachePkgsTableMetaData.TABLE_NAME+","
					+CachePathTableMetaData.TABLE_NAME;
			String selection = CachePkgsTableMetaData.TABLE_NAME+"."
					+CachePkgsTableMetaData.ID+" = "
					+CachePathTableMetaData.TABLE_NAME+"."
					+CachePathTableMetaData.PKG_ID;
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(table);
			// The join comes from listing both tables in FROM and putting the id match in WHERE;
			// no arguments, grouping or ordering are used.
			cursor = builder.query(db, projection,selection,null,null,null,null);
			if(cursor != null && cursor.moveToFirst()) {
				do {
				    String appName = cursor.getString(
							cursor.getColumnIndex(
									CachePkgsTableMetaData.PKG_NAME));
					String appLabel = cursor.getString(
							cursor.getColumnIndex(
									CachePkgsTableMetaData.PKG_LABle));
					String path = cursor.getString(
							cursor.getColumnIndex(
									CachePathTableMetaData.PATH));
					
					// A row whose package name, label or path is blank after trimming is skipped.
					// A null value throws instead, and the catch below then ends the whole loop,
					// keeping only the items already added.
					if (TextUtils.isEmpty(appName.trim())
							|| TextUtils.isEmpty(appLabel.trim())
							|| TextUtils.isEmpty(path.trim())) {
						continue;
					}
					item = new AppFileItem(appName.trim(),
							             path.trim(),
							             appLabel.trim());
					// Whether equal rows collapse depends on AppFileItem's equals and hashCode.
					data.add(item);
				}while(cursor.moveToNext());
			}
		} catch(Exception e) {
			Log.e(TAG, "init data excpetion.", e);
		}finally {
			if(cursor != null) {
				cursor.close();
			}
			// The database is closed after each call; the next getReadableDatabase reopens it.
			if(db != null) {
				db.close();
			}
		}
		return data;
	}
}
