/*
 * Creates and migrates the SQLite database holding the category table used by CategoryDao. A new
 * database gets the table and default picture (type 1) and video (type 2) rows named from string
 * resources, with the set chosen by OverSeaHelper.isOverSeaProduct(). Those default rows carry
 * only a name and a type. onOpen rebuilds the table if it is missing, and onUpgrade walks stored
 * versions 3 to 5 one step at a time up to DATABASE_VERSION.
 */
package com.vivo.wingman.lwsv.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.R;
import com.xiaomi.wingman.lwsv.oversea.OverSeaHelper;

public class CategoryOpenHelper extends SQLiteOpenHelper {
    // Log
    private static final String TAG = "FileManager_CategoryOpenHelper";
    // Database
    private static final String DATABASE_NAME = "file_explorer";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     */
    private static final int DATABASE_VERSION = 5;
    // Table
    public static final String TABLE_CATEGORY = "category";
    private static final String INTERNAL_STORAGE = "/storage/emulated/0";
    // Field
    public final static String FIELD_ID = "_id";
    public final static String FIELD_CATEGORY_NAME = "category_name";
    public final static String FIELD_PATH = "category_path";
    public final static String FIELD_IS_DELETE = "is_delete";

    public final static String FIELD_IS_SHOW_DYNAMIC = "is_show_dynamic";
    // category type
    public final static String FIELD_CATEGORY_TYPE = "category_type";

    private Context mContext;

    public CategoryOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Picture defaults used when isOverSeaProduct() is false; insertion follows this order.
     */
    private int[] pictureCategoriesChina = new int[]{
            R.string.category_name_camera,
            R.string.category_name_screenshot,
            R.string.category_name_micromsg,
            R.string.category_name_qq,
            R.string.category_name_amihuanji,
            R.string.category_name_screenlock
    };
    private int[] pictureCategoriesOversea = new int[]{
            R.string.category_name_camera,
            R.string.category_name_screenshot,
            R.string.category_name_amihuanji,
            R.string.category_name_screenlock
    };
    /**
     * Set in insertValues from the China or oversea list; null before the first insertValues call.
     */
    private int[] pictureCategories;
    private int[] videoCategoriesChina = new int[]{
            R.string.category_name_camera,
            R.string.category_name_micromsg
    };
    private int[] videoCategoriesOversea = new int[]{
            R.string.category_name_camera
    };

    private int[] videoCategories;

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate.");
        initTable(db);
    }

    /**
     * The create statement has no IF NOT EXISTS clause; onOpen calls this only after tableIsExists
     * reports the table absent.
     */
    private void initTable(SQLiteDatabase db) {
        // create table
        StringBuilder category = new StringBuilder();
        category.append("create table ");
        category.append(TABLE_CATEGORY);
        // No column has a default, so fields left out of an insert stay null.
        category.append("("
                + FIELD_ID + " integer primary key autoincrement,"
                + FIELD_CATEGORY_NAME + " text,"
                + FIELD_PATH + " text,"
                + FIELD_IS_DELETE + " integer,"
                + FIELD_IS_SHOW_DYNAMIC + " integer,"
                + FIELD_CATEGORY_TYPE + " integer)"
        );
        db.execSQL(category.toString());
        insertValues(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.d(TAG, "onOpen");
        // Covers a database whose file exists but whose category table does not.
        if (!tableIsExists(CategoryOpenHelper.TABLE_CATEGORY, db)) {
            initTable(db);
        }
    }

    /**
     * Check if table exists in database
     * @param tableName table name
     * @param db Database
     * @return true: table exists in database. false: table does not exists in database
     */
    public boolean tableIsExists(String tableName, SQLiteDatabase db) {
        // Counts sqlite_master entries of type table with the trimmed name. A null name, or any
        // exception during the query, gives false.
        boolean result = false;
        if (tableName == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master  " +
                    "where type ='table' and name ='" + tableName.trim() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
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

    /**
     * Insert data(WeChat,QQ,Camera etc.) into database
     * @param db Database
     */
    private void insertValues(SQLiteDatabase db) {
        // The product check picks both lists together, so picture and video defaults always come
        // from the same region set.
        if(OverSeaHelper.isOverSeaProduct()){
            pictureCategories = pictureCategoriesOversea;
            videoCategories = videoCategoriesOversea;
        }else{
            pictureCategories = pictureCategoriesChina;
            videoCategories = videoCategoriesChina;
        }
        // Every default row of this call is committed together at endTransaction.
        db.beginTransaction();
        ContentValues pic = null;
        for (int i = 0; i < pictureCategories.length; i++) {
            pic = getPicValue(pictureCategories[i]);
            db.insert(TABLE_CATEGORY, null, pic);
        }

        ContentValues video = null;
        for (int i = 0; i < videoCategories.length; i++) {
            video = getVideoValue(videoCategories[i]);
            db.insert(TABLE_CATEGORY, null, video);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Get Video category information(WeChat,QQ etc.)
     * @param categoryName category's name
     * @return category information(WeChat,QQ etc.)
     */
    private ContentValues getVideoValue(int categoryName) {
        ContentValues values = new ContentValues();
        values.put(FIELD_CATEGORY_NAME, mContext.getString(categoryName));
        // Type 2 is the value CategoryDao.queryAllOfVideo filters on.
        values.put(FIELD_CATEGORY_TYPE, 2);
        return values;
    }

    /**
     * Get Picture category information(WeChat,QQ etc.)
     * @param categoryName 分类名称
     * @return 图片分类信息(微信，QQ等)
     */
    private ContentValues getPicValue(int categoryName) {
        ContentValues values = new ContentValues();
        values.put(FIELD_CATEGORY_NAME, mContext.getString(categoryName));
        // Type 1 is the value CategoryDao.queryAllOfPicture filters on.
        values.put(FIELD_CATEGORY_TYPE, 1);
        return values;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade.");

        // Each step raises tempVersion so the following block runs too. From version 3 all three
        // steps run; from 4, the last two. Versions below 3 match no block and leave the database
        // unchanged.
        int tempVersion = oldVersion;
        if(tempVersion == 3){
            initTable(db);
            tempVersion++;
        }

        if (tempVersion == 4){
            updateVersion4(db);
            tempVersion++;
        }

        if (tempVersion == 5){
            updateVersion5(db);
            tempVersion++;
        }

    }

    /**
     * Acts only on oversea products. It deletes picture rows named by the micromsg or qq strings
     * and the video row named by micromsg, so the table matches the oversea default lists. Only
     * rows with is_delete 0 match, so rows added through insertBatch (is_delete 1) with those
     * names stay.
     */
    private void updateVersion4(SQLiteDatabase db) {
        if (OverSeaHelper.isOverSeaProduct()) {
            db.beginTransaction();
            //delete
            String micromsg = mContext.getString(R.string.category_name_micromsg);
            String qq = mContext.getString(R.string.category_name_qq);
            String wherePic = "is_delete=0 and category_type=1 and category_name in (?, ?)";
            db.delete(CategoryOpenHelper.TABLE_CATEGORY, wherePic, new String[]{micromsg, qq});

            String whereVideo = "is_delete=0 and category_type=2 and category_name=?";
            db.delete(CategoryOpenHelper.TABLE_CATEGORY, whereVideo, new String[]{micromsg});

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * In one transaction, renames rows whose stored name equals the fixed literal in each where
     * argument to the current camera or screenshot resource string. addSDCardInfo's getString
     * comparisons can then match these rows.
     */
    private void updateVersion5(SQLiteDatabase db) {
        db.beginTransaction();

        //picture
        ContentValues pValues = new ContentValues();
        pValues.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_camera));
        String pic1 = "is_delete=0 and category_type=1 and category_name=?";
        db.update(CategoryOpenHelper.TABLE_CATEGORY, pValues, pic1, new String[]{"相机"});

        ContentValues pictureValues = new ContentValues();
        pictureValues.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_screenshot));
        String pic2 = "is_delete=0 and category_type=1 and category_name=?";
        db.update(CategoryOpenHelper.TABLE_CATEGORY, pictureValues, pic2, new String[]{"截屏"});

        //video
        ContentValues vValues = new ContentValues();
        vValues.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_camera));
        String vic1 = "is_delete=0 and category_type=2 and category_name=?";
        db.update(CategoryOpenHelper.TABLE_CATEGORY, vValues, vic1, new String[]{"相机"});

        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
