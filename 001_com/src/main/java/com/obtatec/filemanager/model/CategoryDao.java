/*
 * Reads and writes the category table through CategoryOpenHelper. queryAllOfPicture selects rows
 * with category_type 1 and queryAllOfVideo rows with category_type 2. Batch inserts and deletes
 * match rows by category_path. Returned cursors stay open, so a caller should close them and then
 * call closeDatabase once it is done.
 */
package com.obtatec.filemanager.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.domain.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {
	private CategoryOpenHelper helper;
	private static final String TAG = "FileManager_CategoryDao";
	public CategoryDao(Context context) {
		helper = new CategoryOpenHelper(context);
	}

	/**
	 * 在完成最终对SQLiteDatabase的操作之后，close掉SQLiteDatabase
	 * */
	public void closeDatabase(){
		if(null != helper){
			helper.close();
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 * */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public void insert(ContentValues values) {
		SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
		sqLiteDatabase.insert("category", null, values);
	}

	/**
	 * Inserts each scanned folder whose path is not yet in the table as one multi-row INSERT, and
	 * returns just those new entries, or an empty list when all of them already exist. New rows
	 * are deletable (is_delete 1), always shown (is_show_dynamic 0) and of category_type 1, the
	 * type queryAllOfPicture selects.
	 */
	public List<FileInfo> insertBatch(List<FileInfo> scanResultCache) {
		List<FileInfo> selectedDynamicFilters = new ArrayList<FileInfo>();
		SQLiteDatabase database = helper.getWritableDatabase();
		// 判断重复
		for (FileInfo fileInfo : scanResultCache) {
			boolean categoryExist = isCategoryExist(database, fileInfo.filePath);
			if (!categoryExist) {
				selectedDynamicFilters.add(fileInfo);
			} 
		}
		if (selectedDynamicFilters.isEmpty()) {
			return selectedDynamicFilters;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("insert into ").append("category").append("(")
				.append("category_name").append(",")
				.append("category_path").append(",")
				.append("is_delete").append(",")
				.append("is_show_dynamic").append(",")
				.append("category_type")
				.append(") values");
		for (FileInfo fileInfo : selectedDynamicFilters) {
			builder.append("( '").append(escapeSql(fileInfo.fileName)).append("','")
					.append(escapeSql(fileInfo.filePath)).append("',").append(1)
					.append(",").append(0).append(",").append(1).append("),");
		}
		String insertSql = builder.toString();
		// Drops the comma after the last row group, so "...,1)," becomes "...,1)".
		insertSql = insertSql.substring(0, insertSql.length() - 1);
		Log.d(TAG, "insertBatch-sql:"+insertSql);
		database.execSQL(insertSql);	
		return selectedDynamicFilters;
	}

	/**
	 * Matches the path exactly through a bound parameter; a query failure is logged and reported
	 * as false.
	 */
	public boolean isCategoryExist(SQLiteDatabase db, String filePath) {
		Cursor cursor = null;
		boolean exist = false;
		try {
			cursor = db.query("category", null,
					"category_path = ?",
					new String[] { filePath }, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				exist = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "isCategoryExist-exception.", e);
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return exist;
	}

	/**
	 * Deletes each row whose path equals one of the items' paths, using one DELETE joined by OR;
	 * two items give "where category_path = 'a' or category_path = 'b'".
	 */
	public void deleteBatch(List<CategoryItem> allItems) {
		SQLiteDatabase database = helper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("delete from ").append("category").append(" where ");
		
		for(CategoryItem item : allItems){
			builder.append("category_path")
			.append(" = ").append("'")
			.append(escapeSql(item.getPath()))
			.append("'")
			.append(" or ");
		}
		String deleteSql = builder.toString();
		// Removes the final " or ", which is four characters.
		deleteSql = deleteSql.substring(0, deleteSql.length() - 4);
		Log.d(TAG, "deleteBatch-sql:"+deleteSql);
		database.execSQL(deleteSql);
	}

	/**
	 * Returns the rows with category_type 1, or null on error. The cursor stays open; the caller
	 * closes it and then the database.
	 */
	public Cursor queryAllOfPicture() {
		Cursor cursor = null;
		try{
			SQLiteDatabase database = helper.getReadableDatabase();
			cursor = database.query("category", null,
					"category_type = ?", new String[]{"1"}, null, null, null);	
			Log.d(TAG, "cursor: "+((null != cursor)?cursor.getCount():"cursor = null"));
		} catch (Exception e){
			Log.e(TAG, "queryAllOfPicture-exception.",e);
		} 
		return cursor;
	}
	
	public Cursor queryAllOfVideo() {
		Cursor cursor = null;
		try{
			SQLiteDatabase database = helper.getReadableDatabase();
			cursor = database.query("category", null,
					"category_type = ?", new String[]{"2"}, null, null, null);	
			Log.d(TAG, "cursor: "+((null != cursor)?cursor.getCount():"cursor = null"));
		} catch (Exception e){
			Log.e(TAG, "queryAllOfVideo-exception.",e);
		} 
		return cursor;
	}
}
