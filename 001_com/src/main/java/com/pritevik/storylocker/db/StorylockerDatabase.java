package com.pritevik.storylocker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritevik.storylocker.db.dynamic.DynamicDataConstant;

import java.util.HashSet;
import java.util.Set;

/**
 * The story locker's database. The wallpaper table has a fixed schema; the other tables that the
 * library's managers and the keyguard keep behind the provider are made on first use, with a
 * column for each value written ({@link #ensureColumns}).
 */
public class StorylockerDatabase extends SQLiteOpenHelper {
    public static final String NAME = "storylocker.db";
    private static final int VERSION = 1;

    public static final String TABLE_WALLPAPER = "wallpaper";

    /** Wallpaper columns: those the queries select on; the whole entity is in {@link #W_DATA}. */
    public static final String W_ID = "wallpaper_id";
    public static final String W_IMG_ID = "img_id";
    public static final String W_DATE = "date";
    public static final String W_TYPE = "type";
    public static final String W_TYPE_ID = "type_id";
    public static final String W_STATUS = "status";
    public static final String W_DOWNLOAD_FINISH = "download_finish";
    public static final String W_FAVORITE = "favorite";
    public static final String W_LOCKED = "locked";
    public static final String W_SORT = "sort";
    public static final String W_DATA = "data";

    private static final String CREATE_WALLPAPER = "CREATE TABLE " + TABLE_WALLPAPER + " ("
            + W_ID + " INTEGER PRIMARY KEY, "
            + W_IMG_ID + " INTEGER, "
            + W_DATE + " TEXT, "
            + W_TYPE + " INTEGER DEFAULT 0, "
            + W_TYPE_ID + " INTEGER DEFAULT 0, "
            + W_STATUS + " INTEGER DEFAULT 0, "
            + W_DOWNLOAD_FINISH + " INTEGER DEFAULT 0, "
            + W_FAVORITE + " INTEGER DEFAULT 0, "
            + W_LOCKED + " INTEGER DEFAULT 0, "
            + W_SORT + " INTEGER DEFAULT 0, "
            + W_DATA + " TEXT)";

    private static StorylockerDatabase sInstance;

    private StorylockerDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized StorylockerDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StorylockerDatabase(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Closes the database and forgets it (a new one opens on the next use). */
    public static synchronized void reset() {
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_WALLPAPER);
        db.execSQL(DynamicDataConstant.CREATE_VIDEO_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Makes the table if it is missing, then adds a column for each value not yet a column. */
    public static void ensureColumns(SQLiteDatabase db, String table, ContentValues values) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        if (values == null) {
            return;
        }
        Set<String> columns = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\"");
            }
        }
    }
}
