/*
 * Singleton access object over the download table, keyed by URL. insert creates a row with a zero
 * amount, update rewrites the amount, isFirst checks whether a row exists, and the find and query
 * methods read back the length, download id or URL. Reads by column position rely on the column
 * order of DownloadOpenHelper's CREATE statement.
 */
package com.obtatec.filemanager.apk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDao {

	private static DownloadDao instance;
	private DownloadOpenHelper mHelper;

	private DownloadDao(Context context) {
		mHelper = new DownloadOpenHelper(context);
	}

	public static DownloadDao getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 删除记录
	 */
	public void delete(String path) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete("download",
				DownloadOpenHelper.COLUMN_URL + "=?", new String[] { path });
	}

	/**
	 * 将查询到的 数据文件长度 返回
	 */
	public long findLength(String path) {
		long ret = 0;
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// A null projection returns every column in table order, which is why the COLUMN_INDEX
		// constants work as positions.
		Cursor c = db.query("download", null,
				DownloadOpenHelper.COLUMN_URL + "=?", new String[] { path },
				null, null, null);
		// With no matching row the method returns 0; with several, only the first row's length is
		// read.
		if (c != null && c.moveToFirst()) {
			ret = c.getLong(DownloadOpenHelper.COLUMN_INDEX_LENGTH);
			c.close();
		}
		return ret;
	}

	/**
	 * 插入数据
	 */
	public void insert(String path, long length, long downloadId) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DownloadOpenHelper.COLUMN_URL, path);
		values.put(DownloadOpenHelper.COLUMN_LENGTH, length);
		// A new record starts with an amount of zero, which update later overwrites.
		values.put(DownloadOpenHelper.COLUMN_AMOUNT, 0);
		values.put(DownloadOpenHelper.COLUMN_DOWNLOADID, downloadId);
		db.insert("download", null, values);
	}

	/**
	 * 第一次下载的时候, 数据库表里没有记录
	 */
	public boolean isFirst(String path) {
		Cursor c;
		boolean ret;

		SQLiteDatabase db = mHelper.getWritableDatabase();
		c = db.query("download", null,
				DownloadOpenHelper.COLUMN_URL + "=?", new String[] { path },
				null, null, null);
		// A null cursor and an empty result both mean no record exists for the path.
		if (c == null) {
			ret = true;
		} else if (!c.moveToFirst()) {
			c.close();
			ret = true;
		} else {
			c.close();
			ret = false;
		}
		return ret;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryAll() {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		return db.query("download", null, null, null, null,
				null, null);
	}

	public int queryDownloadIdByUrl(String url) {
		// -1 is returned when no row has this URL, the same value as the column's DEFAULT.
		int ret = -1;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = db.query("download", null,
				DownloadOpenHelper.COLUMN_URL + " = ?", new String[] { url },
				null, null, null);
		if (c != null && c.moveToFirst()) {
			ret = c.getInt(DownloadOpenHelper.COLUMN_INDEX_DOWNLOADID);
			c.close();
		}
		return ret;
	}

	public String queryUrlByDownloadId(Long downloadId) {
		String ret = null;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = db.query("download", null,
				DownloadOpenHelper.COLUMN_DOWNLOADID + " = ?",
				new String[] { String.valueOf(downloadId) }, null, null, null);
		// The id is bound as text, and SQLite applies the column's integer affinity when
		// comparing, so an id of 42 matches the row inserted with 42.
		if (c != null && c.moveToFirst()) {
			ret = c.getString(DownloadOpenHelper.COLUMN_INDEX_URL);
			c.close();
		}
		return ret;
	}

	/**
	 * 无逻辑性数据库更新
	 */
	public void update(String path, long amount) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DownloadOpenHelper.COLUMN_AMOUNT, amount);
		db.update("download", values,
				DownloadOpenHelper.COLUMN_URL + "=?", new String[] { path });
	}
}
