/*
 * Turns file paths into URIs that can be handed to other apps, and looks up image URIs in the
 * media store. getUri picks a plain file URI below API 24 and a FileProvider URI above it, while
 * getUriFromFileProvider always uses the provider; both return null for an empty path.
 * getPicUriByFilePath finds the external images row whose _data equals the path and appends that
 * row id to the table URI.
 */
package com.oppo.wingman.lwsv.ad.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

import java.io.File;

public class UriParseUtil {
    private static final String TAG = "FileManager_" + UriParseUtil.class.getSimpleName();

    public static Uri getUri(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            Log.d(TAG, "TextUtils.isEmpty(filePath).");
            return null;
        }

        Uri uri = null;
        // From API 24 on, a file URI sent inside an intent throws FileUriExposedException, so only
        // older releases use Uri.fromFile.
        if(android.os.Build.VERSION.SDK_INT < 24 ) { // android.os.Build.VERSION_CODES.N
            uri = Uri.fromFile(new File(filePath));
        } else{
            // The authority must match a provider configured with a path covering the file, or
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(AmigoFileManagerApp.getInstance().getApplicationContext(), "com.vivo.wingman.lwsv.filemanager.fileprovider", new File(filePath));
        }
        Log.d(TAG, "android.os.Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT +  ", getUri: " + uri.toString());

        return uri;
    }

    public static Uri getUriFromFileProvider(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            LogUtil.d(TAG, "filePath[", filePath, "] is empty.");
            return null;
        }

        Uri uri = FileProvider.getUriForFile(AmigoFileManagerApp.getInstance().getApplicationContext(), "com.vivo.wingman.lwsv.filemanager.fileprovider", new File(filePath));
        LogUtil.d(TAG, "uri: ", uri.toString());

        return uri;
    }

    public static Uri getPicUriByFilePath(Context context, String filePath) {
        LogUtil.d(TAG, "getUriForPicture, filePath: ", filePath);
        Uri baseUri = MediaStore.Images.Media.getContentUri("external");
        // With no matching row the id stays -1, so an unscanned file gives ".../images/media/-1",
        // a URI that points at no image.
        long id = getDbIdFromMediaStore(context, filePath, baseUri);
        Uri picUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
        LogUtil.d(TAG, "getUriForPicture, picUri: ", picUri.toString());
        return picUri;
    }

    /**
     * Returns the first matching _id, or -1 when the query returns null, returns no rows or
     * throws; the finally block closes the cursor in every case.
     */
    private static long getDbIdFromMediaStore(Context context, String path, Uri baseUri) {
        long id = -1;
        String[] cols = {"_id", "_data"};
        String selection = "_data=?";
        String[] selArgs = {path};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(baseUri, cols, selection, selArgs, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return id;
            }
            while (cursor.moveToNext()) {
                // The break stops after the first row, so duplicate paths resolve to whichever row
                // the cursor returns first.
                id = cursor.getLong(0);                                                    // 循环到第一个结束
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }
}
