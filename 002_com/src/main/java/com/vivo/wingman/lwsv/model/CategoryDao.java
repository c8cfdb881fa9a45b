/*
 * Reads and writes the category table that CategoryOpenHelper creates. Each row holds a name, a
 * comma-separated path, a deletable flag, a dynamic-display flag and a type (1 picture, 2 video).
 * The query methods return open cursors that the caller closes before calling closeDatabase, as
 * CategoryAsyncTask does. insertBatch and deleteBatch each build one SQL statement covering all
 * their rows, escaping quotes through escapeSql.
 */
package com.vivo.wingman.lwsv.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.vivo.wingman.lwsv.filemanager.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {
    private static final String TAG = "FileManager_CategoryDao";
    /**
     * The database is opened by each getWritableDatabase or getReadableDatabase call and closed
     * only by closeDatabase.
     */
    private CategoryOpenHelper helper;

    public CategoryDao(Context context) {
        helper = new CategoryOpenHelper(context);
    }

    /**
     * Columns missing from contentValues are stored as null, since the table has no defaults.
     */
    public void insert(ContentValues contentValues) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert(CategoryOpenHelper.TABLE_CATEGORY, null, contentValues);
    }

    /**
     * Skips every entry whose filePath is already in the table and inserts the rest in one
     * statement. Only the inserted entries are returned. Two input entries with the same new path
     * are both inserted, because only the table is checked. New rows get is_delete 1,
     * is_show_dynamic 0 and type 1.
     */
    public List<FileInfo> insertBatch(List<FileInfo> categories) {
        List<FileInfo> filteredData = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        for (FileInfo fileInfo : categories) {
            if (isCategoryExist(db, fileInfo.filePath)) {
                continue;
            }
            filteredData.add(fileInfo);
        }

        // Without this return the statement would end at "values" with no rows.
        if ( filteredData.isEmpty() ) {
            return filteredData;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("insert into ");
        builder.append(CategoryOpenHelper.TABLE_CATEGORY);
        builder.append("("
                + CategoryOpenHelper.FIELD_CATEGORY_NAME + ","
                + CategoryOpenHelper.FIELD_PATH + ","
                + CategoryOpenHelper.FIELD_IS_DELETE + ","
                + CategoryOpenHelper.FIELD_IS_SHOW_DYNAMIC + ","
                + CategoryOpenHelper.FIELD_CATEGORY_TYPE
                + ") values");

        for (FileInfo category : filteredData) {
            builder.append("( '");
            builder.append(escapeSql(category.fileName) + "','");
            builder.append(escapeSql(category.filePath) + "',");
            builder.append(1 + ",");
            builder.append(0 + ",");
            // category type: picture
            builder.append(1);
            builder.append("),");

        }

        String temp = builder.toString();
        // Example: two entries give "insert into category(...) values( 'n1','/p1',1,0,1),(
        // 'n2','/p2',1,0,1),". The trailing comma is cut here.
        String sql = temp.substring(0, temp.length() - 1);
        Log.d(TAG, "insertBatch-sql:" + sql);
        db.execSQL(sql);

        return filteredData;
    }

    /**
     * Matches the exact path through a bound argument. A failing query is logged and reported as
     * not existing.
     */
    public boolean isCategoryExist(SQLiteDatabase db, String path) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String selection = CategoryOpenHelper.FIELD_PATH + " = ?";
            String[] selectionArgs = new String[]{
                    path
            };
            cursor = db.query(CategoryOpenHelper.TABLE_CATEGORY, null, selection, selectionArgs, null, null, null);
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

    /**
     * Returns an open cursor over rows of type 1, or null if opening or querying threw. The
     * database is left open for the caller.
     */
    public Cursor queryAllOfPicture() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();

            String selection = CategoryOpenHelper.FIELD_CATEGORY_TYPE + " = ?";
            String[] selectionArgs = new String[]{
                    String.valueOf(1)
            };
            cursor = db.query(CategoryOpenHelper.TABLE_CATEGORY, null, selection, selectionArgs, null, null, null);
            Log.d(TAG, "cursor: " + (cursor != null ? cursor.getCount() : "cursor = null"));
        } catch (Exception e) {
            Log.e(TAG, "queryAllOfPicture-exception.", e);
        }
        return cursor;
    }

    /**
     * Same as queryAllOfPicture but for rows of type 2.
     */
    public Cursor queryAllOfVideo() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();

            String selection = CategoryOpenHelper.FIELD_CATEGORY_TYPE + " = ?";
            String[] selectionArgs = new String[]{
                    String.valueOf(2)
            };
            cursor = db.query(CategoryOpenHelper.TABLE_CATEGORY, null, selection, selectionArgs, null, null, null);
            Log.d(TAG, "cursor: " + (cursor != null ? cursor.getCount() : "cursor = null"));
        } catch (Exception e) {
            Log.e(TAG, "queryAllOfVideo-exception.", e);
        }
        return cursor;
    }


    public void deleteBatch(List<CategoryItem> contentsCategoryItem) {
        // An empty list would leave the statement ending at "where", so nothing runs.
        if ( contentsCategoryItem.isEmpty() ) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder builder = new StringBuilder();
        builder.append("delete from ");
        builder.append(CategoryOpenHelper.TABLE_CATEGORY);
        builder.append(" where ");
        for (CategoryItem categoryItem : contentsCategoryItem) {
            builder.append(CategoryOpenHelper.FIELD_PATH + " = " + "'" + escapeSql(categoryItem.getPath()) + "' or ");
        }
        String temp = builder.toString();
        // Example: two items give "delete from category where category_path = '/p1' or
        // category_path = '/p2' or "; the last four characters " or " are cut.
        String sql = temp.substring(0, temp.length() - 4);
        Log.d(TAG, "deleteBatch-sql:" + sql);
        db.execSQL(sql);
    }

    /**
     * CategoryAsyncTask calls this after closing its cursor.
     */
    public void closeDatabase() {
        if (null != helper) {
            helper.close();
        }
    }

    // Escapes single quotes for use inside an SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf turns a null value into the text null before quotes are doubled.
        return String.valueOf(value).replace("'", "''");
    }
}
