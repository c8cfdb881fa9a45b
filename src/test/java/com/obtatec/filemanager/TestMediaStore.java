package com.obtatec.filemanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/**
 * The media store as the device's media provider keeps it: one files table, seen whole through
 * .../file and by media type through .../images/media, .../audio/media and .../video/media; rows
 * are found by their _data path. Robolectric's own fake media store renames the files it is given
 * and refuses deletes that match nothing, which a device does not.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Puts this media store in place of Robolectric's, once a test. */
    public static void install() {
        if (!(ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")) instanceof TestMediaStore)) {
            Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                + "_size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, "
                + "mime_type TEXT, title TEXT, _display_name TEXT, media_type INTEGER DEFAULT 0, "
                + "is_music INTEGER DEFAULT 0, duration INTEGER, artist TEXT, album TEXT, "
                + "bucket_id TEXT, bucket_display_name TEXT, parent INTEGER, format INTEGER, "
                + "width INTEGER, height INTEGER, orientation INTEGER)");
        return true;
    }

    /** The media type a uri stands for, or -1 for all files. */
    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (path.contains("/audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (path.contains("/video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return -1;
    }

    private static String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder("1");
        int type = mediaType(uri);
        if (type >= 0) {
            where.append(" AND media_type = ").append(type);
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id = ").append(last);
        }
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(" AND (").append(selection).append(")");
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int type = mediaType(uri);
        if (type >= 0) {
            row.put("media_type", type);
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                row.put("is_music", 1);
            }
        }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Puts file in the media store, as the media scanner would, with the given media type. */
    public static Uri scan(File file, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("title", Util.getNameFromFilename(file.getName()));
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("date_added", file.lastModified() / 1000);
        values.put("mime_type", MimeUtils.getMimeType(file.getPath()));
        values.put("media_type", mediaType);
        values.put("is_music", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values);
    }
}
