/*
 * Opens the SQLite file sdcache.db through the platform helper and reads package-to-path pairs
 * from it. The helper itself creates no tables. copyDatabase streams the packaged asset of the
 * same name over the file in the app's databases directory, so it has to run before
 * initDataWithAppName can find the cache_pkgs and cache_path tables. initDataWithAppName joins the
 * two tables and turns each row whose three fields are not blank into an AppFileItem. Both methods
 * log exceptions instead of throwing them, so a failure leaves the caller with a partly written
 * file or a smaller or empty set.
 */
package com.obtatec.filemanager.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.domain.AppFileItem;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class CommonDatabaseHelper extends SQLiteOpenHelper {
    /**
     * With version 1 and empty onCreate and onUpgrade, the helper never builds or migrates a
     * schema, so the tables exist only if the copied asset supplies them.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "sdcache.db";
    private static final String TAG = "FileManager_CommonDatabaseHelper";
    /**
     * copyDatabase writes to this directory plus DATABASE_NAME, so the copy is read only if this
     * is where the helper opens DATABASE_NAME.
     */
    public static final String DATABASE_PATH = "/data/data/com.obtatec.filemanager/databases/";
    private Context mContext;

    /**
     * Columns of cache_path, where each row ties one path to a package row through pkgid.
     */
    public static final class CachePathTableMetaData implements BaseColumns {
        private CachePathTableMetaData() {
        }

        public static final String TABLE_NAME = "cache_path";
        public static final String PKG_ID = "pkgid";
        public static final String PATH = "path";
    }

    /**
     * Columns of cache_pkgs, whose id is the key that cache_path.pkgid refers to.
     */
    public static final class CachePkgsTableMetaData implements BaseColumns {
        private CachePkgsTableMetaData() {
        }

        public static final String TABLE_NAME = "cache_pkgs";
        public static final String ID = "id";
        public static final String PKG_NAME = "pkgname";
        public static final String PKG_LABle = "pkglable";
    }

    public CommonDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "onCreate.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "onUpgrade.");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception is only logged, which can
     * leave a partly written database file. In the finally block each stream is closed on its own,
     * so a failing close on the output does not skip closing the input.
     */
    public void copyDatabase() {
        LogUtil.d(TAG, "copyDatabase.");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mContext.getAssets().open(DATABASE_NAME);
            out = new FileOutputStream(DATABASE_PATH + DATABASE_NAME);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "copy database exception.", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close outputStream exception.", e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "close inputStream exception.", e);
                }
            }
        }
    }

    public Set<AppFileItem> initDataWithAppName() {
        Log.d(TAG, "initDataWithAppName.");
        // Each column is qualified with its table because two tables are queried together, while
        // the getColumnIndex lookups below use the bare column names.
        String[] columns = new String[]{CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.PKG_NAME,
                CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.PKG_LABle,
                CachePathTableMetaData.TABLE_NAME + "." + CachePathTableMetaData.PATH};

        Set<AppFileItem> set = new HashSet<AppFileItem>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            // Listing both tables with the where clause makes an inner join: packages without
            // paths and paths without a package are dropped, and a package with three paths yields
            // three rows.
            builder.setTables(CachePkgsTableMetaData.TABLE_NAME + "," + CachePathTableMetaData.TABLE_NAME);
            cursor = builder.query(db, columns,
                    CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.ID + " = " + CachePathTableMetaData.TABLE_NAME
                            + "." + CachePathTableMetaData.PKG_ID, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String pkgName = cursor.getString(cursor.getColumnIndex(CachePkgsTableMetaData.PKG_NAME));
                    String pkgLabel = cursor.getString(cursor.getColumnIndex(CachePkgsTableMetaData.PKG_LABle));
                    String path = cursor.getString(cursor.getColumnIndex(CachePathTableMetaData.PATH));
                    // A row is kept only if all three values are non-empty after trimming. For
                    // example, a label of "  " drops the row. The values are stored trimmed, and
                    // the HashSet merges duplicates only as far as AppFileItem's equality allows.
                    if (!TextUtils.isEmpty(pkgName.trim()) && !TextUtils.isEmpty(pkgLabel.trim()) && !TextUtils.isEmpty(path.trim())) {
                        set.add(new AppFileItem(pkgName.trim(), path.trim(), pkgLabel.trim()));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "init data excpetion.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after each call, so every call opens it again through
            // getReadableDatabase.
            if (db != null) {
                db.close();
            }
        }
        return set;
    }
}
