/*
 * Owns the "file_explorer" SQLite database and its single category table. On creation it builds
 * the table and seeds default category names, choosing the overseas or the China set through
 * OverSeaHelper. Picture defaults get type 1 and video defaults type 2, matching the filters in
 * CategoryDao. onOpen rebuilds and reseeds the table whenever it is missing, and onUpgrade brings
 * stored versions 3 and 4 up to 5 one step at a time.
 */
package com.quatalio.app.android.timelyInfo.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.oversea.OverSeaHelper;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

public class CategoryOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "FileManager_CategoryOpenHelper";
	private static final String DATABASE_NAME = "file_explorer";
	/**
	 * onUpgrade handles only stored versions 3 and 4 on the way to this value.
	 */
	private static final int DATABASE_VERSION = 5;
	public static final String TABLE_CATEGORY = "category";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_CATEGORY_NAME = "category_name";
	public static final String FIELD_CATEGORY_TYPE = "category_type";
	public static final String FIELD_PATH = "category_path";
	public static final String FIELD_IS_DELETE = "is_delete";
	public static final String FIELD_IS_SHOW_DYNAMIC = "is_show_dynamic";

	private static final String INTERNAL_STORAGE = "/storage/emulated/0";

	private Context mContext;

	/**
	 * Set only inside insertValues, to one of the region arrays below; the same holds for
	 * videoCategories.
	 */
	private int[] pictureCategories;
	private int[] pictureCategoriesChina = {R.string.category_name_camera, R.string.category_name_screenshot,
			R.string.category_name_micromsg, R.string.category_name_qq, R.string.category_name_amihuanji,
			R.string.category_name_screenlock};
	private int[] pictureCategoriesOversea = {R.string.category_name_camera, R.string.category_name_screenshot,
			R.string.category_name_amihuanji, R.string.category_name_screenlock};

	private int[] videoCategories;
	private int[] videoCategoriesChina = {R.string.category_name_camera, R.string.category_name_micromsg};
	private int[] videoCategoriesOversea = {R.string.category_name_camera};

	public CategoryOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate.");
		initTable(db);
	}

	/**
	 * Creates the table and then seeds the defaults; onCreate, onOpen and onUpgrade from version 3
	 * all call it.
	 */
	private void initTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("create table ").append(TABLE_CATEGORY);
		builder.append("(").append(FIELD_ID).append(" integer primary key autoincrement,");
		builder.append(FIELD_CATEGORY_NAME).append(" text,");
		builder.append(FIELD_PATH).append(" text,");
		builder.append(FIELD_IS_DELETE).append(" integer,");
		builder.append(FIELD_IS_SHOW_DYNAMIC).append(" integer,");
		builder.append(FIELD_CATEGORY_TYPE).append(" integer)");

		db.execSQL(builder.toString());
		insertValues(db);
	}

	/**
	 * Seeded rows carry only a name and a type; category_path, is_delete and is_show_dynamic are
	 * not set.
	 */
	private void insertValues(SQLiteDatabase db) {
		if (OverSeaHelper.isOverSeaProduct()) {
			pictureCategories = pictureCategoriesOversea;
			videoCategories = videoCategoriesOversea;
		} else {
			pictureCategories = pictureCategoriesChina;
			videoCategories = videoCategoriesChina;
		}

		// All defaults are inserted in one transaction so the whole set is committed together.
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

	private ContentValues getPicValue(int strId) {
		ContentValues value = new ContentValues();
		value.put(FIELD_CATEGORY_NAME, mContext.getString(strId));
		value.put(FIELD_CATEGORY_TYPE, 1);
		return value;
	}

	private ContentValues getVideoValue(int strId) {
		ContentValues value = new ContentValues();
		value.put(FIELD_CATEGORY_NAME, mContext.getString(strId));
		value.put(FIELD_CATEGORY_TYPE, 2);
		return value;
	}

	/**
	 * Counts the sqlite_master entries of type table with the trimmed name; a null name or any
	 * query error yields false.
	 */
	public boolean tableIsExists(String tableName, SQLiteDatabase db) {
		boolean exists = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ?";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		LogUtil.i(TAG, "SQLiteDatabase tabbleIsExist result=" + exists);
		return exists;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.d(TAG, "onOpen");

		boolean tableIsExist = tableIsExists(TABLE_CATEGORY, db);
		if (!tableIsExist) {
			initTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade.");
		if (oldVersion == 3) {
			initTable(db);
			oldVersion++;
		}
		if (oldVersion == 4) {
			updateVersion4(db);
			oldVersion++;
		}
		if (oldVersion == 5) {
			updateVersion5(db);
		}

	}

	/**
	 * Overseas builds only: among rows with is_delete 0, removes the micromsg and qq picture
	 * categories and the micromsg video category in one transaction, matching on the current
	 * localized names.
	 */
	private void updateVersion4(SQLiteDatabase db) {
		if (!OverSeaHelper.isOverSeaProduct()) {
			return;
		}
		db.beginTransaction();
		String micromsg = mContext.getString(R.string.category_name_micromsg);
		String qq = mContext.getString(R.string.category_name_qq);
		db.delete(TABLE_CATEGORY, FIELD_IS_DELETE + "=0 and " + FIELD_CATEGORY_TYPE + "=" + 1 + " and " + FIELD_CATEGORY_NAME + " in (?, ?)", new String[]{micromsg, qq});
		db.delete(TABLE_CATEGORY, FIELD_IS_DELETE + "=0 and " + FIELD_CATEGORY_TYPE + "=" + 2 + " and " + FIELD_CATEGORY_NAME + "=?", new String[]{micromsg});
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Among rows with is_delete 0, renames picture and video rows stored under the fixed literal
	 * camera and screenshot names to the current localized strings, all in one transaction.
	 */
	private void updateVersion5(SQLiteDatabase db) {
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_camera));
		db.update(TABLE_CATEGORY, cv, FIELD_IS_DELETE + "=0 and " + FIELD_CATEGORY_TYPE + "=" + 1 + " and " + FIELD_CATEGORY_NAME + "=?", new String[]{"相机"});
		ContentValues cv1 = new ContentValues();
		cv1.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_screenshot));
		db.update(TABLE_CATEGORY, cv1, FIELD_IS_DELETE + "=0 and " + FIELD_CATEGORY_TYPE + "=" + 1 + " and " + FIELD_CATEGORY_NAME + "=?", new String[]{"截屏"});
		ContentValues cv2 = new ContentValues();
		cv2.put(FIELD_CATEGORY_NAME, mContext.getString(R.string.category_name_camera));
		db.update(TABLE_CATEGORY, cv2, FIELD_IS_DELETE + "=0 and " + FIELD_CATEGORY_TYPE + "=" + 2 + " and " + FIELD_CATEGORY_NAME + "=?", new String[]{"相机"});
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

}
