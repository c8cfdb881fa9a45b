/*
 * Defines and creates the SQLite database that DownloadDao uses, with one download table keyed by
 * an autoincrement _id. The COLUMN_INDEX constants must match the column order in createSql,
 * because DownloadDao reads cursor values by index rather than by name.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadOpenHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "download";
    private static final String DB_NAME = "download_app.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * the table and recreates it.
     */
    private static final int VERSION = 2;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_DOWNLOADID = "downloadid";

    /**
     * Positions of the columns in a query that selects every column. They follow the column order
     * in createSql, so adding or reordering a column there means updating these constants too.
     */
    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_URL = 1;
    public static final int COLUMN_INDEX_LENGTH = 2;
    public static final int COLUMN_INDEX_AMOUNT = 3;
    public static final int COLUMN_INDEX_DOWNLOADID = 4;

    public DownloadOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public DownloadOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private String createSql() {
        // length and amount default to 0 and downloadid to -1, so a row inserted without those
        // values reads back as 0, 0 and -1.
        return "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_URL + " TEXT," + COLUMN_LENGTH + " INTEGER DEFAULT 0," + COLUMN_AMOUNT + " INTEGER DEFAULT 0,"
                + COLUMN_DOWNLOADID + " INTEGER DEFAULT -1 " + ")";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table together with all saved download progress, then
        // recreates it empty through onCreate.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE " + TABLE_NAME);
            onCreate(db);
        }
    }
}
