/*
 * Keeps a SQLite table of picture and video category folders in the "file_explorer" database,
 * seeded with built-in rows. onCreate, onOpen (when the table is missing) and an upgrade from
 * version 3 all reach initTable, which creates the table and then inserts the region's default
 * rows. Upgrades fall through step by step, so an old database gets every later step in order. All
 * localized names come from mContext at the moment each row is written or rewritten.
 */
package com.obtatec.filemanager.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.oversea.OverSeaHelper;
import com.obtatec.filemanager.utils.LogUtil;

/**
 * 分类表Helper类
 */
public class CategoryOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "file_explorer";
    private static final String TAG = "FileManager_CategoryOpenHelper";
    private static final String INTERNAL_STORAGE = "/storage/emulated/0";

    /**
     * 表名
     */
    public static final String TABLE_CATEGORY = "category";

    /**
     * 表结构
     */
    public static final String FIELD_ID = "_id";
    /**
     * Holds the folder built by getCategoryPath.
     */
    public static final String FIELD_PATH = "category_path";
    public static final String FIELD_CATEGORY_NAME = "category_name";
    /**
     * 1 marks a picture category and 2 a video category, as set by getPicValue and getVideoValue;
     * the upgrade deletes and renames filter on these values.
     */
    public static final String FIELD_CATEGORY_TYPE = "category_type";
    public static final String FIELD_IS_DELETE = "is_delete";
    public static final String FIELD_IS_SHOW_DYNAMIC = "is_show_dynamic";

    /**
     * Used to resolve string resources into category names, both when seeding and during upgrades.
     */
    private Context mContext;

    public CategoryOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The name is stored as resolved text rather than the resource id, so it stays in the locale
     * that was active when the row was inserted.
     */
    private ContentValues getPicValue(int id) {
        ContentValues value = new ContentValues();
        value.put(FIELD_CATEGORY_NAME, mContext.getString(id));
        value.put(FIELD_PATH, getCategoryPath(id));
        value.put(FIELD_CATEGORY_TYPE, 1);
        return value;
    }
    
    private ContentValues getVideoValue(int id) {
        ContentValues value = new ContentValues();
        value.put(FIELD_CATEGORY_NAME, mContext.getString(id));
        value.put(FIELD_PATH, getCategoryPath(id));
        value.put(FIELD_CATEGORY_TYPE, 2);
        return value;
    }

    /**
     * The folder of the internal storage ("/storage/emulated/0" on a phone) that a built-in
     * category shows; CategoryAsyncTask adds the same folders of an SD card to Camera and
     * Screenshots.
     */
    private String getCategoryPath(int id) {
        String folder;
        if (id == R.string.category_name_camera) {
            folder = "DCIM";
        } else if (id == R.string.category_name_screenshot) {
            folder = "Pictures/Screenshots";
        } else if (id == R.string.category_name_micromsg) {
            folder = "tencent/MicroMsg/WeiXin";
        } else if (id == R.string.category_name_qq) {
            folder = "Tencent/QQ_Images";
        } else if (id == R.string.category_name_amihuanji) {
            folder = "Pictures/Wallpapers";
        } else {
            // The lock screen's saved wallpapers (the keyguard's favorite folder)
            folder = "Amigo/ScreenLock/Favorite";
        }
        // With a hypothetical getSdDirectory() result of X, the camera id yields "X/DCIM". Any id
        // not matched above, not only screenlock, gets the lock-screen folder.
        return Util.getSdDirectory() + "/" + folder;
    }

    /**
     * "create table" has no "if not exists", so execSQL throws if the table is already there; each
     * caller reaches this only when the table is absent.
     */
    private void initTable(SQLiteDatabase db) {
        String sql = "create table " + TABLE_CATEGORY + "(" 
                + FIELD_ID + " integer primary key autoincrement,"
                + FIELD_CATEGORY_NAME + " text," 
                + FIELD_PATH + " text," 
                + FIELD_IS_DELETE + " integer," 
                + FIELD_IS_SHOW_DYNAMIC + " integer,"
                + FIELD_CATEGORY_TYPE + " integer)";
        db.execSQL(sql);
        insertValues(db);
    }
    
    /**
     * Array order sets insertion order, so the autoincrement _id values follow it, with pictures
     * first.
     */
    private int[] pictureCategoriesChina = new int[] {
            R.string.category_name_camera, 
            R.string.category_name_screenshot,
            R.string.category_name_micromsg, 
            R.string.category_name_qq, 
            R.string.category_name_amihuanji,
            R.string.category_name_screenlock};

    private int[] pictureCategoriesOversea = new int[] {
            R.string.category_name_camera, 
            R.string.category_name_screenshot,
            R.string.category_name_amihuanji,
            R.string.category_name_screenlock
            };
    private int[] videoCategoriesChina = new int[] {
            R.string.category_name_camera, 
            R.string.category_name_micromsg
            };
    private int[] videoCategoriesOversea = new int[] {
            R.string.category_name_camera
            };
    
    /**
     * Filled by insertValues with either the China or the oversea arrays before the insert loops
     * read them.
     */
    private int[] pictureCategories;
    private int[] videoCategories;
    /**
     * The region check runs at insert time. China builds insert 6 picture and 2 video rows, and
     * oversea builds insert 4 and 1, each with its folder. is_delete and is_show_dynamic are left
     * null.
     */
    private void insertValues(SQLiteDatabase db) {
        if (OverSeaHelper.isOverSeaProduct()) {
            pictureCategories = pictureCategoriesOversea;
            videoCategories = videoCategoriesOversea;
        } else {
            pictureCategories = pictureCategoriesChina;
            videoCategories = videoCategoriesChina;
        }
        // Groups all seed inserts into one transaction committed by setTransactionSuccessful
        // followed by endTransaction.
        db.beginTransaction();
        for (int i = 0; i < pictureCategories.length; i++) {
            db.insert(TABLE_CATEGORY, null, getPicValue(pictureCategories[i]));
        }
        for (int i = 0; i < videoCategories.length; i++) {
            db.insert(TABLE_CATEGORY, null, getVideoValue(videoCategories[i]));
        }
        
        db.setTransactionSuccessful();
        db.endTransaction();  
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate.");
        initTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.d(TAG, "onOpen");
        boolean tableIsExists = tableIsExists(TABLE_CATEGORY, db);
        if (!tableIsExists) {
            initTable(db);
        }
    }

    /**
     * Each branch advances oldVersion so the next one runs. For example, from 3 it runs initTable,
     * then updateVersion4, then updateVersion5; from 4 only the last two run. Other old versions
     * match no branch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade.");
        if (oldVersion == 3) {
            initTable(db);
            oldVersion++;
        }
        if (oldVersion == 4) {
            updateVersion4(db);
            oldVersion = 5;
        }
        if (oldVersion == 5) {
            updateVersion5(db);
        }
    }
    
    /**
     * Only acts on oversea builds. It removes the micromsg and qq picture rows and the micromsg
     * video row, matching on the names the current locale gives. Rows stored under a name from
     * another locale are kept.
     */
    private void updateVersion4(SQLiteDatabase db) {
        if (OverSeaHelper.isOverSeaProduct()) {
            db.beginTransaction();
            
            String micromsgName = mContext.getString(R.string.category_name_micromsg);
            String qqName = mContext.getString(R.string.category_name_qq);
            
            db.delete(CategoryOpenHelper.TABLE_CATEGORY, 
                    FIELD_IS_DELETE + "=0 and "
                    + FIELD_CATEGORY_TYPE + "=1 and " + FIELD_CATEGORY_NAME + " in (?, ?)", 
                    new String[] {micromsgName, qqName});
            
            db.delete(CategoryOpenHelper.TABLE_CATEGORY, 
                    FIELD_IS_DELETE + "=0 and "
                    + FIELD_CATEGORY_TYPE + "=2 and " + FIELD_CATEGORY_NAME + "=?", 
                    new String[] {micromsgName});

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Runs for every region. It replaces rows whose name was stored as the fixed Chinese literals
     * below with the current localized camera or screenshot name. Both picture (type 1) and video
     * (type 2) camera rows are rewritten.
     */
    private void updateVersion5(SQLiteDatabase db) {
        db.beginTransaction();
        ContentValues cameraValues = new ContentValues();
        cameraValues.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_camera));
        db.update(CategoryOpenHelper.TABLE_CATEGORY, cameraValues, FIELD_IS_DELETE
                + "=0 and " + FIELD_CATEGORY_TYPE + "=1 and " + FIELD_CATEGORY_NAME + "=?",
                new String[] { "相机"});
            
        ContentValues screenshotValues = new ContentValues();
        screenshotValues.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_screenshot));
        db.update(CategoryOpenHelper.TABLE_CATEGORY, screenshotValues, FIELD_IS_DELETE
                + "=0 and " + FIELD_CATEGORY_TYPE + "=1 and " + FIELD_CATEGORY_NAME + "=?",
                new String[] { "截屏"});
            
        ContentValues videoCameraValues = new ContentValues();
        videoCameraValues.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_camera));
        db.update(CategoryOpenHelper.TABLE_CATEGORY, videoCameraValues, FIELD_IS_DELETE
                + "=0 and " + FIELD_CATEGORY_TYPE + "=2 and " + FIELD_CATEGORY_NAME + "=?",
                new String[] { "相机"});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Counts matching table entries in sqlite_master and trims the name first. A null name, or any
     * exception from the query, yields false.
     */
    public boolean tableIsExists(String tablename, SQLiteDatabase db) {
        if (tablename == null) {
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[] { tablename.trim() });
            // On an empty cursor moveToNext returns false, so result stays false.
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.i(TAG, "SQLiteDatabase tabbleIsExist result=" + result);
        return result;
    }
}
