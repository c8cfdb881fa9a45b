/*
 * Reads and writes the category table owned by CategoryOpenHelper. It reads picture or video rows,
 * checks whether a path is stored, inserts added categories in one statement and deletes several
 * rows by path. The query methods return open cursors that the caller must close before calling
 * closeDatabase, as CategoryAsyncTask does.
 */
package com.quatalio.app.android.timelyInfo.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.domain.CategoryItem;
import com.quatalio.app.android.timelyInfo.filemanager.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {

	private static final String TAG = "FileManager_CategoryDao";
	/**
	 * Each DAO creates its own helper, so each opens its own connection to the database.
	 */
	private CategoryOpenHelper helper;

	public CategoryDao(Context context) {
		helper = new CategoryOpenHelper(context);
	}

	public void closeDatabase() {
		if (helper != null) {
			helper.close();
		}
	}

	/**
	 * Category type 1 marks picture rows, matching the seeds in CategoryOpenHelper; returns null
	 * when opening or querying fails, so callers must check for null.
	 */
	public Cursor queryAllOfPicture() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor = db.query(CategoryOpenHelper.TABLE_CATEGORY, null, CategoryOpenHelper.FIELD_CATEGORY_TYPE + " = ?",
					new String[] { "1" }, null, null, null);
			Log.d(TAG, "cursor: " + (cursor != null ? cursor.getCount() : "cursor = null"));

		} catch (Exception e) {
			Log.e(TAG, "queryAllOfPicture-exception.", e);
		}
		return cursor;
	}

	/**
	 * Same as queryAllOfPicture, for rows of category type 2.
	 */
	public Cursor queryAllOfVideo() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			cursor = db.query(CategoryOpenHelper.TABLE_CATEGORY, null, CategoryOpenHelper.FIELD_CATEGORY_TYPE + " = ?",
					new String[] { "2" }, null, null, null);
			Log.d(TAG, "cursor: " + (cursor != null ? cursor.getCount() : "cursor = null"));

		} catch (Exception e) {
			Log.e(TAG, "queryAllOfVideo-exception.", e);
		}
		return cursor;
	}

	/**
	 * Matches the stored path exactly, so "/a" and "/a/" are different; query errors are logged
	 * and reported as not existing.
	 */
	public boolean isCategoryExist(SQLiteDatabase db, String path) {
		boolean isExist = false;

		Cursor cursor = null;
		try {
			cursor = db.query(CategoryOpenHelper.TABLE_CATEGORY, null, CategoryOpenHelper.FIELD_PATH + " = ?",
					new String[] { path }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				isExist = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isCategoryExist-exception.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	public void insert(ContentValues values) {
		helper.getWritableDatabase().insert(CategoryOpenHelper.TABLE_CATEGORY, null, values);
	}

	/**
	 * Skips each entry whose filePath is already stored, then inserts the rest in a single
	 * multi-row INSERT as picture categories (type 1) with is_delete 1 and is_show_dynamic 0.
	 * Returns the entries it inserted; an empty result means no SQL ran. An entry repeated within
	 * categoryList is checked only against the table, so every copy is inserted.
	 */
	public List<FileInfo> insertBatch(List<FileInfo> categoryList) {
		List<FileInfo> disJointList = new ArrayList<FileInfo>();

		SQLiteDatabase db = helper.getWritableDatabase();
		for (FileInfo item : categoryList) {
			if (isCategoryExist(db, item.filePath)) {
				continue;
			}
			disJointList.add(item);
		}

		if (disJointList.isEmpty()) {
			return disJointList;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("insert into ").append(CategoryOpenHelper.TABLE_CATEGORY);
		builder.append("(").append(CategoryOpenHelper.FIELD_CATEGORY_NAME).append(",");
		builder.append(CategoryOpenHelper.FIELD_PATH).append(",");
		builder.append(CategoryOpenHelper.FIELD_IS_DELETE).append(",");
		builder.append(CategoryOpenHelper.FIELD_IS_SHOW_DYNAMIC).append(",");
		builder.append(CategoryOpenHelper.FIELD_CATEGORY_TYPE).append(")");
		builder.append(" values");

		int is_delete = 1;
		int is_show_dynamic = 0;
		int categoryType = 1;
		for (FileInfo item : disJointList) {
			// Values go in as quoted literals; escapeQuotes doubles embedded quotes, e.g. Bob's
			// becomes 'Bob''s'.
			builder.append("( '").append(escapeQuotes(item.fileName)).append("'");
			builder.append(",'").append(escapeQuotes(item.filePath)).append("'");
			builder.append(",").append(is_delete);
			builder.append(",").append(is_show_dynamic);
			builder.append(",").append(categoryType);
			builder.append("),");
		}

		String sql = builder.toString();
		// Drops the comma after the last row, giving e.g. "values( 'A','/a',1,0,1),(
		// 'B','/b',1,0,1)".
		sql = sql.substring(0, sql.length() - 1);
		Log.d(TAG, "insertBatch-sql:" + sql);

		db.execSQL(sql);
		return disJointList;
	}

	/**
	 * Builds one DELETE whose WHERE clause is "category_path = '<p1>' or category_path = '<p2>'
	 * ...", removing each row whose path equals one in the list.
	 */
	public void deleteBatch(List<CategoryItem> list) {
		SQLiteDatabase db = helper.getWritableDatabase();

		StringBuilder builder = new StringBuilder();
		builder.append("delete from ").append(CategoryOpenHelper.TABLE_CATEGORY).append(" where ");
		for (CategoryItem item : list) {
			builder.append(CategoryOpenHelper.FIELD_PATH).append(" = ");
			builder.append("'").append(escapeQuotes(item.getPath())).append("'").append(" or ");
		}

		String sql = builder.toString();
		// Removes the final " or " (four characters) left by the loop.
		sql = sql.substring(0, sql.length() - 4);
		Log.d(TAG, "deleteBatch-sql:" + sql);

		db.execSQL(sql);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
