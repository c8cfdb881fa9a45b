/*
 * Creates and versions the SQLite database that holds the single download table. The table has an
 * autoincrement id, url as text, and integer length, amount and downloadid columns with defaults
 * 0, 0 and -1. The COLUMN_INDEX constants mirror the column order in the CREATE statement, and
 * DownloadDao reads columns by those positions.
 */
package com.tt.wingman.lwsv.apk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadOpenHelper extends SQLiteOpenHelper{

	/**
	 * Raising VERSION makes SQLiteOpenHelper call onUpgrade on existing databases the next time
	 * one is opened.
	 */
	private static final int VERSION = 2;
	private static final String DB_NAME = "download_app.db";
	private static final String TABLE_NAME = "download";

	public static final String COLUMN_ID = "_id";
	/**
	 * Each index must match the column's position in createSql; reordering the columns there means
	 * renumbering these constants.
	 */
	public static final int COLUMN_INDEX_ID = 0;
	public static final String COLUMN_URL = "url";
	public static final int COLUMN_INDEX_URL = 1;
	public static final String COLUMN_LENGTH = "length";
	public static final int COLUMN_INDEX_LENGTH = 2;
	public static final String COLUMN_AMOUNT = "amount";
	public static final int COLUMN_INDEX_AMOUNT = 3;
	public static final String COLUMN_DOWNLOADID = "downloadid";
	public static final int COLUMN_INDEX_DOWNLOADID = 4;
	
	public DownloadOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	
	public DownloadOpenHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	private String createSql(){
		StringBuilder sb = new StringBuilder();
		
		// Produces: CREATE TABLE download(_id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT,length
		// INTEGER DEFAULT 0,amount INTEGER DEFAULT 0,downloadid INTEGER DEFAULT -1 ).
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
			.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(COLUMN_URL).append(" TEXT,")
			.append(COLUMN_LENGTH).append(" INTEGER DEFAULT 0,")
			.append(COLUMN_AMOUNT).append(" INTEGER DEFAULT 0,")
			.append(COLUMN_DOWNLOADID).append(" INTEGER DEFAULT -1 )");
		
		return sb.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = createSql();
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops the table and recreates it empty; for example, going from 1
		// to 2 removes every stored download row.
		if(oldVersion < newVersion){
			db.execSQL("DROP TABLE " + TABLE_NAME);
			onCreate(db);
		}
	}

}
