/*
 * Turns file paths into URIs, either a MediaStore image URI found through the path's DATA column
 * or a FileProvider content URI. getUri falls back to a plain file URI below API 24, while
 * getUriFromFileProvider always uses the provider. Both provider methods return null for an empty
 * path.
 */
package com.obtatec.filemanager.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.obtatec.filemanager.AmigoFileManagerApp;

import java.io.File;

public class UriParseUtil {

    private static final String TAG = "FileManager_UriParseUtil";

	public static Uri getPicUriByFilePath(Context context, String filePath) {
		Uri picUri = null;
		long dbId = -1;

		LogUtil.d(TAG, "getUriForPicture, filePath: ", filePath);

		Uri uri = MediaStore.Images.Media.getContentUri("external");
		dbId = getDbIdFromMediaStore(context, filePath, uri);
		// When no row matches, dbId stays -1 and the result ends in "/-1" instead of being null.
		picUri = Uri.withAppendedPath(uri, String.valueOf(dbId));

		LogUtil.d(TAG, "getUriForPicture, picUri: ", picUri.toString());
		return picUri;
	}

	private static long getDbIdFromMediaStore(Context context, String filePath, Uri uri) {
		long id = -1;
		Cursor c = null;
		String[] projection = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		String selection = MediaStore.Images.Media.DATA + "=?";
		String[] selectionArgs = new String[] { filePath };
		try {
			c = context.getContentResolver().query(uri,
					projection, selection, selectionArgs, null);
			// Only the first matching row is read, and its _ID is column 0 of the projection.
			if (c != null && c.getCount() > 0) {
				if (c.moveToNext()) {
					id = c.getLong(0);
				}
			}
			return id;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return id;
	}

    public static Uri getUri(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.d(TAG, "TextUtils.isEmpty(filePath).");
            return null;
        }
        Uri uri = null;
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk < 24) {
            uri = Uri.fromFile(new File(filePath));
        } else {
            Context context = AmigoFileManagerApp.getInstance().getApplicationContext();
            // The authority must match a provider declared in the manifest, and FileProvider
            // throws IllegalArgumentException for paths outside its configured roots.
            uri = FileProvider.getUriForFile(context, "com.obtatec.filemanager.fileprovider", new File(filePath));
        }
        Log.d(TAG, "android.os.Build.VERSION.SDK_INT: " + sdk + ", getUri: " + uri.toString());
        return uri;
    }

	public static Uri getUriFromFileProvider(String filePath) {
		Uri uri;

		if (TextUtils.isEmpty(filePath)) {
			LogUtil.d(TAG, "filePath[", filePath, "] is empty.");
			return null;
		}

		Context context = AmigoFileManagerApp.getInstance().getApplicationContext();
		uri = FileProvider.getUriForFile(context,
				"com.obtatec.filemanager.fileprovider", new File(filePath));

		LogUtil.d(TAG, "uri: ", uri.toString());
		return uri;
	}
}
