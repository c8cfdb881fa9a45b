package com.smart.system.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smart.system.statistics.bean.StatisticsBean;

import org.json.JSONArray;

import java.util.List;

/**
 * The statistics store: registered sources and the events they report, kept in a local SQLite
 * database ("smart_statistics.db") until they are uploaded.
 */
public class StatisticsSdk {
    static final String DB_NAME = "smart_statistics.db";
    private static final StatisticsSdk INSTANCE = new StatisticsSdk();

    private SQLiteOpenHelper mHelper;
    private Context mAppContext;

    public static StatisticsSdk getInstance() {
        return INSTANCE;
    }

    /** Opens the store of the application; later calls of the same application keep it. */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (mHelper == null || mAppContext != appContext) {
            if (mHelper != null) {
                mHelper.close();
            }
            mAppContext = appContext;
            mHelper = new Helper(appContext);
        }
    }

    /** Adds the source or, when its id is known, replaces its name and upload interval. */
    public void registerSource(StatisticsBean bean) {
        ContentValues values = new ContentValues();
        values.put("source_id", bean.getSourceId());
        values.put("name", bean.getName());
        values.put("upload_interval", bean.getInterval());
        db().insertWithOnConflict("sources", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Keeps one event of a source: its code, its values in their order and the time. */
    void addEvent(String sourceId, int eventId, List<String> values) {
        ContentValues row = new ContentValues();
        row.put("source_id", sourceId);
        row.put("event_id", eventId);
        row.put("event_values", new JSONArray(values).toString());
        row.put("time", System.currentTimeMillis());
        db().insert("events", null, row);
    }

    private synchronized SQLiteDatabase db() {
        if (mHelper == null) {
            throw new IllegalStateException("StatisticsSdk.init was not called");
        }
        return mHelper.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sources (source_id TEXT PRIMARY KEY, name TEXT, upload_interval INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_id TEXT,"
                    + " event_id INTEGER, event_values TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
