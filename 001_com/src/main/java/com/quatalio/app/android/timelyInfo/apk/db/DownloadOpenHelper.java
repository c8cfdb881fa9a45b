/*
 * Defines download_app.db, which holds a single download table with an autoincrement id, url,
 * length, amount and downloadid. The COLUMN_INDEX constants mirror the column order in createSql.
 * DownloadDao reads cursors through those indices, so the two must change together. An upgrade
 * drops the table and rebuilds it, which discards every stored row.
 */
package com.quatalio.app.android.timelyInfo.apk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadOpenHelper extends SQLiteOpenHelper {
    /**
     * These positions hold for queries with a null projection, because such cursors return columns
     * in table order.
     */
    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_URL = 1;
    public static final int COLUMN_INDEX_LENGTH = 2;
    public static final int COLUMN_INDEX_AMOUNT = 3;
    public static final int COLUMN_INDEX_DOWNLOADID = 4;
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_URL = "url";
    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_DOWNLOADID = "downloadid";

    private static final String TABLE_NAME = "download";
    private static final String DB_NAME = "download_app.db";
    /**
     * Raising VERSION makes onUpgrade run on existing installs, which empties the table.
     */
    private static final int VERSION = 2;

    public DownloadOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DownloadOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    private String createSql() {

        StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(TABLE_NAME).append("(");
        str.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        str.append(COLUMN_URL).append(" TEXT,");
        str.append(COLUMN_LENGTH).append(" INTEGER DEFAULT 0,");
        str.append(COLUMN_AMOUNT).append(" INTEGER DEFAULT 0,");
        // downloadid defaults to -1 when an insert leaves it out.
        str.append(COLUMN_DOWNLOADID).append(" INTEGER DEFAULT -1 )");
        return str.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, opening a version-1 database at version 2 drops the table and re-creates it
        // empty.
        if (oldVersion < newVersion) {
            // 删除老的表
            String sql = "DROP TABLE " + TABLE_NAME;
            db.execSQL(sql);

            // 创建表
            onCreate(db);
        }
    }

}
