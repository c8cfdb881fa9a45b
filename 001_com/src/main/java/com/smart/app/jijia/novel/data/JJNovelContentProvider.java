/*
 * Exposes two SQLite tables through a content provider: the UriMatcher maps path
 * jj_recommend_novel to code 1 and jj_records_reading_novel to code 2, and each of query, insert,
 * update and delete switches on that code to pick the table. The database helper is built in
 * onCreate and asked for a database on each call. Only query holds the lock, and only insert
 * notifies observers of changes.
 */
package com.smart.app.jijia.novel.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.smart.app.jijia.novel.DebugLogUtil;

public class JJNovelContentProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.smart.app.jijia.QieziFreeNovel.jjNovelProvider");
    /**
     * Built once for the class; any URI not registered below matches NO_MATCH (-1) and reaches the
     * default branches, which throw IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.smart.app.jijia.QieziFreeNovel.jjNovelProvider", "jj_recommend_novel", 1);
        MATCHER.addURI("com.smart.app.jijia.QieziFreeNovel.jjNovelProvider", "jj_records_reading_novel", 2);
        DebugLogUtil.debug("SqliteProvider-->", " MATCHER " + MATCHER);

    }

    private String TAG = "SqliteProvider-->";
    private DBOpenHelper dbHelper;

    /**
     * Serialises query calls only; insert, update and delete do not take it.
     */
    private final Object lock = new Object();

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        DebugLogUtil.debug(TAG, " delete ");
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case 1:

                return sqLiteDatabase.delete("jj_recommend_novel", selection, selectionArgs);
            case 2:
                return sqLiteDatabase.delete("jj_records_reading_novel", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case 1:
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
                // is appended to the URI either way; observers of the table URI are notified
                // afterwards.
                Uri insertUri = ContentUris.withAppendedId(uri, sqLiteDatabase.insert("jj_recommend_novel", null, values));
                getContext().getContentResolver().notifyChange(uri, null);
                return insertUri;
            case 2:
                Uri insertUri2 = ContentUris.withAppendedId(uri, sqLiteDatabase.insert("jj_records_reading_novel", null, values));
                getContext().getContentResolver().notifyChange(uri, null);
                return insertUri2;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }

    @Override
    public boolean onCreate() {
        DebugLogUtil.debug(TAG, " onCreate ");
        // Only the helper is created here; each operation then obtains a readable or writable
        // database from it.
        dbHelper = new DBOpenHelper(getContext());
        return true;
    }


    /**
     * Returns null when SQLite throws SQLException; an unknown URI still throws
     * IllegalArgumentException, which this catch does not handle. The caller owns the returned
     * cursor and must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        DebugLogUtil.debug(TAG, " query ");
        try {
            synchronized (lock) {
                SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
                switch (MATCHER.match(uri)) {
                    case 1:
                        return sqLiteDatabase.query("jj_recommend_novel", projection, selection, selectionArgs, null, null, sortOrder);
                    case 2:
                        return sqLiteDatabase.query("jj_records_reading_novel", projection, selection, selectionArgs, null, null, sortOrder);
                    default:
                        throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
                }
            }
        } catch (SQLException e) {
            DebugLogUtil.error(TAG, "query error:" + e.getMessage());
        }

        return null;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        DebugLogUtil.debug(TAG, " update ");
        // Like delete, this sends no change notification, so observers hear only about inserts.
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case 1:
                return sqLiteDatabase.update("jj_recommend_novel", values, selection, selectionArgs);
            case 2:
                return sqLiteDatabase.update("jj_records_reading_novel", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }

    /**
     * No MIME type is reported for either table.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

}
