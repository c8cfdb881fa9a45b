/*
 * Gives access to a SQLite database named sdcache.db that maps package names and labels to
 * directory paths. copyDatabase fills the database file by copying the same-named asset byte for
 * byte. initDataWithAppName joins the two tables and turns each complete row into an AppFileItem.
 * onCreate and onUpgrade only log, so no tables are created here, and the join finds data only if
 * the database file already holds both tables.
 */
package com.quatalio.app.android.LookWorldSmallVideo.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.domain.AppFileItem;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class CommonDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "FileManager_CommonDatabaseHelper";
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_PATH = "/data/data/com.quatalio.app.android.LookWorldSmallVideo.filemanager/databases/";

	public static final String DATABASE_NAME = "sdcache.db";

	/**
	 * Kept for copyDatabase, which opens the bundled asset through it.
	 */
	private Context mContext;

	/**
	 * Column names of the package table; its id column is the join key that the path table's pkgid
	 * column refers to.
	 */
	public static final class CachePkgsTableMetaData implements
			BaseColumns {
		// This class cannot be instantiated
		private CachePkgsTableMetaData() {
		}

		public static final String TABLE_NAME = "cache_pkgs";

		// Other fields in the Table are inherited from BaseColumns
		public static final String ID = "id";
		public static final String PKG_NAME = "pkgname";
        public static final String PKG_LABle = "pkglable";
	}

	/**
	 * Column names of the path table; each row ties one path to a package row through pkgid, so a
	 * package with several path rows yields one joined row per path.
	 */
	public static final class CachePathTableMetaData implements
			BaseColumns {
		// This class cannot be instantiated
		private CachePathTableMetaData() {
		}

		public static final String TABLE_NAME = "cache_path";

		// Other fields in the Table are inherited from BaseColumns
		public static final String PKG_ID = "pkgid";
		public static final String PATH = "path";
	}


	public CommonDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Streams the asset in 1024-byte chunks until read returns 0 or -1, then flushes, overwriting
	 * the target file. Any failure, including a missing asset, is only logged, so callers get no
	 * signal and may be left with a partly written file. Each stream is closed in finally inside
	 * its own try, so a failed close of one does not skip the other.
	 */
	public void copyDatabase() {
		LogUtil.d(TAG, "copyDatabase.");
		InputStream open = null;
		OutputStream writableDatabase = null;
		try {
			open = this.mContext.getAssets().open(DATABASE_NAME);
			writableDatabase = new FileOutputStream(DATABASE_PATH + DATABASE_NAME);
			byte[] bytes = new byte[1024];
			int length;
			while ((length = open.read(bytes)) > 0) {
				writableDatabase.write(bytes,0,length);
			}
			writableDatabase.flush();
		} catch (Exception e) {
			Log.e(TAG, "copy database exception.", e);
		} finally {
			if (writableDatabase != null) {
				try {
					writableDatabase.close();
				} catch (IOException e) {
					Log.e(TAG, "close outputStream exception.", e);
				}
			}
			if (open != null) {
				try {
					open.close();
				} catch (IOException e) {
					Log.e(TAG, "close inputStream exception.", e);
				}
			}
		}
	}
	
	/**
	 * Runs an implicit inner join (both tables listed with a comma and a WHERE of cache_pkgs.id =
	 * cache_path.pkgid), so packages without path rows are dropped. Values are trimmed, and a row
	 * is kept only if all three are non-empty: pkgname " com.a ", label "A" and path "/x" become
	 * an item with "com.a", while a blank label drops the row. A null column makes trim throw,
	 * which the catch logs, and the items collected before that row are returned. The database is
	 * closed at the end of every call.
	 */
	public Set<AppFileItem> initDataWithAppName() {
		Log.d(TAG, "initDataWithAppName.");
		String[] projection = new String[] {
				CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.PKG_NAME,
				CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.PKG_LABle,
				CachePathTableMetaData.TABLE_NAME + "." + CachePathTableMetaData.PATH};
		Set<AppFileItem> fileList = new HashSet<AppFileItem>();
		SQLiteDatabase sdcacheDatabase = null;
		Cursor cursor = null;
		try {
			sdcacheDatabase = getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(CachePkgsTableMetaData.TABLE_NAME + ","
					+ CachePathTableMetaData.TABLE_NAME);
			cursor = qb.query(sdcacheDatabase,
					projection, CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.ID
							+ " = "
							+ CachePathTableMetaData.TABLE_NAME + "."
							+ CachePathTableMetaData.PKG_ID,
					null,
					null,
					null,
					null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					String pkgname = cursor.getString(cursor.getColumnIndex("pkgname"));
					String pkglable = cursor.getString(cursor.getColumnIndex("pkglable"));
					String dirPath = cursor.getString(cursor.getColumnIndex("path"));
					if (!TextUtils.isEmpty(pkgname.trim())
							&& !TextUtils.isEmpty(pkglable.trim())
							&& !TextUtils.isEmpty(dirPath.trim())) {
						fileList.add(new AppFileItem(pkgname.trim(), dirPath.trim(), pkglable.trim()));
					}
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, "init data excpetion.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sdcacheDatabase != null) {
				sdcacheDatabase.close();
			}
		}
		return fileList;
	}

	/**
	 * Creates no schema, so on a freshly created database the query in initDataWithAppName fails,
	 * the error is logged and an empty set is returned.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "onCreate.");
	}

	/**
	 * No migration: a version change leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d(TAG, "onUpgrade.");
	}

}
