// Stand-in for the device ROM's private media provider, which answers the PrivateMediaStore URIs
// (authority "private_media"): one files table in its own database, seen whole through .../file
// and by media type through .../images/media, .../audio/media and .../video/media; a row's id may
// end the URI. PrivateMediaScannerConnection fills it; the file manager queries and deletes.
package android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivateMediaProvider extends ContentProvider {
    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "private_media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "_data TEXT UNIQUE, _size INTEGER, date_modified INTEGER, "
                        + "datetaken INTEGER, mime_type TEXT, title TEXT, _display_name TEXT, "
                        + "media_type INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The media type a URI stands for, or -1 for every file. */
    static int mediaType(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) {
            return MEDIA_TYPE_IMAGE;
        } else if (path.contains("/audio/")) {
            return MEDIA_TYPE_AUDIO;
        } else if (path.contains("/video/")) {
            return MEDIA_TYPE_VIDEO;
        }
        return -1;
    }

    private static String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder("1");
        if (mediaType(uri) >= 0) {
            where.append(" AND media_type = ?");
        }
        if (id(uri) != null) {
            where.append(" AND _id = ?");
        }
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(" AND (").append(selection).append(")");
        }
        return where.toString();
    }

    /** The row id that ends the URI, or null. */
    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    /** The values of where's own parameters, then the caller's. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (mediaType(uri) >= 0) {
            args.add(String.valueOf(mediaType(uri)));
        }
        if (id(uri) != null) {
            args.add(id(uri));
        }
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query("files", projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insertWithOnConflict("files", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete("files", where(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update("files", values, where(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
