package com.pritevik.storylocker.provider.storylocker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.pritevik.storylocker.db.StorylockerDatabase;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.util.List;

/**
 * The story locker's tables for other components and processes:
 * {@code content://com.pritevik.keyguard.storylocker.dbprovider/storylocker/<table>[/<_id>]}.
 * A table that was never written reads as empty.
 */
public class StorylockerProvider extends ContentProvider {
    private static final String TAG = "StorylockerProvider";

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return StorylockerDatabase.getInstance(getContext()).getWritableDatabase();
    }

    /** The table a URI names, or null. */
    static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 && "storylocker".equals(segments.get(0)) ? segments.get(1) : null;
    }

    /** The selection narrowed to the row id a URI may end in. */
    private static String selection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return selection;
        }
        String byId = "_id = ?";
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    /** The arguments of {@link #selection}: the row id a URI may end in comes last. */
    private static String[] args(Uri uri, String[] args) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return args;
        }
        String[] all = args == null ? new String[1] : java.util.Arrays.copyOf(args, args.length + 1);
        all[all.length - 1] = String.valueOf(Long.parseLong(segments.get(2)));
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        try {
            Cursor cursor = db().query("\"" + table + "\"", projection, selection(uri, selection), args(uri, args), null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (SQLiteException e) {
            // The table (or a column asked for) was never written.
            DebugLogUtil.d(TAG, "query " + uri + ": " + e.getMessage());
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.storylocker." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        SQLiteDatabase db = db();
        StorylockerDatabase.ensureColumns(db, table, values);
        long id = db.insertWithOnConflict("\"" + table + "\"", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        try {
            int count = db().delete("\"" + table + "\"", selection(uri, selection), args(uri, args));
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        SQLiteDatabase db = db();
        StorylockerDatabase.ensureColumns(db, table, values);
        try {
            int count = db.update("\"" + table + "\"", values, selection(uri, selection), args(uri, args));
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        } catch (SQLiteException e) {
            return 0;
        }
    }
}
