/*
 * Keeps a SQLite table that maps storage folder names to the app packages that own them, per
 * storage (internal or SD card), and answers lookups by folder name. On open, the table is created
 * if it is absent. Once the SharedPreferences flag is unset, the table is filled from a bundled
 * data set and then given the display labels of installed apps from the package manager. An
 * upgrade from version 1 backs up rows to a temp table, rebuilds the table, copies the rows back
 * and reinitializes. Callers add folders through the insert methods, which skip certain packages,
 * already known folders and a logs folder; isAppFile widens a row's storage value when the same
 * folder appears on the other storage.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.data.CommonDatabaseHelper;
import com.quatalio.app.android.timelyInfo.domain.AppFileItem;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用文件夹数据库
 *
 */
public class AppFileDatabaseHelper extends SQLiteOpenHelper {
    /**
     * database name
     */
    private static final String DATABASE_NAME = "file_explorer";
    /**
     * onUpgrade migrates only when the old version is 1; upgrading from any other older version
     * changes nothing.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String TABLE_NAME = "appfile";
    private static final String TAG = "FileManager_AppFileDatabaseHelper";

    /**
     * Holds copied rows only during onUpgrade; restoreData drops it afterwards whether or not the
     * copy back succeeded.
     */
    private static final String TEMP_TABLE_NAME = "temp_appfile";

    public final static String FIELD_ID = "_id";
    // 存储位置是否sd卡 (0/1: 内置/sd卡)
    public final static String IS_SDCARD = "is_sdcard";
    // 应用名称
    public final static String FIELD_APP = "app_name";
    // 存储位置
    public final static String FIELD_LOCATION = "location";
    // 应用显示名称
    public final static String FIELD_NAME = "name";
    // 扫描到的数据类型（0/1: app本身创建的数据/库默认文件夹）
    public final static String FIELD_DATA_TYPE = "data_type";
    // 描述信息
    public final static String FIELD_DESCRIPTION = "Description";

    /**
     * data type of records initialized from the bundled database
     */
    public static final int DATA_IS_INTERNAL = 1;

    /**
     * Same columns, types and defaults as the main table built in onCreate, so restoreData can
     * copy rows back with a plain select * without naming columns.
     */
    private static final String CREATE_TEMP_TABLE_SQL = " CREATE TABLE IF NOT EXISTS " + TEMP_TABLE_NAME + " (" + FIELD_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IS_SDCARD
            + " INTEGER NOT NULL DEFAULT -1, " + FIELD_APP
            + " TEXT NOT NULL DEFAULT '', " + FIELD_LOCATION
            + " TEXT NOT NULL DEFAULT '', " + FIELD_NAME
            + " TEXT NOT NULL DEFAULT '', " + FIELD_DATA_TYPE
            + " INTEGER NOT NULL DEFAULT 0, " + FIELD_DESCRIPTION
            + " TEXT NOT NULL DEFAULT ''" + ");";

    // 备份的时候用到
    private static final String INSERT_DATA_INTO_TEMP_TABLE = "INSERT INTO " + TEMP_TABLE_NAME + "(" + FIELD_ID + ", " + IS_SDCARD + ", " + FIELD_APP + ", " + FIELD_LOCATION + ") "
            + "select * " + "from " + TABLE_NAME + " where " + FIELD_ID
            + " > 2326 ;";

    /**
     * SharedPreferences key, stored in a preferences file named after the database, that marks the
     * initial data as loaded; initDataIfNeed reads it and setFlag writes it.
     */
    private static final String IS_INIT_DATA = "is_init_data";

    /**
     * Relies on both tables having identical column lists in the same order; restoreData handles
     * any failure here by rebuilding an empty table.
     */
    private static final String INSERT_DATA_INTO_TABLE_NAME = "INSERT INTO " + TABLE_NAME + " select * from "
            + TEMP_TABLE_NAME + ";";

    /**
     * 使用默认值 app定义
     */
    public static final int APP_DISPLAY_INTERNAL = 0;
    /**
     * These values are stored in the is_sdcard column: 0 internal, 1 SD card, 2 both; isAppFile
     * writes 2 when a known folder is seen on the other storage.
     */
    public static final int APP_DISPLAY_SDCARD = 1;
    public static final int APP_DISPLAY_ALL = 2;

    /**
     * Used for the package manager, the SharedPreferences and the common database helper.
     */
    private Context mContext;

    public AppFileDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * back up old data when update to database version 5.
     *
     * @param db
     */
    private void backUpData(final SQLiteDatabase db) {
        // Runs inside onUpgrade before the main table is dropped. If creating or filling the temp
        // table throws, the temp table is dropped, so restoreData's copy then fails and falls back
        // to an empty rebuilt table.
        Log.i(TAG, "backUpData begin.");

        try {
            Log.d(TAG, "create temp table sql: " + CREATE_TEMP_TABLE_SQL);
            db.execSQL(CREATE_TEMP_TABLE_SQL);
            Log.d(TAG, "insert data into temp table: " + INSERT_DATA_INTO_TEMP_TABLE);
            db.execSQL(INSERT_DATA_INTO_TEMP_TABLE);
        } catch (Exception e) {
            Log.e(TAG, "backup data exception.", e);
            db.execSQL("DROP TABLE IF EXISTS " + TEMP_TABLE_NAME);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TEMP_TABLE_NAME);
        }

        Log.i(TAG, "backUpData end.");
    }

    /**
     * 创建一个ContentValues
     *
     * @param isSdcard
     * @param appName
     * @param location
     * @return
     */
    private ContentValues createValues(int isSdcard, String appName,
                                       String location) {
        // Integer overload: the storage value is written as given, so update can store
        // APP_DISPLAY_ALL (2), which the boolean overload cannot. Only these three columns are
        // set; name, data_type and description keep their defaults on insert or stay unchanged on
        // update.
        ContentValues values = new ContentValues();
        values.put(IS_SDCARD, isSdcard);
        values.put(FIELD_APP, appName);
        values.put(FIELD_LOCATION, location);
        return values;
    }

    private void dropTable(SQLiteDatabase db, String table) {
        Log.d(TAG, "DROP TABLE IF EXISTS " + table);
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    private Map<String, String> getApps() {
        // Builds a package-name-to-label map of installed packages; returns null only when the
        // package manager gives a null list, and may return an empty map.
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        if (packages == null) {
            Log.e(TAG, "packages is null.");
            return null;
        }

        Map<String, String> appsMap = new HashMap<String, String>();
        Log.i(TAG, "packages size: " + packages.size());
        for (PackageInfo packageInfo : packages) {
            // Packages without a version name are skipped entirely, even if they have a label.
            if (packageInfo.versionName == null) {
                Log.e(TAG, "version name == null.");
                continue;
            }
            final String appName = packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
            final String packageName = packageInfo.packageName;
            if ((!(TextUtils.isEmpty(appName))) && (!(TextUtils.isEmpty(packageName)))) {
                appsMap.put(packageName, appName);
            }
        }
        return appsMap;
    }

    /**
     * Fills the name column of existing rows with current labels of installed apps; no rows are
     * inserted, so installed apps absent from the table gain nothing.
     */
    private void initAppsInfoWhatInstalled(final SQLiteDatabase db) {
        Log.i(TAG, "initAppsInfoWhatInstalled.");
        Map<String, String> appsMap = getApps();
        // A null or empty map ends here, before any transaction is opened.
        if (appsMap == null || appsMap.size() <= 0) {
            Log.e(TAG, "apps what installed is null or size <= 0.");
            return;
        }
        updateToDB(db, appsMap);
    }

    /**
     * init data.
     *
     * @param db
     */
    private void initData(final SQLiteDatabase db) {
        // Unlike initDataIfNeed, this ignores the flag, so a table rebuilt during upgrade always
        // gets the bundled and installed-app data. It then sets the flag, so the onOpen that
        // follows the upgrade does not load the data a second time.
        Log.i(TAG, "initData.");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(DATABASE_NAME,
                Context.MODE_PRIVATE);

        initDatabase(db);

        setFlag(sharedPreferences);
    }

    /**
     * init data.
     *
     * @param db
     */
    private void initDataIfNeed(final SQLiteDatabase db) {
        Log.i(TAG, "initDataIfNeed.");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(DATABASE_NAME,
                Context.MODE_PRIVATE);

        // Defaults to false, so a fresh install or cleared app data triggers loading on the first
        // open. If the table was recreated empty while the flag is already true, nothing is
        // reloaded.
        boolean isInit = sharedPreferences.getBoolean(IS_INIT_DATA, false);

        Log.d(TAG, "is init data: " + isInit);
        if (!isInit) {
            initDatabase(db);

            setFlag(sharedPreferences);
        }
    }

    /**
     * initDatabase
     */
    private void initDatabase(final SQLiteDatabase db) {
        Log.d(TAG, "initDatabase.");

        // Order matters: copyDatabase runs before initDataWithAppName reads items, and
        // installed-app labels are applied only after the bundled rows exist, since updateToDB
        // only changes matching rows.
        CommonDatabaseHelper dbHelper = new CommonDatabaseHelper(mContext);
        final long timeInit = System.nanoTime();
        dbHelper.copyDatabase();
        final long timeCopy = System.nanoTime();
        Set<AppFileItem> datas = dbHelper.initDataWithAppName();
        final long timeInitData = System.nanoTime();
        insertValuesWithAppName(db, datas);
        final long timeInsert = System.nanoTime();
        // init apps which installed by user.
        initAppsInfoWhatInstalled(db);

        // Durations are differences of System.nanoTime readings; the installed-apps step is not
        // timed.
        LogUtil.d(
                TAG,
                "used time, copy database: " + (timeCopy - timeInit)
                        + "(ns), init data: " + (timeInitData - timeCopy)
                        + "(ns), insert values: " + (timeInsert - timeInitData)
                        + "(ns)");
    }

    /**
     * Each item yields two rows, one with is_sdcard 0 and one with 1, both marked
     * DATA_IS_INTERNAL. The package name goes into app_name and the display name into name, so for
     * example 100 items insert 200 rows.
     */
    private void insertValuesWithAppName(final SQLiteDatabase db, final Set<AppFileItem> datas) {
        Log.d(TAG, "insertValuesWithAppName, data size: " + datas.size());
        try {
            // All inserts share one transaction: if anything throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the whole batch. SQLiteDatabase.insert reports
            // a failed row by returning -1 rather than throwing, so such rows are skipped without
            // a rollback.
            db.beginTransaction();
            for (AppFileItem item : datas) {
                ContentValues values = new ContentValues();
                values.put(FIELD_APP, item.getPackageName());
                values.put(FIELD_LOCATION, item.getLocation());
                values.put(FIELD_NAME, item.getAppName());
                values.put(FIELD_DATA_TYPE, DATA_IS_INTERNAL);
                values.put(IS_SDCARD, 0);
                db.insert(TABLE_NAME, null, values);
                // The same ContentValues is reused, so the second row differs from the first only
                // in is_sdcard.
                values.put(IS_SDCARD, 1);
                db.insert(TABLE_NAME, null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "insert data exception.", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns true when the package name contains any of three fixed substrings or is in
     * Util.mDefaultApp; neither insert method records such packages. A null packageName throws
     * NullPointerException at the first indexOf.
     */
    private boolean isDefaultApp(String packageName) {
        if (packageName.indexOf("amigo") != -1) {
            return true;
        }
        if (packageName.indexOf("gionee") != -1) {
            return true;
        }
        if (packageName.indexOf("gn.") != -1) {
            return true;
        }
        // This is an exact membership test, unlike the substring checks above.
        if (Util.mDefaultApp.contains(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * restore data.
     *
     * @param db
     */
    private void restoreData(final SQLiteDatabase db) {
        // Copies all backed-up rows into the freshly created table. If the copy throws, including
        // when backUpData has already dropped the temp table, the main table is dropped and
        // recreated empty. The temp table is dropped in every case.
        Log.i(TAG, "restoreData begin.");
        try {
            Log.d(TAG, "insert data into table: " + INSERT_DATA_INTO_TABLE_NAME);
            db.execSQL(INSERT_DATA_INTO_TABLE_NAME);
        } catch (Exception e) {
            // drop table appfile
            db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TABLE_NAME);
            // recreate appfile
            onCreate(db);
        } finally {
            // drop temp table
            db.execSQL("DROP TABLE IF EXISTS " + TEMP_TABLE_NAME);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TEMP_TABLE_NAME);
        }
        Log.i(TAG, "restoreData end.");
    }


    /**
     * set some flags to SharedPreferences.
     *
     * @param sp
     */
    private void setFlag(SharedPreferences sp) {
        // commit writes synchronously; its boolean result is not checked.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_INIT_DATA, true);
        editor.commit();
    }

    /**
     * Matching is by app_name, which holds the package name. A package with no row updates
     * nothing, and one package can update several rows, such as its internal and SD card rows.
     * Rollback works as in insertValuesWithAppName.
     */
    private void updateToDB(SQLiteDatabase db, Map<String, String> appsMap) {
        try {
            db.beginTransaction();
            for (Map.Entry<String, String> entry : appsMap.entrySet()) {
                ContentValues values = new ContentValues();
                values.put(FIELD_NAME, entry.getValue());
                String[] args = new String[]{entry.getKey()};
                db.update(TABLE_NAME, values, FIELD_APP + " = ? ", args);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "update data exception.", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * 向表中插入一条记录
     *
     * @param isSdcard        位置（内置或外置sd卡）
     * @param appName         应用名称
     * @param file
     * @return 记录id, 未插入时为-1
     */
    public long insert(boolean isSdcard, String appName, String file) {
        Log.d(TAG, "insert, " + IS_SDCARD + ": " + isSdcard + ", " + FIELD_APP + ": " + appName + ", " + FIELD_LOCATION + ": ");
        // Takes the fourth slash-separated segment: "/mnt/sdcard/Foo/bar" splits to "", "mnt",
        // "sdcard", "Foo", "bar", giving "Foo". A path with fewer segments throws
        // ArrayIndexOutOfBoundsException. This overload stores the segment without a leading
        // slash, whereas insert(AppFileItem) stores it with one.
        final String location = file.split("/")[3];
        Log.i(TAG, "SQLiteDatabase insert app_name=" + appName);
        // Skips default packages, folders that already have a row and "logs". Because of the
        // short-circuit order, isAppFile, which may also widen an existing row's storage value,
        // runs only for non-default packages. Returns -1 when skipped or when the insert fails.
        if ((!isDefaultApp(appName))&&  !isAppFile(isSdcard, location) && !location.equals("logs")) {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.insert(TABLE_NAME, null, createValues(isSdcard, appName,
                    location));
        }
        return -1;
    }

    /**
     * 文件是否存在应用表中
     *
     * @param isSdcard 是否sd卡
     * @param location 位置
     * @return 文件是否存在
     */
    public boolean isAppFile(boolean isSdcard, String location) {
        // Looks up rows by exact location and reports whether any exists, whatever its storage
        // value; any exception is caught and yields false.
        boolean existData = false;
        String[] selectionArgs = {location};
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.query(TABLE_NAME, null, "location=?",
                    selectionArgs, null, null, null);
            if (cursor != null) {
                // 记录的存储位置与当前不一致时，更新为全部显示
                if (cursor.moveToFirst() && ((cursor.getString(1).equals("0") && isSdcard) || (cursor.getString(1).equals("1") && !isSdcard))) {
                    update(cursor.getInt(0), AppFileDatabaseHelper.APP_DISPLAY_ALL, cursor.getString(2), location);
                }
                if (cursor.getCount() > 0) {
                    existData = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return existData;
    }

    /**
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate.");
        // isAppFile relies on the column order fixed here, and the temp table mirrors it. IF NOT
        // EXISTS lets onOpen and restoreData call this without error when the table already
        // exists.
        db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IS_SDCARD + " INTEGER NOT NULL DEFAULT -1, " + FIELD_APP + " TEXT NOT NULL DEFAULT '', "
                + FIELD_LOCATION + " TEXT NOT NULL DEFAULT '', " + FIELD_NAME + " TEXT NOT NULL DEFAULT '', "
                + FIELD_DATA_TYPE + " INTEGER NOT NULL DEFAULT 0, " + FIELD_DESCRIPTION + " TEXT NOT NULL DEFAULT ''"
                + ");");
    }


    public void onDatabaseChanged() {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.i(TAG, "onOpen.");
        // 表不存在时重新创建
        if (!tabbleIsExist(TABLE_NAME, db)) {
            onCreate(db);
        }
        initDataIfNeed(db);
    }

    /**
     * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade, oldVersion=" + oldVersion + ", newVersion: "
                + newVersion);
        // These steps must run in this order: the backup must exist before the drop, and the
        // restore needs the recreated table.
        if (oldVersion == 1) {
            // step-1: 备份数据库
            backUpData(db);
            // step-2: 删除原有库
            dropTable(db, TABLE_NAME);
            // step-3: Create 新的数据库
            onCreate(db); // 重建数据库
            // step-4: 恢复数据
            restoreData(db);
            // init data: including bundled data and installed apps.
            initData(db);
        }
    }

    /**
     * query items for location.
     *
     * @param location
     * @return
     */
    public Cursor query(String location) {
        // Exact, case-sensitive match on location; the caller owns the returned cursor and must
        // close it.
        Log.d(TAG, "query, " + FIELD_LOCATION + ": " + location);
        SQLiteDatabase db = this.getReadableDatabase();
        String[] selectionArgs = {location};
        return db.query(TABLE_NAME, null, FIELD_LOCATION + "=?",
                selectionArgs, null, null, null);
    }

    /**
     * @param location
     * @return
     * @see #query(String)
     */
    public Cursor queryIgnoreCase(String location) {
        // Lowercases both the column and the argument so that case differences are ignored; a null
        // location throws at toLowerCase.
        Log.d(TAG, "queryIgnoreCase, " + FIELD_LOCATION + ": " + location + ", lowerCase: " + location.toLowerCase());
        SQLiteDatabase db = this.getReadableDatabase();
        String[] selectionArgs = {location.toLowerCase()};
        return db.query(TABLE_NAME, null, "lower(" + FIELD_LOCATION + ") = ? ",
                selectionArgs, null, null, null);
    }

    /**
     *
     * @param tableName
     * @return
     */
    public boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
        // Counts sqlite_master entries of type table that have the trimmed name. A null name, a
        // failed query or any caught exception gives false.
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor c = null;
        try {
            String sql = "select count(*) as c from Sqlite_master " + " where type ='table' and name = ? ";
            c = db.rawQuery(sql, new String[]{tableName.trim()});
            if ((c != null) && (c.moveToNext())) {
                int count = c.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        LogUtil.d(TAG, "SQLiteDatabase tabbleIsExist result=" + result);
        return result;
    }

    /**
     * 更新一条数据（通过id）
     *
     * @param id          id
     * @param isSdcard    位置（0/1/2: 内置/sd卡/全部）
     * @param appName     应用名称
     * @param location    存储位置
     */
    public void update(int id, int isSdcard, String appName, String location) {
        // Replaces is_sdcard, app_name and location on the row with this _id; other columns are
        // untouched, and nothing changes if no row has that id.
        Log.d(TAG, "update, id: " + id + ", " + IS_SDCARD + ": " + isSdcard + ", " + FIELD_APP + ": " + appName + ", " + FIELD_LOCATION + ": " + location);
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = {Integer.toString(id)};

        db.update(TABLE_NAME, createValues(isSdcard, appName, location),
                FIELD_ID + "=?", args);
    }

    /**
     * 创建一个ContentValues
     *
     * @param isSdcard    存储位置是否sd卡
     * @param appName     应用名称
     * @param location    存储位置
     * @return 创建ContentValue
     */
    private ContentValues createValues(boolean isSdcard, String appName, String location) {
        // Maps true to 1 and false to 0, so only the two single-storage values can be written
        // through this overload.
        ContentValues values = new ContentValues();
        if (isSdcard) {
            values.put(IS_SDCARD, 1);
        } else {
            values.put(IS_SDCARD, 0);
        }
        values.put(FIELD_APP, appName);
        values.put(FIELD_LOCATION, location);
        return values;
    }

    /**
     *
     * @param locations
     * @return
     */
    public Cursor queryIgnoreCase(List<String> locations) {
        // Returns null, not an empty cursor, for a null or empty list, so callers must check for
        // it. The placeholder count matches the list size: three locations give "? , ? , ?". Each
        // argument is lowercased to match lower(location).
        Log.d(TAG, "queryIgnoreCase, " + FIELD_LOCATION + "s: " + ((locations == null) ? "null" : locations.size()));
        if ((null == locations) || locations.isEmpty()) {
            Log.d(TAG, "locations is null or empty!");
            return null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        for (int i = 1; i < locations.size(); i++) {
            sb.append(" , ?");
        }
        String where = "lower(" + FIELD_LOCATION + ") in ( " + sb.toString() + " )";
        Log.d(TAG, "TAG, where: " + where.toString());
        String[] selectionArgs = new String[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            selectionArgs[i] = locations.get(i).toLowerCase();
            Log.d(TAG, "TAG, where value: " + selectionArgs[i]);
        }
        return db.query(TABLE_NAME, null, where, selectionArgs, null, null, null);
    }

    public long insert(AppFileItem item) {
        Log.d(TAG, "insert, item: " + item.toString());
        // Uses the same fourth-segment rule as the other insert but adds a leading slash:
        // "/mnt/sdcard/Foo/bar" gives "/Foo", so the logs check compares against "/logs". The
        // storage value is true only when getIsSDcard parses as "true", ignoring case; null gives
        // false.
        final String location = "/" + item.getLocation().split("/")[3];
        if ((!isDefaultApp(item.getPackageName())) && !isAppFile(Boolean.parseBoolean(item.getIsSDcard()), location) && !location.equals("/logs")) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Overwrites the caller's item location with the short form before inserting.
            item.setLocation(location);
            return db.insert(TABLE_NAME, null, createValues(item));
        }
        return -1;
    }


    /**
     * 创建一个ContentValues
     *
     * @param item
     * @return
     */
    private ContentValues createValues(AppFileItem item) {
        // Also writes the display name; data_type takes its column default 0, unlike bundled rows,
        // which are stored as DATA_IS_INTERNAL.
        ContentValues values = new ContentValues();
        // 0表示内置sd卡，1表示外置sd卡
        if (Boolean.parseBoolean(item.getIsSDcard())) {
            values.put(IS_SDCARD, 1);
        } else {
            values.put(IS_SDCARD, 0);
        }
        values.put(FIELD_APP, item.getPackageName());
        values.put(FIELD_LOCATION, item.getLocation());
        values.put(FIELD_NAME, item.getAppName());
        return values;
    }
}
