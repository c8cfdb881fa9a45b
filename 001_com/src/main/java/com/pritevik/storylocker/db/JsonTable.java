package com.pritevik.storylocker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of one kind of entity in the story locker's database: a row for each, under its key,
 * holding the entity as JSON, in the order they were put.
 */
public class JsonTable<T> {
    private final Context mContext;
    private final String mTable;
    private final Class<T> mType;
    private final Gson mGson = gson();

    /**
     * The JSON of stored entities: Android objects they hold (bitmaps, intents, views) are not
     * data and are left out.
     */
    public static Gson gson() {
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return field.getDeclaredClass().getName().startsWith("android.");
            }

            @Override
            public boolean shouldSkipClass(Class<?> type) {
                return type.getName().startsWith("android.");
            }
        }).create();
    }

    public JsonTable(Context context, String table, Class<T> type) {
        mContext = context;
        mTable = table;
        mType = type;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = StorylockerDatabase.getInstance(mContext).getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + mTable
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_key TEXT UNIQUE, data TEXT)");
        return db;
    }

    public List<T> all() {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db().query(mTable, new String[] {"data"}, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(mGson.fromJson(cursor.getString(0), mType));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public T get(String key) {
        Cursor cursor = db().query(mTable, new String[] {"data"}, "item_key = ?", new String[] {key}, null, null, null);
        try {
            return cursor.moveToFirst() ? mGson.fromJson(cursor.getString(0), mType) : null;
        } finally {
            cursor.close();
        }
    }

    /** Stores the entity under its key, in place of one stored there before. */
    public boolean put(String key, T item) {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put("data", mGson.toJson(item));
        if (db.update(mTable, values, "item_key = ?", new String[] {key}) > 0) {
            return true;
        }
        values.put("item_key", key);
        return db.insert(mTable, null, values) != -1;
    }

    /** The keys of the stored entities, in the order they were put. */
    public List<String> keys() {
        List<String> keys = new ArrayList<String>();
        Cursor cursor = db().query(mTable, new String[] {"item_key"}, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return keys;
    }

    public boolean remove(String key) {
        return db().delete(mTable, "item_key = ?", new String[] {key}) > 0;
    }

    public void clear() {
        db().delete(mTable, null, null);
    }

    /** Replaces every stored entity by these, all or none. */
    public boolean replaceAll(List<T> items, KeyOf<T> keyOf) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(mTable, null, null);
            for (T item : items) {
                if (!put(keyOf.key(item), item)) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** The key an entity is stored under. */
    public interface KeyOf<T> {
        String key(T item);
    }
}
