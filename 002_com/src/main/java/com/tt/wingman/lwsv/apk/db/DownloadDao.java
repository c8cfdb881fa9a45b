/*
 * Reads and writes rows of the download table through one lazily created helper, using url as the
 * lookup key everywhere. A row is inserted with its length, its download id and amount 0, amount
 * is later changed by update, and the row is removed by delete. Single-column reads use the fixed
 * COLUMN_INDEX constants from DownloadOpenHelper, so they depend on the column order of its CREATE
 * statement.
 */
package com.tt.wingman.lwsv.apk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDao {
	private DownloadOpenHelper mHelper;
	private static DownloadDao instance = null;

	/**
	 * The helper is built from the application context, so the singleton holds no Activity.
	 */
	public static DownloadDao getInstance(Context ctx) {
		if (instance == null) {
			instance = new DownloadDao(ctx.getApplicationContext());
		}
		return instance;
	}
	
	private DownloadDao(Context ctx) {
		mHelper = new DownloadOpenHelper(ctx);
	}
	
	public boolean isFirst(String url){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Returns true when no row has this url and false when at least one does.
		Cursor cur = db.query("download", null, "url=?", new String[]{url}, null, null, null);
		if(cur == null){
			return true;
		}else{
			if(!cur.moveToFirst()){
				cur.close();
				return true;
			}else{
				return false;
			}
		}
	}

	public long findLength(String url){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cur = db.query("download", null, "url=?", new String[]{url}, null, null, null);
		if(cur == null){
			return 0;
		}else{
			if(cur.moveToFirst()){
				long length = cur.getLong(DownloadOpenHelper.COLUMN_INDEX_LENGTH);
				cur.close();
				return length;
			}else{
				// A missing row gives 0, the same value as a stored length of 0.
				return 0;
			}
		}
	}
	
	public void insert(String url, long length, long downloadid){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadOpenHelper.COLUMN_URL, url);
		values.put(DownloadOpenHelper.COLUMN_LENGTH, length);
		values.put(DownloadOpenHelper.COLUMN_AMOUNT, 0);
		values.put(DownloadOpenHelper.COLUMN_DOWNLOADID, downloadid);
		// Nothing checks for an existing row, so inserting the same url twice gives two rows, and
		// lookups then read whichever row the query returns first.
		db.insert("download", null, values);
	}
	
	
	public void update(String url, long amount){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DownloadOpenHelper.COLUMN_AMOUNT, amount);
		// Changes amount on every row with this url; if none match, the table is left as it is.
		db.update("download", values, "url=?", new String[]{url});
	}
	
	public void delete(String url){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete("download", "url=?", new String[]{url});
	}
	
	public Cursor queryAll(){
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query("download", null, null, null, null, null, null);
		// The cursor is returned open; the caller owns it and must close it.
		return cursor;
	}
	
	
	public int queryDownloadIdByUrl(String url){
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cur = db.query("download", null, "url = ?", new String[] { url }, null, null, null);
		if(cur != null){
			if(cur.moveToFirst()){
				int downloadid = cur.getInt(DownloadOpenHelper.COLUMN_INDEX_DOWNLOADID);
				cur.close();
				return downloadid;
			}
		}

		// -1 here also equals the column's default value.
		return -1;
	}
	
    public String queryUrlByDownloadId(Long downloadid) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // The id is bound as text; SQLite applies the INTEGER column's affinity when comparing, so
        // "5" matches a stored 5.
        Cursor cur = db.query("download", null, "downloadid = ?", new String[] { String.valueOf(downloadid) },
                null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                String url = cur.getString(DownloadOpenHelper.COLUMN_INDEX_URL);
                cur.close();
                return url;
            }
        }
        // null means no row has this download id.
        return null;
    }
}
