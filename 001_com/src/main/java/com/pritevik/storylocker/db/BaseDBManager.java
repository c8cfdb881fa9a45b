package com.pritevik.storylocker.db;

import android.content.Context;
import android.database.Cursor;

/** A table behind the story locker's provider ({@link #AUTHORITY}). */
public class BaseDBManager {
    public static final String AUTHORITY = "com.pritevik.keyguard.storylocker.dbprovider";

    protected Context mContext;

    public BaseDBManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
