package com.quatalio.android.LookWorldShortVideo.infostream.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoStream;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.Worker;
import com.quatalio.android.LookWorldShortVideo.infostream.common.thread.WorkerPool;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites and reading history, one row an item (its id, the item as JSON and when it was
 * added), in the info stream's own database. Every call runs on one worker thread in order; the
 * callbacks run on the main thread.
 */
public class DbUtils {
    private static final String TAG = "DbUtils";

    static final String DB_NAME = "smart_info.db";
    static final String TABLE_FAVORITE = "favorite";
    static final String TABLE_HISTORY = "history";
    private static final String COL_ID = "news_id";
    private static final String COL_JSON = "json";
    private static final String COL_TIME = "time";

    private static final WorkerPool sPool = new WorkerPool(1);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Helper sHelper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[]{TABLE_FAVORITE, TABLE_HISTORY}) {
                db.execSQL("CREATE TABLE " + table + " (" + COL_ID + " TEXT PRIMARY KEY, "
                        + COL_JSON + " TEXT, " + COL_TIME + " INTEGER)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new Helper(SmartInfoStream.getAppCtx());
        }
        return sHelper.getWritableDatabase();
    }

    private static <T> void post(@Nullable FnRunnable<T> callback, T arg) {
        if (callback != null) {
            sMainHandler.post(callback.setArg(arg));
        }
    }

    private static void run(String name, final Runnable task) {
        sPool.execute(new Worker(name) {
            @Override
            protected void runTask() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    DebugLogUtil.e(TAG, name + " failed", e);
                }
            }
        });
    }

    private static void put(String table, InfoStreamNewsBean bean) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, bean.getCustomId());
        values.put(COL_JSON, SmartInfoStream.GSON.toJson(bean));
        values.put(COL_TIME, System.currentTimeMillis());
        db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static List<InfoStreamNewsBean> query(String table) {
        List<InfoStreamNewsBean> list = new ArrayList<>();
        try (Cursor c = db().query(table, new String[]{COL_JSON, COL_TIME}, null, null, null, null, COL_TIME + " DESC")) {
            while (c.moveToNext()) {
                InfoStreamNewsBean bean = SmartInfoStream.GSON.fromJson(c.getString(0), InfoStreamNewsBean.class);
                if (bean != null) {
                    bean.setRecordTime(c.getLong(1));
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Adds the item to favourites (isAdd) or removes it; the callback gets true when it is done.
     */
    public static void updateFavorite(final InfoStreamNewsBean bean, final boolean isAdd, @Nullable final FnRunnable<Boolean> callback) {
        run("updateFavorite", () -> {
            boolean ok = false;
            try {
                if (isAdd) {
                    bean.setFavStatus(true);
                    put(TABLE_FAVORITE, bean);
                } else {
                    db().delete(TABLE_FAVORITE, COL_ID + " = ?", new String[]{bean.getCustomId()});
                }
                ok = true;
            } finally {
                post(callback, ok);
            }
        });
    }

    public static void updateFavorite(final InfoStreamNewsBean bean, final boolean isAdd, @Nullable final Runnable complete) {
        updateFavorite(bean, isAdd, new FnRunnable<Boolean>() {
            @Override
            protected void call(Boolean arg) {
                if (complete != null) {
                    complete.run();
                }
            }
        });
    }

    /**
     * Tells the callback whether the item of this id is a favourite.
     */
    public static void checkFavoriteStatus(final String id, final FnRunnable<Boolean> callback) {
        run("checkFavoriteStatus", () -> {
            boolean exist;
            try (Cursor c = db().query(TABLE_FAVORITE, new String[]{COL_ID}, COL_ID + " = ?", new String[]{id},
                    null, null, null)) {
                exist = c.moveToFirst();
            }
            post(callback, exist);
        });
    }

    /**
     * The favourites, newest first.
     */
    public static void queryFavorites(final FnRunnable<List<InfoStreamNewsBean>> callback) {
        run("queryFavorites", () -> post(callback, query(TABLE_FAVORITE)));
    }

    /**
     * Records that the item was read; reading it again moves it to the top.
     */
    public static void insertOrUpdateHistory(final InfoStreamNewsBean bean) {
        run("insertOrUpdateHistory", () -> put(TABLE_HISTORY, bean));
    }

    /**
     * The history, newest first.
     */
    public static void queryHistory(final FnRunnable<List<InfoStreamNewsBean>> callback) {
        run("queryHistory", () -> post(callback, query(TABLE_HISTORY)));
    }

    public static void clearAllHistory() {
        run("clearAllHistory", () -> db().delete(TABLE_HISTORY, null, null));
    }
}
