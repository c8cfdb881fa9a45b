/*
 * Turns file paths into Uris. A picture gets a MediaStore content Uri, found by matching its path
 * against the DATA column through the private query helper, which returns the row id or -1. Other
 * paths get file or FileProvider Uris for sharing. The FileProvider calls need the authority
 * string to match a FileProvider declared by the app, and the file must lie under one of its
 * configured paths, or getUriForFile throws.
 */
package com.quatalio.app.android.timelyInfo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;

import java.io.File;

public class UriParseUtil {
    private static final String TAG = "FileManager_UriParseUtil";

    /**
     * Looks up the first row whose DATA column equals filepath and returns its _ID, or -1 when the
     * cursor is null or empty or the query throws. The isClosed checks let the finally block close
     * the cursor without closing it twice.
     */
    private static long getDbIdFromMediaStore(final Context context, String filepath,
                                              Uri mediaUri) {
        Cursor cursor = null;
        long fileId = -1L;
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};
        String[] selArgs = {filepath};
        try {
            cursor = context.getContentResolver().query(mediaUri, projection,
                    MediaStore.Files.FileColumns.DATA + "=?", selArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    fileId = cursor.getLong(0);
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return -1;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return fileId;
    }

    public static Uri getPicUriByFilePath(Context context, String picPath) {
        LogUtil.d(TAG, "getUriForPicture, filePath: ", picPath);
        Uri curPath = MediaStore.Images.Media.getContentUri("external");
        // The id is appended even when the lookup fails, so a path not in the store yields a Uri
        // ending in /-1.
        Uri picUri = Uri.withAppendedPath(curPath, String.valueOf(getDbIdFromMediaStore(context,
                picPath, curPath)));
        LogUtil.d(TAG, "getUriForPicture, picUri: ", picUri.toString());
        return picUri;
    }


    public static Uri getUri(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.d(TAG, "TextUtils.isEmpty(filePath).");
            return null;
        }
        Uri uri;
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(filePath));
        } else {
            uri = FileProvider.getUriForFile(AmigoFileManagerApp.getInstance().getApplicationContext(),
                    "com.quatalio.app.android.timelyInfo.filemanager.fileprovider", new File(filePath));
        }
        Log.d(TAG, "android.os.Build.VERSION.SDK_INT: " + apiVersion + ", getUri: " + uri.toString());
        return uri;
    }

    /**
     * Gives the same FileProvider Uri as getUri does on API 24 and later, but at every API level;
     * it returns null for a null or empty path.
     */
    public static Uri getUriFromFileProvider(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.d(TAG, "filePath[", filePath, "] is empty.");
            return null;
        }
        Uri uri = FileProvider.getUriForFile(AmigoFileManagerApp.getInstance().getApplicationContext(),
                "com.quatalio.app.android.timelyInfo.filemanager.fileprovider", new File(filePath));
        LogUtil.d(TAG, "uri: ", uri.toString());
        return uri;
    }

}
