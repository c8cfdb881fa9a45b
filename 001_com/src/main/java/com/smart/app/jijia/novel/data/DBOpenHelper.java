package com.smart.app.jijia.novel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The provider's database: recommended books and reading history, with the columns that
 * RecommendNovelTable reads and writes.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT, book_authur TEXT, "
            + "bookImgUrl TEXT, bookRUrl TEXT, bookId TEXT, logId TEXT, channelId TEXT, rTxt TEXT, cid TEXT, "
            + "caname TEXT, subcid TEXT, subcname TEXT, lastreadt INTEGER, readp REAL, cc_id TEXT, cc_name TEXT)";

    public DBOpenHelper(Context context) {
        super(context, "jj_novel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE jj_recommend_novel " + COLUMNS);
        db.execSQL("CREATE TABLE jj_records_reading_novel " + COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
