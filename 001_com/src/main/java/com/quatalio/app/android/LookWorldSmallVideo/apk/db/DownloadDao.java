/*
 * Stores one row per download URL in the download table of DownloadOpenHelper's database,
 * recording the total length, the amount already downloaded and a download id. insert starts a row
 * with amount 0, and update later sets amount for a URL. The find and query methods look a row up
 * by URL or by download id and read columns by the fixed index constants in DownloadOpenHelper.
 * All methods open the database through the one helper owned by the singleton.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 断点下载数据库类
 */
public class DownloadDao {

    private static DownloadDao instance;

    private DownloadOpenHelper mHelper;

    private DownloadDao(Context context) {
        mHelper = new DownloadOpenHelper(context);
    }

    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton holds no Activity; only the first call
            // creates the instance.
            instance = new DownloadDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Nothing here stops a second row with the same URL; the lookups below read only the first
     * matching row.
     */
    public void insert(String url, long length, long downloadId) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DownloadOpenHelper.COLUMN_URL, url);
        values.put(DownloadOpenHelper.COLUMN_LENGTH, length);
        // A new row starts with nothing downloaded; update raises amount later.
        values.put(DownloadOpenHelper.COLUMN_AMOUNT, 0);
        values.put(DownloadOpenHelper.COLUMN_DOWNLOADID, downloadId);
        db.insert("download", null, values);
    }

    /**
     * 返回总的大小
     */
    public long findLength(String url) {

        // Stays 0 when no row has this URL, so a missing row and a stored length of 0 give the
        // same result.
        long length = 0;

        SQLiteDatabase db = mHelper.getWritableDatabase();

        Cursor cursor = db.query("download", null, DownloadOpenHelper.COLUMN_URL + "=?",
                new String[] {url}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Reading by index relies on the null projection returning every column in table
            // order: _id, url, length, amount, downloadid.
            length = cursor.getLong(DownloadOpenHelper.COLUMN_INDEX_LENGTH);
            cursor.close();
        }
        return length;
    }

    /**
     * 是否是第一次下载
     */
    public boolean isFirst(String url) {
        // Returns false as soon as any row for the URL exists, and true when the cursor is null or
        // empty.
        boolean isFirst = true;
        SQLiteDatabase db = mHelper.getWritableDatabase();

        Cursor cursor = db.query("download", null, DownloadOpenHelper.COLUMN_URL + "=?",
                new String[] {url}, null, null, null);

        if (cursor == null) {
            isFirst = true;
        } else if (cursor.moveToFirst()) {
            isFirst = false;
        } else {
            cursor.close();
        }

        return isFirst;
    }

    /**
     * The caller receives the open cursor and is the one to close it.
     */
    public Cursor queryAll() {
        SQLiteDatabase db = mHelper.getReadableDatabase();

        Cursor cursor = db.query("download",
                null,
                null,
                null,
                null,
                null,
                null);

        return cursor;
    }

    public int queryDownloadIdByUrl(String url) {
        // -1 is returned when no row matches; -1 is also the column's default in the table
        // definition.
        int ret = -1;
        SQLiteDatabase db = mHelper.getReadableDatabase();

        Cursor cursor = db.query("download", null, DownloadOpenHelper.COLUMN_URL + " = ?",
                new String[] {url}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            ret = cursor.getInt(DownloadOpenHelper.COLUMN_INDEX_DOWNLOADID);
            cursor.close();
        }
        return ret;
    }

    public String queryUrlByDownloadId(Long downloadId) {

        String url = null;

        SQLiteDatabase db = mHelper.getReadableDatabase();

        // The Long id is matched through its decimal string as the selection argument; the method
        // returns null when no row has that id.
        Cursor cursor = db.query("download",
                null,
                DownloadOpenHelper.COLUMN_DOWNLOADID + " = ?",
                new String[]{String.valueOf(downloadId)},
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            url = cursor.getString(DownloadOpenHelper.COLUMN_INDEX_URL);

            cursor.close();
        }

        return url;
    }

    /**
     * Sets amount on every row with this URL; nothing changes if the URL was never inserted.
     */
    public void update(String url, long amount) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DownloadOpenHelper.COLUMN_AMOUNT, amount);

        db.update("download", values, DownloadOpenHelper.COLUMN_URL + "=?",
                new String[] {url});
    }

    /**
     * Removes all rows for the URL, so a following isFirst call for it returns true.
     */
    public void delete(String url) {

        SQLiteDatabase db = mHelper.getWritableDatabase();

        db.delete("download", DownloadOpenHelper.COLUMN_URL + "=?",
                new String[] {url});
    }

}
