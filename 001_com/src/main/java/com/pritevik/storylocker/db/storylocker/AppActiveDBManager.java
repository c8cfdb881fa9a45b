package com.pritevik.storylocker.db.storylocker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.db.BaseDBManager;
import com.pritevik.storylocker.entity.AppActiveBean;

/**
 * Apps waiting to be activated (notified or launched), in the provider's app_active table, so that
 * an observer of {@code storylocker/app_active} hears of each one added.
 */
public class AppActiveDBManager extends BaseDBManager {
    public static final Uri TABLE_URI = Uri.parse("content://" + AUTHORITY + "/storylocker/app_active");
    private static final String URL = "url";
    private static final String ADDED_TIME = "added_time";
    private static final String NOTIFY = "notify";
    private static final String DATA = "data";
    private static AppActiveDBManager sInstance;
    private final Gson mGson = JsonTable.gson();

    private AppActiveDBManager(Context context) {
        super(context);
    }

    public static synchronized AppActiveDBManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppActiveDBManager(context);
        }
        return sInstance;
    }

    private ContentValues values(AppActiveBean bean) {
        ContentValues values = new ContentValues();
        values.put(URL, bean.getUrl());
        values.put(ADDED_TIME, bean.getAddedTime());
        values.put(NOTIFY, bean.isNeedNotification() || bean.isNeedHeadsUp() ? 1 : 0);
        values.put(DATA, mGson.toJson(bean));
        return values;
    }

    private AppActiveBean first(Uri uri, String selection, String[] args, String order) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, new String[] {DATA}, selection, args, order);
            return cursor != null && cursor.moveToFirst() ? mGson.fromJson(cursor.getString(0), AppActiveBean.class) : null;
        } finally {
            closeCursor(cursor);
        }
    }

    /** Adds the app, in place of one with the same URL. */
    public void insertData(AppActiveBean bean) {
        if (bean.getAddedTime() == 0) {
            bean.setAddedTime(System.currentTimeMillis());
        }
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(TABLE_URI, URL + " = ?", new String[] {bean.getUrl()});
        resolver.insert(TABLE_URI, values(bean));
    }

    /**
     * The app added first: among those still to be notified when {@code toNotify}, else among
     * all.
     */
    public AppActiveBean queryFirstBeanOrderByAddedTime(boolean toNotify) {
        return toNotify ? first(TABLE_URI, NOTIFY + " = 1", null, ADDED_TIME + " ASC")
                : first(TABLE_URI, null, null, ADDED_TIME + " ASC");
    }

    /** The app of a row URI ({@code .../app_active/<id>}). */
    public AppActiveBean queryBeanByItemUri(Uri uri) {
        return first(uri, null, null, null);
    }

    /** Writes the app's notification state again. */
    public void updateStateByUrl(AppActiveBean bean) {
        mContext.getContentResolver().update(TABLE_URI, values(bean), URL + " = ?", new String[] {bean.getUrl()});
    }

    public void deleteByUrl(String url) {
        mContext.getContentResolver().delete(TABLE_URI, URL + " = ?", new String[] {url});
    }

    /** Removes the apps that no longer wait for a notification. */
    public void deleteNonStateData() {
        mContext.getContentResolver().delete(TABLE_URI, NOTIFY + " = 0", null);
    }
}
