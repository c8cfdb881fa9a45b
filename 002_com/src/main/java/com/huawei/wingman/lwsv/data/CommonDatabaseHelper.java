/*
 * Opens a prebuilt SQLite cache database that ships in the app's assets and reads package-to-path
 * records from it. onCreate and onUpgrade only log, so the tables are not built here. copyDatabase
 * must write the asset file into the databases directory before initDataWithAppName can find the
 * two tables. initDataWithAppName joins the packages table to the paths table on the package id.
 * It turns each row with a non-blank name, label and path into an AppFileItem.
 */
package com.huawei.wingman.lwsv.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.wingman.lwsv.domain.AppFileItem;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class CommonDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "FileManager_CommonDatabaseHelper";
    /**
     * Target directory for copyDatabase; joined with DATABASE_NAME it gives the full path of the
     * file the asset is written to.
     */
    public static final String DATABASE_PATH = "/data/data/com.vivo.wingman.lwsv.filemanager/databases/";
    public static final String DATABASE_NAME = "sdcache.db";
    public static final int DATABASE_VERSION = 1;
    private Context mContext;

    /**
     * Column names for the packages table; ID is the key that CachePathTableMetaData.PKG_ID points
     * at in the join below.
     */
    public static final class CachePkgsTableMetaData implements BaseColumns {
        private CachePkgsTableMetaData() {
        }

        public static final String TABLE_NAME = "cache_pkgs";
        public static final String ID = "id";
        public static final String PKG_NAME = "pkgname";
        public static final String PKG_LABle = "pkglable";
    }

    /**
     * Column names for the paths table; each row links one path to a package row through PKG_ID.
     */
    public static final class CachePathTableMetaData implements BaseColumns {
        private CachePathTableMetaData() {
        }

        public static final String TABLE_NAME = "cache_path";
        public static final String PKG_ID = "pkgid";
        public static final String PATH = "path";
    }

    /**
     * The context is kept because copyDatabase reads the asset through it.
     */
    public CommonDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Only logs: the tables are expected to come from the copied asset file, so nothing is created
     * when the helper first opens an empty database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "onCreate.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "onUpgrade.");
    }

    /**
     * Copies the asset named sdcache.db byte for byte to DATABASE_PATH + DATABASE_NAME. A
     * FileOutputStream opened this way replaces any existing file there. Exceptions are logged and
     * not thrown, so the caller gets no sign that the copy failed.
     */
    public void copyDatabase() {
        LogUtil.d(TAG, "copyDatabase.");
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = mContext.getAssets().open(DATABASE_NAME);
            outputStream = new FileOutputStream(outFileName);
            // Reads in 1 KB chunks and writes only the bytes actually read; read returns -1 at end
            // of stream, which ends the loop.
            byte[] buff = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }
            outputStream.flush();
        } catch (Exception e) {
            Log.e(TAG, "copy database exception.", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close outputStream exception.", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close inputStream exception.", e);
                }
            }
        }
    }

    /**
     * Returns a set that is empty, never null, when the query fails or finds no rows. Rows go into
     * a HashSet, so whether identical rows are kept once depends on AppFileItem's equals and
     * hashCode.
     */
    public Set<AppFileItem> initDataWithAppName() {
        Log.d(TAG, "initDataWithAppName.");
        // Columns are qualified with the table name because the query spans both tables.
        String[] projection = new String[] {
        		CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.PKG_NAME,
        		CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.PKG_LABle,
        		CachePathTableMetaData.TABLE_NAME + "." + CachePathTableMetaData.PATH };
        // Join condition: with both tables listed in setTables, this WHERE clause pairs each path
        // row with its package row. For example, a package row with id 3 matches every path row
        // whose pkgid is 3.
        String selection = CachePkgsTableMetaData.TABLE_NAME + "." + CachePkgsTableMetaData.ID
        		+ " = " + CachePathTableMetaData.TABLE_NAME + "." + CachePathTableMetaData.PKG_ID;
        Set<AppFileItem> appFileItems = new HashSet<AppFileItem>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(CachePkgsTableMetaData.TABLE_NAME + "," + CachePathTableMetaData.TABLE_NAME);
            cursor = builder.query(db, projection, selection, null, null, null, null);
            // moveToFirst returns false on an empty result, so the loop body never runs when there
            // are no rows.
            if (cursor != null && cursor.moveToFirst()) {
            	do {
                    String pakName = cursor.getString(cursor.getColumnIndex(CachePkgsTableMetaData.PKG_NAME));
                    String label = cursor.getString(cursor.getColumnIndex(CachePkgsTableMetaData.PKG_LABle));
                    String path = cursor.getString(cursor.getColumnIndex(CachePathTableMetaData.PATH));
                    // A row is skipped if any of the three values is blank after trimming. The
                    // stored values are trimmed too, so " x " is kept as "x".
                    if (!TextUtils.isEmpty(pakName.trim()) && !TextUtils.isEmpty(label.trim())
                    		&& !TextUtils.isEmpty(path.trim())) {
                        appFileItems.add(new AppFileItem(pakName.trim(), path.trim(), label.trim()));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "init data excpetion.", e);
            if (db != null) {
            	db.close();
            }
        } finally {
            // The finally block releases the cursor and the database on both the normal and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return appFileItems;   
    }
}
