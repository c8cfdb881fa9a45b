/*
 * Reads and writes rows of the download table. Each row holds a URL, the expected length, the
 * amount downloaded so far and a download id. All methods reach the database through one
 * DownloadOpenHelper owned by a lazily created singleton. The URL is the lookup key everywhere
 * except queryUrlByDownloadId, which maps an id back to its URL. isFirst reports whether a URL
 * already has a row; insert itself does not check.
 */
package com.quatalio.app.android.timelyInfo.apk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDao {

    private static DownloadDao instance;
    private DownloadOpenHelper mHelper = null;

    private DownloadDao(Context context) {
        mHelper = new DownloadOpenHelper(context);
    }

    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context.getApplicationContext());
        }
        return instance;
    }

    public void delete(String url) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Removes every row whose url matches, not just the first.
        db.delete("download", DownloadOpenHelper.COLUMN_URL + "=?",
                new String[] {
                    url
                });
    }

    public long findLength(String url) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("download", null,
                DownloadOpenHelper.COLUMN_URL + "=?",
                new String[] {
                    url
                }, null, null, null);
        long length = 0l;
        // Returns 0 when no row has this URL. With several rows, only the first row's length is
        // read, through the fixed column index 2.
        if (cursor != null && cursor.moveToFirst()) {
            length = cursor.getLong(DownloadOpenHelper.COLUMN_INDEX_LENGTH);
            cursor.close();
        }

        return length;
    }

    public void insert(String url, long length, long downloadId) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DownloadOpenHelper.COLUMN_URL, url);
        values.put(DownloadOpenHelper.COLUMN_LENGTH, length);
        // New rows start with amount 0. Inserting the same URL twice creates two rows.
        values.put(DownloadOpenHelper.COLUMN_AMOUNT, 0);
        values.put(DownloadOpenHelper.COLUMN_DOWNLOADID, downloadId);
        db.insert("download", null, values);
    }

    public boolean isFirst(String url) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("download", null,
                DownloadOpenHelper.COLUMN_URL + "=?",
                new String[] {
                    url
                }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A matching row means the URL was seen before, so the answer is false.
                return false;
            } else {
                cursor.close();
                return true;
            }
        }

        // A null cursor is treated the same as no matching row.
        return true;
    }

    /**
     * 查询所有状态要的信息
     */
    public Cursor queryAll(){
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Returns every row with all columns; the caller owns the cursor and must close it.
        Cursor cursor = db.query("download", null,null ,null, null, null, null);
        return cursor;
    }
    
    /**
     * 根据URL查询downloadid
     */
    public int queryDownloadIdByUrl(String url) {
        Cursor cursor = mHelper.getReadableDatabase().query("download", null,
                DownloadOpenHelper.COLUMN_URL + " = ?", new String[] {
                    url
                }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Reads column 4 as an int. When no row matches, the method returns -1, which is also
            // the column's default value.
            int downloadid = cursor.getInt(DownloadOpenHelper.COLUMN_INDEX_DOWNLOADID);
            cursor.close();
            return downloadid;
        }
        return -1;
    }

    /**
     * 根据downloadId查询url
     */
    public String queryUrlByDownloadId(Long downloadId) {
        // The id is bound as a string. SQLite's INTEGER column affinity converts it, so for
        // example 42L matches a stored 42.
        Cursor cursor = mHelper.getReadableDatabase().query("download", null,
                DownloadOpenHelper.COLUMN_DOWNLOADID + " = ?", new String[] {
                    String.valueOf(downloadId)
                }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String url = cursor.getString(DownloadOpenHelper.COLUMN_INDEX_URL);
            cursor.close();
            return url;
        }
        return null;
    }
   
    public void update(String url,long amount){
       SQLiteDatabase db = mHelper.getWritableDatabase();
       ContentValues values = new ContentValues();
       // Only amount changes, and every row with this URL gets the new value.
       values.put(DownloadOpenHelper.COLUMN_AMOUNT, amount);
       db.update("download", values,
               DownloadOpenHelper.COLUMN_URL + "=?", new String[] {
                   url
               });
    }

}
