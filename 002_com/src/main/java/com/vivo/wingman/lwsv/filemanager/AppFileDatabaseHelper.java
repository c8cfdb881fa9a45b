/*
 * Keeps a SQLite table of app-owned folder names in the file_explorer database, recording for each
 * one the package, the display name and whether it was seen on internal storage, the sdcard or
 * both. Each time the database opens, the table is created if it is missing. Once per install, as
 * marked by a SharedPreferences flag, it is filled from a preset database that
 * CommonDatabaseHelper copies, and then relabelled with the names of installed packages. Upgrading
 * from version 1 copies selected old rows to a temporary table, rebuilds the table, copies the
 * rows back and reruns that fill. Callers look rows up by location through the query methods and
 * add folders through the insert methods, which skip excluded packages and locations already
 * known.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.wingman.lwsv.data.CommonDatabaseHelper;
import com.huawei.wingman.lwsv.domain.AppFileItem;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppFileDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "FileManager_AppFileDatabaseHelper";

    /**
     * Context used to open the SharedPreferences that hold the init flag and to reach the package
     * manager read by getApps.
     */
    private Context mContext;

    private static final String DATABASE_NAME = "file_explorer";
    /**
     * Raising this value triggers onUpgrade, which rebuilds the table only when the stored version
     * is 1; any other older version keeps its rows unchanged.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String TABLE_NAME = "appfile";

    /**
     * Values stored in is_sdcard: 0 for internal and 1 for sdcard. The value becomes 2 once
     * isAppFile sees the same location on the other storage than the one recorded.
     */
    final public static int APP_DISPLAY_INTERNAL = 0x00;
    final public static int APP_DISPLAY_SDCARD = 0x01;
    final public static int APP_DISPLAY_ALL = 0x02;
    public static final String FIELD_ID = BaseColumns._ID;
    public static final String IS_SDCARD = "is_sdcard";
    public static final String FIELD_APP = "app_name";
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DATA_TYPE = "data_type";
    public static final String FIELD_DESCRIPTION = "Description";
    /**
     * Written to data_type for every preset row that insertValuesWithAppName inserts; rows added
     * through insert keep the column default 0.
     */
    public static final int DATA_IS_INTERNAL = 1;

    /**
     * SharedPreferences key, in the preferences file named after the database, that records that
     * the preset fill has run.
     */
    private static final String IS_INIT_DATA = "is_init_data";

    private static final String TEMP_TABLE_NAME = "temp_appfile";
    /**
     * Has the same seven columns in the same order as the main table, so the select * in
     * INSERT_DATA_INTO_TABLE_NAME lines up column by column.
     */
    private static final String CREATE_TEMP_TABLE_SQL = " CREATE TABLE IF NOT EXISTS " + TEMP_TABLE_NAME + " (" +
            FIELD_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            IS_SDCARD + " INTEGER NOT NULL DEFAULT -1, " +
            FIELD_APP + " TEXT NOT NULL DEFAULT '', " +
            FIELD_LOCATION + " TEXT NOT NULL DEFAULT '', " +
            FIELD_NAME + " TEXT NOT NULL DEFAULT '', " +
            FIELD_DATA_TYPE + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_DESCRIPTION + " TEXT NOT NULL DEFAULT ''" + ");";

    /**
     * Copies the old rows whose id is above a fixed threshold into the first four temp columns;
     * the other columns take their defaults. Ids are copied too, so restored rows keep their ids.
     */
    private static final String INSERT_DATA_INTO_TEMP_TABLE = "INSERT INTO " + TEMP_TABLE_NAME +
            "(" + FIELD_ID + ", " +
            IS_SDCARD + ", " +
            FIELD_APP + ", " +
            FIELD_LOCATION +") select * from " + TABLE_NAME + " where " + FIELD_ID + " > 2326" + " ;";

    private static final String INSERT_DATA_INTO_TABLE_NAME = "INSERT INTO " +  TABLE_NAME + " select * from " + TEMP_TABLE_NAME + ";";

    public AppFileDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate.");
        // CREATE TABLE IF NOT EXISTS lets onOpen, onUpgrade and restoreData call this again
        // without an error when the table already exists.
        final String sql = " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            FIELD_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            IS_SDCARD + " INTEGER NOT NULL DEFAULT -1, " +
            FIELD_APP + " TEXT NOT NULL DEFAULT '', " +
            FIELD_LOCATION + " TEXT NOT NULL DEFAULT '', " +
            FIELD_NAME + " TEXT NOT NULL DEFAULT '', " +
            FIELD_DATA_TYPE + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_DESCRIPTION + " TEXT NOT NULL DEFAULT ''" + ");";
        db.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.i(TAG, "onOpen.");
        // Recreates the table if it is missing, then runs the one-time preset fill. The framework
        // calls onOpen after onCreate, so a fresh database is filled here rather than in onCreate.
        boolean isTableExist = tabbleIsExist(TABLE_NAME, db);
        if (!isTableExist) {
            onCreate(db);
        }
        initDataIfNeed(db);
    }

    /**
     * Counts the sqlite_master entries of type table that have the trimmed name. A null name, no
     * result row or any query exception gives false.
     */
    public boolean tabbleIsExist(String tabName, SQLiteDatabase db) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[] {
                    tabName.trim()
            });
            if (cursor != null) {
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}
			}
        } catch (Exception e) {
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}

        LogUtil.d(TAG, "SQLiteDatabase tabbleIsExist result="+result);
        return result;
    }

    /**
     * Looks rows up by exact location and returns whether any row matched; a query exception gives
     * false. The is_sdcard argument only matters for the first matching row, which may be
     * rewritten as a side effect.
     */
    public boolean isAppFile(boolean is_sdcard, String location) {
        boolean ret = false;
        String where = FIELD_LOCATION + "=?";
        String[] whereValue = {
                location
        };
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                // Column 1 is is_sdcard and column 2 is app_name, because a null projection
                // returns the columns in table order. Example: the row is stored as 0 and the
                // caller passes is_sdcard true, so the row becomes 2. A row stored as 2 is never
                // changed.
                if ((cursor.getString(1).equals("0") && is_sdcard)
                        || (cursor.getString(1).equals("1") && !is_sdcard)) {
                    update(cursor.getInt(0), APP_DISPLAY_ALL, cursor.getString(2), location);
                }
            }
            ret = cursor.getCount() > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade, oldVersion="+oldVersion + ", newVersion: " +newVersion);
        // Only a version 1 database is migrated. The backup must exist before the drop, and the
        // restore needs the rebuilt table. initData runs without checking the flag and sets it, so
        // the initDataIfNeed in the onOpen that follows skips.
        if (oldVersion == 1) {
            backUpData(db);

            dropTable(db, TABLE_NAME);

            onCreate(db);

            restoreData(db);

            initData(db);
        }
    }

    /**
     * Matches the location exactly. The caller owns the returned cursor and must close it.
     */
    public Cursor query(String location) {
        Log.d(TAG, "query, location: " + location);
        SQLiteDatabase db = getReadableDatabase();
        String where = FIELD_LOCATION + "=?";
        String[] whereValue = {
                location,
        };
        Cursor cursor = db.query(TABLE_NAME,
                null,
                where,
                whereValue,
                null,
                null,
                null
        );
        return cursor;
    }

    /**
     * Matches rows whose location equals the lower-cased argument. A null location throws
     * NullPointerException before any query runs. The caller closes the cursor.
     */
    public Cursor queryIgnoreCase(String location) {
        Log.d(TAG, "queryIgnoreCase, location: " + location + ", lowerCase: " + location.toLowerCase());
        SQLiteDatabase db = getReadableDatabase();
        String where =   FIELD_LOCATION + " = ? ";
        String[] whereValue = {
                location.toLowerCase(),
        };

        Cursor cursor = db.query(//
                TABLE_NAME, //
                null, //
                where, //
                whereValue, //
                null, //
                null, //
                null);
        return cursor;
    }

    /**
     * Builds one placeholder per location, so three locations give "location in ( ? , ? , ? )",
     * and binds each lower-cased value in order. A null or empty list returns null instead of a
     * cursor, so callers must check for it; a null element throws.
     */
    public Cursor queryIgnoreCase(List<String> locations) {
        Log.d(TAG, "queryIgnoreCase, locations: " + ((locations == null) ? "null" : locations.size()));
        if (locations == null || locations.isEmpty()) {
            Log.d(TAG, "locations is null or empty!");
            return null;
        }

        SQLiteDatabase db = getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        for (int i = 1; i < locations.size(); i++) {
            builder.append(" , ?");
        }
        String placeHolder = builder.toString();
        String where = FIELD_LOCATION + " in ( " + placeHolder + " )";
        Log.d(TAG, "TAG, where: " + where.toString());
        String[] whereValue = new String[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            whereValue[i] = locations.get(i).toLowerCase();
            Log.d(TAG, "TAG, where value: "  + whereValue[i]);
        }

        Cursor cursor = db.query(//
                TABLE_NAME, //
                null, //
                where, //
                whereValue, //
                null, //
                null, //
                null);
        return cursor;
    }

    /**
     * Stores only the fourth segment of the path split on '/': "/mnt/sdcard/MyApp/cache" gives
     * ["", "mnt", "sdcard", "MyApp", ...], so "MyApp". A path with fewer segments throws
     * ArrayIndexOutOfBoundsException. Returns the new row id, or -1 when isDefaultApp excludes the
     * package, isAppFile already knows the segment, or the segment is "logs".
     */
    public long insert(boolean is_sdcard, String app_name, String location) {
        Log.d(TAG, "insert, is_sdcard: " + is_sdcard + ", app_name: " + app_name + ", location: ");
        String AppFileName = location.split("/")[3];
        Log.i(TAG, "SQLiteDatabase insert app_name=" + app_name);
        // isAppFile also matters for its side effect: a known location seen on the other storage
        // is marked APP_DISPLAY_ALL before this returns -1.
        if (!isDefaultApp(app_name)
                && isAppFile(is_sdcard, AppFileName) == false
                && !AppFileName.equals("logs")) {
            long ret = -1;
            SQLiteDatabase db = getWritableDatabase();
            ret = db.insert(TABLE_NAME, null, createValues(is_sdcard, app_name, AppFileName));
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Works like the other insert, but stores the segment with a leading slash, e.g. "/MyApp", and
     * writes it back into the item's location, so the caller's item changes. The sdcard flag is
     * parsed with Boolean.parseBoolean, so only "true", in any case, counts as sdcard.
     */
    public long insert(AppFileItem item) {
        Log.d(TAG, "insert, item: " + item.toString());
        String AppFileName = "/" + item.getLocation().split("/")[3];
        if (!isDefaultApp(item.getPackageName())
                && isAppFile(Boolean.parseBoolean(item.getIsSDcard()), AppFileName) == false
                && !AppFileName.equals("logs")) {
            long ret = -1;
            SQLiteDatabase db = getWritableDatabase();
            item.setLocation(AppFileName);
            ret = db.insert(TABLE_NAME, null, createValues(item));
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Overwrites is_sdcard, app_name and location of the row with this id; the name, data_type and
     * Description columns keep their values.
     */
    public void update(int id, int is_sdcard, String app_name, String location) {
        Log.d(TAG, "update, id: " + id + ", is_sdcard: " + is_sdcard + ", app_name: " + app_name + ", location: " + location);
        SQLiteDatabase db = getWritableDatabase();
        String where = FIELD_ID + "=?";
        String[] whereValue = {
                Integer.toString(id)
        };
        db.update(TABLE_NAME, createValues(is_sdcard, app_name, location), where, whereValue);
    }

    public void onDatabaseChanged() {
    }

    /**
     * Stores is_sdcard as given, which lets update write APP_DISPLAY_ALL; the boolean overload can
     * only produce 0 or 1.
     */
    private ContentValues createValues(int is_sdcard, String app_name, String location) {
        ContentValues cv = new ContentValues();
        cv.put(IS_SDCARD, is_sdcard);
        cv.put(FIELD_APP, app_name);
        cv.put(FIELD_LOCATION, location);
        return cv;
    }

    private ContentValues createValues(boolean is_sdcard, String app_name, String location) {
        ContentValues cv = new ContentValues();
        if(is_sdcard) {
            cv.put(IS_SDCARD, APP_DISPLAY_SDCARD);
        } else {
            cv.put(IS_SDCARD, APP_DISPLAY_INTERNAL);
        }
        cv.put(FIELD_APP, app_name);
        cv.put(FIELD_LOCATION, location);
        return cv;
    }

    /**
     * Unlike the other overloads, this one also fills the name column from the item's app name.
     */
    private ContentValues createValues(AppFileItem item) {
        ContentValues cv = new ContentValues();
        if(Boolean.parseBoolean(item.getIsSDcard())) {
            cv.put(IS_SDCARD, APP_DISPLAY_SDCARD);
        } else {
            cv.put(IS_SDCARD, APP_DISPLAY_INTERNAL);
        }
        cv.put(FIELD_APP, item.getPackageName());
        cv.put(FIELD_LOCATION, item.getLocation());
        cv.put(FIELD_NAME, item.getAppName());
        return cv;
    }

    /*
     * Don't display default applications
     */
    private boolean isDefaultApp(String app_name) {
        // A package is excluded when its name contains any of three fixed substrings or when
        // Util.mDefaultApp contains it; a null name throws.
        if ((app_name.indexOf("amigo") != -1) || (app_name.indexOf("gionee") != -1)
                || (app_name.indexOf("gn.") != -1)) {
            return true;
        } else {
            if (Util.mDefaultApp.contains(app_name)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Runs the preset fill only while the flag is unset and sets the flag afterwards. If
     * initDatabase throws, the flag stays unset and the next open tries again.
     */
    private void initDataIfNeed(SQLiteDatabase db) {
        Log.i(TAG, "initDataIfNeed.");
        SharedPreferences shared = mContext.getSharedPreferences(
                DATABASE_NAME, Context.MODE_PRIVATE);
        boolean isInit = shared.getBoolean(IS_INIT_DATA, false);
        Log.d(TAG, "is init data: " + isInit);
        if (!isInit) {
            initDatabase(db);
            setFlag(shared);
        }
    }

    /**
     * Runs the same fill without checking the flag, so onUpgrade repopulates the rebuilt table
     * even when the flag was already set.
     */
    private void initData(SQLiteDatabase db) {
        Log.i(TAG, "initData.");
        SharedPreferences shared = mContext.getSharedPreferences(
                DATABASE_NAME, Context.MODE_PRIVATE);

        initDatabase(db);
        setFlag(shared);
    }

    /**
     * Copies the preset database and fills the table from it.
     */
    private void initDatabase(SQLiteDatabase db) {
        Log.d(TAG, "initDatabase.");
        // The preset database must be copied before its items are read. Names are refreshed from
        // installed packages only after the rows exist to be updated. Timings are logged in
        // nanoseconds.
        CommonDatabaseHelper dbHelper = new CommonDatabaseHelper(mContext);

        long time01 = System.nanoTime();
        dbHelper.copyDatabase();
        long time02 = System.nanoTime();

        Set<AppFileItem> data = dbHelper.initDataWithAppName();
        long time03 = System.nanoTime();

        insertValuesWithAppName(db, data);

        long time04 = System.nanoTime();

        initAppsInfoWhatInstalled(db);

        LogUtil.d(TAG, "used time, copy database: " + (time02 - time01) + "(ns), init data: " + (time03 - time02) + "(ns), insert values: " + (time04 - time03) + "(ns)" );
    }

    /**
     * Inserts every item twice, once as internal and once as sdcard, in one transaction.
     */
    private void insertValuesWithAppName(SQLiteDatabase db, Set<AppFileItem> data) {
        Log.d(TAG, "insertValuesWithAppName, data size: " + data.size());
        try {
            db.beginTransaction();
            // Reuses one ContentValues per item and changes only is_sdcard between the two
            // inserts, so both rows share package, location, name and data_type; 100 items give
            // 200 rows.
            for (AppFileItem item : data) {
                ContentValues value = new ContentValues();
                value.put(FIELD_APP, item.getPackageName());
                value.put(FIELD_LOCATION, item.getLocation());
                value.put(FIELD_NAME, item.getAppName());
                value.put(FIELD_DATA_TYPE, DATA_IS_INTERNAL);
                value.put(IS_SDCARD, APP_DISPLAY_INTERNAL);
                long insertId = db.insert(TABLE_NAME, null, value);
                value.put(IS_SDCARD, APP_DISPLAY_SDCARD);
                insertId = db.insert(TABLE_NAME, null, value);
            }

            // An exception skips this call, and endTransaction then rolls back every row inserted
            // in the loop.
            db.setTransactionSuccessful();
        } catch (Exception e)  {
            Log.e(TAG, "insert data exception.", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    private void setFlag(SharedPreferences shared) {
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(IS_INIT_DATA, true);
        // commit writes synchronously, so the flag is stored before the caller continues.
        editor.commit();
    }

    /**
     * Updates the stored names of the installed apps.
     */
    private void initAppsInfoWhatInstalled(SQLiteDatabase db) {
        Log.i(TAG, "initAppsInfoWhatInstalled.");
        // Only the name column changes; rows for packages that are not installed keep the name
        // from the preset data.
        Map<String, String> apps = getApps();
        if (apps != null && apps.size() > 0) {
            updateToDB(db, apps);
        } else {
            Log.e(TAG, "apps what installed is null or size <= 0.");
        }
    }

    private Map<String, String> getApps() {
        Map<String, String> appsInfo = null;
        final List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(0);
        if (packs == null) {
            Log.e(TAG, "packages is null.");
            return null;
        }
        appsInfo = new HashMap<String, String>();
        Log.i(TAG, "packages size: " + packs.size());

        // Skips packages with no versionName, an empty label or an empty package name; the map
        // goes from package name to label.
        for (PackageInfo pi : packs) {
            if (pi.versionName == null) {
                Log.e(TAG, "version name == null.");
                continue;
            }

            final String appName = pi.applicationInfo.loadLabel(mContext.getPackageManager()).toString();

            final String packageName = pi.packageName;
            if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(packageName)) {
                continue;
            }

            appsInfo.put(packageName, appName);
        }
        return appsInfo;
    }

    private void updateToDB(SQLiteDatabase db, Map<String, String> appsInfo) {
        try {
            db.beginTransaction();
            // Each installed package updates every row with that app_name, so both the internal
            // and the sdcard copy get the label. All updates commit together, or all roll back on
            // an exception.
            final Set<Map.Entry<String, String>> entrySet = appsInfo.entrySet();
            String whereClause = "";
            String[] whereArgs = null;
            for (Map.Entry<String, String> entry : entrySet) {
                ContentValues values = new ContentValues();
                values.put(FIELD_NAME, entry.getValue());
                whereClause = FIELD_APP + " = ? ";
                whereArgs = new String[] {
                        entry.getKey()
                };
                db.update(TABLE_NAME, values, whereClause, whereArgs);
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

    private void dropTable(SQLiteDatabase db, String tableName) {
        Log.d(TAG, "DROP TABLE IF EXISTS " + tableName);
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Copies rows into temp_appfile before onUpgrade drops the table. On any failure it drops the
     * temp table, so the copy in restoreData then fails and the table is recreated empty before
     * initData runs.
     */
    private void backUpData(SQLiteDatabase db) {
        Log.i(TAG, "backUpData begin.");
        try {
            Log.d(TAG, "create temp table sql: " + CREATE_TEMP_TABLE_SQL);
            db.execSQL(CREATE_TEMP_TABLE_SQL);

            Log.d(TAG, "insert data into temp table: " + INSERT_DATA_INTO_TEMP_TABLE);
            db.execSQL(INSERT_DATA_INTO_TEMP_TABLE);
        } catch (Exception e) {
            Log.e(TAG, "backup data exception.", e);
            final String sql = "DROP TABLE IF EXISTS " + TEMP_TABLE_NAME;
            db.execSQL(sql);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TEMP_TABLE_NAME);
        }
        Log.i(TAG, "backUpData end.");
    }

    /**
     * Copies the backed-up rows into the rebuilt table; on failure the table is dropped and
     * recreated empty. The finally block drops the temp table in every case.
     */
    private void restoreData(SQLiteDatabase db) {
        Log.i(TAG, "restoreData begin.");
        try {
            Log.d(TAG, "insert data into table: " + INSERT_DATA_INTO_TABLE_NAME);
            db.execSQL(INSERT_DATA_INTO_TABLE_NAME);
        } catch (Exception e) {
            String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
            db.execSQL(sql);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TABLE_NAME);

            onCreate(db);
        } finally {
            String sql = "DROP TABLE IF EXISTS " + TEMP_TABLE_NAME;
            db.execSQL(sql);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TEMP_TABLE_NAME);
        }
        Log.i(TAG, "restoreData end.");
    }
}
