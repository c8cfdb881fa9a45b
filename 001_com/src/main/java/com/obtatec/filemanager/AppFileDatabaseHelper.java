/*
 * Keeps a SQLite table that maps a storage folder (location) to the package that owns it, with a
 * display name and an is_sdcard mode (0 internal, 1 sdcard, 2 both). Every open creates the table
 * if it is missing and seeds it once, guarded by a flag in SharedPreferences. Seeding takes items
 * from CommonDatabaseHelper, inserts each one twice, and then replaces the names with the labels
 * of installed packages. An upgrade from version 1 moves rows through a temp table before the
 * table is rebuilt. The public insert and query methods match rows by location, and isAppFile can
 * widen an existing row to both storages.
 */
package com.obtatec.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.data.CommonDatabaseHelper;
import com.obtatec.filemanager.domain.AppFileItem;
import com.obtatec.filemanager.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppFileDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "FileManager_AppFileDatabaseHelper";

    private static final String DATABASE_NAME = "file_explorer";
    private static final int DATABASE_VERSION = 5;

    private static final String TABLE_NAME = "appfile";

    public static final String FIELD_ID = "_id";
    public static final String IS_SDCARD = "is_sdcard";
    public static final String FIELD_APP = "app_name";
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_NAME = "name";

    public static final String FIELD_DATA_TYPE = "data_type";
    public static final String FIELD_DESCRIPTION = "Description";

    /**
     * Written to data_type for every seeded row; rows added through insert keep the column default
     * of 0.
     */
    public static final int DATA_IS_INTERNAL = 1;

    /**
     * Every column is NOT NULL with a default, so inserts that set only some fields, as the
     * createValues overloads do, still succeed; is_sdcard falls back to -1.
     */
    private static final String CREATE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + IS_SDCARD + " INTEGER NOT NULL DEFAULT -1, "
            + FIELD_APP + " TEXT NOT NULL DEFAULT '', "
            + FIELD_LOCATION + " TEXT NOT NULL DEFAULT '', "
            + FIELD_NAME + " TEXT NOT NULL DEFAULT '', "
            + FIELD_DATA_TYPE + " INTEGER NOT NULL DEFAULT 0, "
            + FIELD_DESCRIPTION + " TEXT NOT NULL DEFAULT ''" + ");";

    /**
     * Key in the SharedPreferences file named DATABASE_NAME; it becomes true once seeding has run.
     */
    private static final String IS_INIT_DATA = "is_init_data";

    private static final String TEMP_TABLE_NAME = "temp_appfile";
    private static final String CREATE_TEMP_TABLE_SQL = " CREATE TABLE IF NOT EXISTS " + TEMP_TABLE_NAME + " ("
            + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + IS_SDCARD + " INTEGER NOT NULL DEFAULT -1, "
            + FIELD_APP + " TEXT NOT NULL DEFAULT '', "
            + FIELD_LOCATION + " TEXT NOT NULL DEFAULT '', "
            + FIELD_NAME + " TEXT NOT NULL DEFAULT '', "
            + FIELD_DATA_TYPE + " INTEGER NOT NULL DEFAULT 0, "
            + FIELD_DESCRIPTION + " TEXT NOT NULL DEFAULT ''" + ");";

    /**
     * Copies only rows whose _id is above 2326, and only into the four listed columns of the temp
     * table.
     */
    private static final String INSERT_DATA_INTO_TEMP_TABLE = "INSERT INTO " + TEMP_TABLE_NAME
            + "(" + FIELD_ID + ", " + IS_SDCARD + ", " + FIELD_APP + ", " + FIELD_LOCATION + ")"
            + " select * from " + TABLE_NAME + " where " + FIELD_ID + " > 2326 ;";

    /**
     * Relies on select * matching columns by position, so both CREATE statements must keep the
     * same column order.
     */
    private static final String INSERT_DATA_INTO_TABLE_NAME = "INSERT INTO " + TABLE_NAME
                                                        + " select * from " + TEMP_TABLE_NAME + ";";

    /**
     * Values stored in is_sdcard: 0 and 1 come from the boolean insert paths, and 2 is written
     * only through update when a location is seen on both storages.
     */
    public static final int APP_DISPLAY_INTERNAL = 0;
    public static final int APP_DISPLAY_SDCARD = 1;
    public static final int APP_DISPLAY_ALL = 2;

    private Context mContext;

    public AppFileDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate.");
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade, oldVersion=" + oldVersion + ", newVersion: " + newVersion);
        // Only a stored version of 1 is migrated; other older versions fall to the empty default,
        // and onOpen still recreates a missing table.
        switch (oldVersion) {
            case 1:
                // The order matters: rows are copied out before the drop destroys them and
                // restored after onCreate rebuilds the table, and initData then reseeds without
                // checking the flag.
                backUpData(db);
                dropTable(db, TABLE_NAME);
                onCreate(db);
                restoreData(db);
                initData(db);
                break;
            default:
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.i(TAG, "onOpen.");
        // onOpen runs on every open, so a table that has disappeared is rebuilt here before
        // seeding is considered.
        if (!tabbleIsExist(TABLE_NAME, db)) {
            onCreate(db);
        }

        initDataIfNeed(db);
    }

    public void onDatabaseChanged() {
    }

    private void backUpData(SQLiteDatabase db) {
        Log.i(TAG, "backUpData begin.");

        try {
            Log.d(TAG, "create temp table sql: " + CREATE_TEMP_TABLE_SQL);
            db.execSQL(CREATE_TEMP_TABLE_SQL);

            Log.d(TAG, "insert data into temp table: " + INSERT_DATA_INTO_TEMP_TABLE);
            db.execSQL(INSERT_DATA_INTO_TEMP_TABLE);
        } catch (Exception e) {
            Log.e(TAG, "backup data exception.", e);

            // If the backup fails, the temp table is removed; restoreData's insert then fails, and
            // its catch leaves an empty, freshly created table for initData to seed.
            db.execSQL("DROP TABLE IF EXISTS " + TEMP_TABLE_NAME);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TEMP_TABLE_NAME);
        }

        Log.i(TAG, "backUpData end.");
    }

    private void restoreData(SQLiteDatabase db) {
        Log.i(TAG, "restoreData begin.");

        try {
            Log.d(TAG, "insert data into table: " + INSERT_DATA_INTO_TABLE_NAME);
            db.execSQL(INSERT_DATA_INTO_TABLE_NAME);
        } catch (Exception e) {
            db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TABLE_NAME);

            onCreate(db);
        } finally {
            // The temp table is dropped whether or not the restore succeeded, so it never outlives
            // one upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TEMP_TABLE_NAME);
            Log.i(TAG, "DROP TABLE IF EXISTS: " + TEMP_TABLE_NAME);
        }

        Log.i(TAG, "restoreData end.");
    }

    private void initDataIfNeed(SQLiteDatabase db) {
        Log.i(TAG, "initDataIfNeed.");

        // The flag lives in preferences rather than in the database, so a table recreated by
        // onCreate or onOpen is seeded only while the flag is still false.
        SharedPreferences settings = mContext.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
        boolean isInitData = settings.getBoolean(IS_INIT_DATA, false);
        Log.d(TAG, "is init data: " + isInitData);
        if (!isInitData) {
            initDatabase(db);
            // The flag is set even when the insert transaction failed, because
            // insertValuesWithAppName logs exceptions and does not rethrow them.
            setFlag(settings);
        }
    }

    /**
     * Reseeds without checking the flag; onUpgrade uses it after rebuilding the table.
     */
    private void initData(SQLiteDatabase db) {
        Log.i(TAG, "initData.");

        SharedPreferences settings = mContext.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
        initDatabase(db);
        setFlag(settings);
    }

    /**
     * The steps run in a fixed order: the helper's copy, reading its item set, inserting the rows,
     * and then renaming them from installed packages. The last step only updates existing rows, so
     * it must come after the insert. The durations are logged in nanoseconds.
     */
    private void initDatabase(SQLiteDatabase db) {
        Log.d(TAG, "initDatabase.");

        CommonDatabaseHelper helper = new CommonDatabaseHelper(mContext);
        long start = System.nanoTime();
        helper.copyDatabase();
        long copyDatabase = System.nanoTime();
        Set<AppFileItem> set = helper.initDataWithAppName();
        long initData = System.nanoTime();
        insertValuesWithAppName(db, set);
        long insertValues = System.nanoTime();
        initAppsInfoWhatInstalled(db);

        LogUtil.d(TAG, "used time, copy database: " + (copyDatabase - start) + "(ns), init data: " + (initData - copyDatabase) + "(ns), insert values: " + (insertValues - initData) + "(ns)");
    }

    private void setFlag(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_INIT_DATA, true);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    private void insertValuesWithAppName(SQLiteDatabase db, Set<AppFileItem> set) {
        Log.d(TAG, "insertValuesWithAppName, data size: " + set.size());

        // All inserts share one transaction. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back the whole batch, while SQLiteDatabase.insert reports most
        // constraint failures by returning -1 without throwing.
        try {
            db.beginTransaction();
            for (AppFileItem item : set) {
                ContentValues values = new ContentValues();
                values.put(FIELD_APP, item.getPackageName());
                values.put(FIELD_LOCATION, item.getLocation());
                values.put(FIELD_NAME, item.getAppName());
                values.put(FIELD_DATA_TYPE, DATA_IS_INTERNAL);
                
                // each entry is stored once for internal storage and once for the sdcard
                values.put(IS_SDCARD, 0);
                db.insert(TABLE_NAME, null, values);
                
                // The same ContentValues is reused with only is_sdcard changed, so a set of n
                // items yields 2n rows.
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

    private void dropTable(SQLiteDatabase db, String table) {
        Log.d(TAG, "DROP TABLE IF EXISTS " + table);
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * Keeps only the fourth "/" segment as the location: "/mnt/sdcard/foo/bar" splits into ["",
     * "mnt", "sdcard", "foo", "bar"] and stores "foo" with no leading slash. A path with fewer
     * than four segments throws ArrayIndexOutOfBoundsException. The result is the new row id, or
     * -1 when the row is skipped.
     */
    public long insert(boolean is_sdcard, String app_name, String location) {
        Log.d(TAG, "insert, " + IS_SDCARD + ": " + is_sdcard + ", " + FIELD_APP + ": " + app_name + ", "
                + FIELD_LOCATION + ": ");
        String[] s = location.split("/");
        location = s[3];
        Log.i(TAG, "SQLiteDatabase insert app_name="+app_name);
        if (isDefaultApp(app_name)) {
        	return -1;
		}
        // isAppFile runs first and may widen an existing row to APP_DISPLAY_ALL, so a new row is
        // inserted only when no row has this location.
        if (!isAppFile(is_sdcard, location) && (!location.equals("logs"))) {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.insert(TABLE_NAME, null, createValues(is_sdcard, app_name, location));
        }
        return -1;
    }

    public long insert(AppFileItem item) {
        Log.d(TAG, "insert, item: " + item.toString());
        // Unlike the boolean overload, this one keeps a leading slash, so "/mnt/sdcard/foo/bar"
        // becomes "/foo". The result is written back into the caller's item before createValues
        // reads it.
        String location = "/" + item.getLocation().split("/")[3];
        if (!isDefaultApp(item.getPackageName()) && !isAppFile(Boolean.parseBoolean(item.getIsSDcard()), location)
                && !location.equals("logs")) {
            SQLiteDatabase db = this.getWritableDatabase();
            item.setLocation(location);
            return db.insert(TABLE_NAME, null, createValues(item));
        }
        return -1;
    }

    /**
     * Returns true when the package name contains any of three fixed substrings or is held in
     * Util.mDefaultApp; a null name throws NullPointerException.
     */
    private boolean isDefaultApp(String app_name) {
        if ((app_name.indexOf("amigo")!=-1) || (app_name.indexOf("gionee")!=-1) || (app_name.indexOf("gn.")!=-1)){
            return true;
        }
        return Util.mDefaultApp.contains(app_name);
    }
    
    /**
     * Matches location exactly and reads columns by position (0 _id, 1 is_sdcard, 2 app_name),
     * following the CREATE order. Only the first matching row is checked. If it is stored for the
     * other storage, it is rewritten to 2. The method returns true when any row matches, and false
     * when the query throws.
     */
    public boolean isAppFile(boolean is_sdcard, String location) {
        Cursor cursor = null;
        boolean temp = false;
        String[] args = { location };
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.query(TABLE_NAME, null, FIELD_LOCATION + "=?", args, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // the entry exists for the other storage, so show it for both
                    if ((cursor.getString(1).equals("0") && is_sdcard) || (cursor.getString(1).equals("1") && !is_sdcard))
                        update(cursor.getInt(0), APP_DISPLAY_ALL, cursor.getString(2), location);
                }
                temp = cursor.getCount() > 0 ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor query(String location) {
        Log.d(TAG, "query, " + FIELD_LOCATION + ": " + location);
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_NAME, null, FIELD_LOCATION + "=?", new String[] { location }, null, null, null);
    }

    /**
     * Both the argument and the stored location are lowercased before they are compared.
     */
    public Cursor queryIgnoreCase(String location) {
        Log.d(TAG, "queryIgnoreCase, " + FIELD_LOCATION + ": " + location + ", lowerCase: " + location.toLowerCase());
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_NAME, null, "lower(location) = ? ", new String[] { location.toLowerCase() }, null, null, null);
    }

    /**
     * One placeholder per location: three locations give "lower(location) in ( ? , ? , ? )". A long
     * list can exceed SQLite's bound-parameter limit. A null or empty list returns null instead of
     * a cursor.
     */
    public Cursor queryIgnoreCase(List<String> locations) {
        Log.d(TAG, "queryIgnoreCase, locations: " + (locations == null ? "null" : locations.size()));
        
        if (locations != null && !locations.isEmpty()) {
            SQLiteDatabase db = this.getReadableDatabase();
            
            StringBuilder sbQuestionMark = new StringBuilder("?");
            for (int i = 1; i < locations.size(); i++) {
                sbQuestionMark.append(" , ?");
            }
            String where = "lower(" + FIELD_LOCATION + ") in ( " + sbQuestionMark.toString() + " )";
            Log.d("FileManager_AppFileDatabaseHelper", "TAG, where: " + where.toString());
            
            String[] whereValue = new String[locations.size()];
            for (int i = 0; i < locations.size(); i++) {
                whereValue[i] = locations.get(i).toLowerCase();
                Log.d("FileManager_AppFileDatabaseHelper", "TAG, where value: " + whereValue[i]);
            }
            
            return db.query(TABLE_NAME, null, where, whereValue, null, null, null);
        }
        
        Log.d("FileManager_AppFileDatabaseHelper", "locations is null or empty!");
        return null;
    }
    
    /**
     * The int overload is the only one that can write APP_DISPLAY_ALL; update uses it for that.
     */
    private ContentValues createValues(int is_sdcard, String app_name, String location) {
        ContentValues values = new ContentValues();
        values.put(IS_SDCARD, is_sdcard);
        values.put(FIELD_APP, app_name);
        values.put(FIELD_LOCATION, location);
        return values;
    }

    private ContentValues createValues(boolean is_sdcard, String app_name, String location) {
        ContentValues values = new ContentValues();

        if (is_sdcard) {
            values.put(IS_SDCARD, 1);
        } else {
            values.put(IS_SDCARD, 0);
        }

        values.put(FIELD_APP, app_name);
        values.put(FIELD_LOCATION, location);

        return values;
    }

    private ContentValues createValues(AppFileItem item) {
        ContentValues values = new ContentValues();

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

    /**
     * Overwrites is_sdcard, app_name and location of the row with this _id; name, data_type and
     * Description stay as they were.
     */
    public void update(int id, int is_sdcard, String app_name, String location) {
        Log.d(TAG, "update, " + FIELD_ID + ": " + id + ", " + IS_SDCARD + ": " + is_sdcard + ", "
                + FIELD_APP + ": " + app_name + ", " + FIELD_LOCATION + ": " + location);
        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereArgs = { Integer.toString(id) };
        db.update(TABLE_NAME, createValues(is_sdcard, app_name, location), FIELD_ID + "=?", whereArgs);
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name. Any exception yields
     * false, which in onOpen only triggers onCreate, and its CREATE ... IF NOT EXISTS leaves an
     * existing table untouched.
     */
    public boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name = ? ",
                    new String[] { tableName.trim() });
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
        LogUtil.d(TAG, "SQLiteDatabase tabbleIsExist result=" + result);
        return result;
    }

    private void initAppsInfoWhatInstalled(SQLiteDatabase db) {
    	Log.i(TAG, "initAppsInfoWhatInstalled.");
    	Map<String, String> packages = getApps();
    	// With no installed packages found, the seeded rows keep the names taken from the helper's
    	// items.
    	if (packages == null || packages.size() <= 0) {
			Log.e(TAG, "apps what installed is null or size <= 0.");
			return;
		}
    	updateToDB(db, packages);
	}
    
    /**
     * Sets name to the label for every row whose app_name equals the package, so both storage rows
     * of a package change together. Packages with no row change nothing, and one transaction
     * covers all updates.
     */
    private void updateToDB(SQLiteDatabase db, Map<String, String> packages) {
		try {
        	db.beginTransaction();
            for (Map.Entry<String, String> entry : packages.entrySet()) {
                ContentValues values = new ContentValues();
                values.put(FIELD_NAME, entry.getValue());

                String[] whereArgs = { entry.getKey() };
                db.update(TABLE_NAME, values, FIELD_APP + " = ? ", whereArgs);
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
     * Builds a map from package name to label. It returns null only when PackageManager returns no
     * list.
     */
    private Map<String, String> getApps() {
    	Map<String, String> packages = null;
    	List<PackageInfo> infos = mContext.getPackageManager().getInstalledPackages(0);
    	if (infos == null) {
    		Log.e(TAG, "packages is null.");
    		return null;
    	}
    	
    	packages = new HashMap<String, String>();
    	int size = infos.size();
    	Log.i(TAG, "packages size: " + size);
    	String appName;
    	String pkgName;
    	for (PackageInfo info : infos) {
    	    // Packages without a versionName are left out of the map, and so are entries whose
    	    // label or package name is empty.
    	    if (info.versionName == null) {
    	        Log.e(TAG, "version name == null.");
                continue;
            }
    		appName = info.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
    		pkgName = info.packageName;
    		
    		if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(pkgName)) {
                packages.put(pkgName, appName);
            }
		}
		return packages;
	}
}
