/*
 * Runs asynchronous queries and deletes against the private media store and turns their results
 * into SecretCallback notifications. Query results arrive in onQueryComplete, where the token
 * picks the handling: one category summary row, a list of files, or a thumbnail query that is only
 * logged. delete() gathers all paths plus the directory paths, resolves the private files URI by
 * reflection, then starts exact-path deletes followed by prefix deletes for directory contents.
 * Each completed delete is reported to the optional onAsyncQueryHandlerCallback.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.AsyncQueryHandlerBase;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.FileInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SecretProviderAsyncQueryHandler extends AsyncQueryHandlerBase {
    private String TAG = "FileManager_SecretProviderAsyncQueryHandler";
    /**
     * May be null; token 1002 results are then only logged, and token 1001 results are dropped.
     */
    private SecretCallback mSecretCallback;
    /**
     * Stays null with the two-argument constructor, so delete completions are then only logged.
     */
    private onAsyncQueryHandlerCallback mAsyncCallback = null;

    public interface onAsyncQueryHandlerCallback {
        void onAsyncQueryHandlerDeleteComplete();
    }


    public SecretProviderAsyncQueryHandler(ContentResolver resolver,
                                           SecretCallback secretCallback) {
        super(resolver);
        mSecretCallback = secretCallback;
    }

    public SecretProviderAsyncQueryHandler(ContentResolver resolver,
                                           SecretCallback secretCallback, onAsyncQueryHandlerCallback secretAsyncCallback) {
        super(resolver);
        mSecretCallback = secretCallback;
        mAsyncCallback = secretAsyncCallback;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Log.d(TAG, "onQueryComplete.");
        Log.d(TAG, "token: " + token + "," + "result count: "
                + (cursor == null ? "curosr == null" : cursor.getCount())
                + ", category: "
                + (cookie == null ? "category == null" : (FileCategoryHelper.FileCategory) cookie).toString());
        switch (token) {
            case 1001:
                try {
                    // Only the first row is read: moveToFirst positions on it and the
                    // unconditional break ends the loop after one pass, so an empty cursor
                    // produces no callback.
                    if (cursor != null && cursor.getCount() >= 0) {
                        while (!cursor.isClosed() && cursor.moveToFirst()) {
                            // The first two columns of that row are passed as longs, and the
                            // cookie given when the query was started supplies the category.
                            CategoryInfo info = new CategoryInfo((FileCategoryHelper.FileCategory) cookie, cursor.getLong(0), cursor.getLong(1));
                            Log.d(TAG, "info: " + info.toString());
                            if (mSecretCallback != null) mSecretCallback.onCategoryInfoQueryComplete(info);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onQueryComplete, exception: " + e);
                } finally {
                    // The finally block closes the cursor whether the callback returned normally
                    // or threw.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                break;
            case 1002:
                // An empty list, never null, comes back for a null or empty cursor, so the size
                // log and the callback always get a list.
                List<FileInfo> result = getFileInfoListByCursor(cursor);
                Log.d(TAG, "result size: " + result.size());
                if (mSecretCallback != null) mSecretCallback.onCategoryDataQueryComplete(result);
                else Log.e(TAG, "mSecretCallback == null.");
                if (cursor != null) cursor.close();
                break;
            case 1003:
                Log.d(TAG, "thumbnails query.");
                break;
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        Log.d(TAG, "onDeleteComplete, token: " + token + ","
                + "result: " + result
                + ", category: " + (cookie == null ? "category == null" : (FileCategoryHelper.FileCategory) cookie).toString());

        // Runs once per completed delete request, and delete() can start one request per batch. A
        // single delete() call may therefore trigger this callback several times.
        if (null != mAsyncCallback) {
            mAsyncCallback.onAsyncQueryHandlerDeleteComplete();
        }
    }

    private List<FileInfo> getFileInfoListByCursor(Cursor cursor) {
        List<FileInfo> result = new ArrayList<>();
        try {
            // Any exception inside the loop, including one from the logging line, stops iteration;
            // the rows collected so far are still returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "getFileInfoListByCursor, id: " + cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
                            + ", data: " + cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                            + ", MODIFIED\uff1a " + cursor.getString((cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))));
                    FileInfo fileInfo = getFileInfo(cursor);
                    if (fileInfo != null) {
                        result.add(fileInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    private FileInfo getFileInfo(Cursor c) {
        FileInfo lFile = null;
        try {
            // Column 1 is read as the file path and column 0 as the database id. The id is set
            // only when newInstance returned a FileInfo; null results and failing rows are skipped
            // by the caller.
            lFile = FileInfo.newInstance(c.getString(1));
            if (lFile != null) {
                lFile.dbId = c.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "init file info from cursor exception: ", e);
        }
        return lFile;
    }

    @Override
    public void delete(List<FileInfo> deletedList) {
        // Null or empty input starts no delete, so no completion callback follows.
        if (deletedList == null || deletedList.isEmpty()) {
            Log.e(TAG, "deleted FileInfo List == null or size <= 0");
            return;
        }
        ArrayList<String> allDirPaths = new ArrayList<>();
        String[] allPaths = new String[deletedList.size()];
        // Directories go into both arrays, so each one is deleted by its exact path and, later, by
        // a pattern matching its contents.
        for (int i = 0; i < deletedList.size(); i++) {
            allPaths[i] = deletedList.get(i).filePath;
            if (deletedList.get(i).isDir) {
                allDirPaths.add(allPaths[i]);
            }
        }

        if ((null == allPaths) || (allPaths.length <= 0)) {
            Log.e(TAG, "names == null || names.length <= 0");
            return;
        }

        // PrivateMediaStore is a hidden platform class, so its content uri is resolved by reflection
        Uri baseUri = null;
        try {
            Class<?> Files = Class.forName("android.provider.PrivateMediaStore$Files");
            Method Files_getContentUri = null;
            // Calls the static getContentUri(String) with the volume name external. On any failure
            // the error is logged and baseUri stays null.
            Files_getContentUri = Files.getMethod("getContentUri", String.class);
            baseUri = (Uri) Files_getContentUri.invoke(null, "external");
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        startDelete(allDirPaths, allPaths, baseUri);
        return;
    }

    private void startDelete(ArrayList<String> allDirPaths, String[] allPaths, Uri baseUri) {
        startDeleteFile(allPaths, baseUri);

        startDeleteDir(allDirPaths, allPaths, baseUri);
    }

    // Deletes the contents of the given directories, in batches of several directories per request
    private void startDeleteDir(ArrayList<String> allDirPaths, String[] allPaths, Uri baseUri) {
        // Each directory becomes a LIKE pattern dir/% with its single quotes doubled, joined by
        // or. For /a and /b the selection is _data like '/a/%' or _data like '/b/%'. With no
        // directories the loop does not run and nothing is sent.
        StringBuilder builder = new StringBuilder(MediaStore.MediaColumns.DATA + " like '");
        for (int i = 0; i < allDirPaths.size(); i++) {
            builder.append(allDirPaths.get(i).replace("'", "''")).append("/%' ");
            // A batch is sent when i is a positive multiple of 5, so the first request covers
            // indices 0-5 (six directories) and later ones five each, e.g. 6-10. Because this
            // branch is tested first, a last index of 10 sends once and never sends an empty
            // pattern.
            if (i > 0 && i % 5 == 0) {
                Log.d(TAG, "delete, baseUri: " + baseUri.toString() + ", selection: " + builder.toString());
                startDelete(0, null, baseUri, builder.toString(), null);
                builder = new StringBuilder(MediaStore.MediaColumns.DATA + " like '");
            } else if (i == allDirPaths.size() - 1) {
                Log.d(TAG, "delete, baseUri: " + baseUri.toString() + ", selection: " + builder.toString());
                startDelete(0, null, baseUri, builder.toString(), null);
                builder = new StringBuilder(MediaStore.MediaColumns.DATA + " like '");
            } else {
                builder.append(" or " + MediaStore.MediaColumns.DATA + " like '");
            }
        }
    }

    // Deletes the given paths, in batches of about fifty paths per request
    private void startDeleteFile(String[] allPaths, Uri baseUri) {
        StringBuilder builder = new StringBuilder(MediaStore.MediaColumns.DATA + " in (");
        String name;
        for (int i = 0; i < allPaths.length; i++) {
            name = allPaths[i];
            // Doubling the quote keeps a path such as it's inside a single SQL string literal.
            if (name.contains("'")) {
                name = name.replace("'", "''");
            }

            builder.append("'").append(name).append("'");
            // The in-list is closed and sent when i is a positive multiple of 50: the first
            // request holds indices 0-50 (51 paths) and later ones 50 each. Three paths a, b, c
            // give _data in ('a','b','c'), sent at i = 2 by the last-index branch.
            if (i > 0 && i % 50 == 0) {
                builder.append(")");
                Log.d(TAG, "delete, baseUri: " + baseUri.toString() + ", selection: " + builder.toString());
                startDelete(0, null, baseUri, builder.toString(), null);
                // The next path starts a new in-list. If index 50 was the last path, the loop ends
                // here and no empty list is sent.
                builder = new StringBuilder(MediaStore.MediaColumns.DATA + " in (");
            } else if (i == allPaths.length - 1) {
                builder.append(")");
                Log.d(TAG, "delete, baseUri: " + baseUri.toString() + ", selection: " + builder.toString());
                startDelete(0, null, baseUri, builder.toString(), null);
            } else {
                builder.append(",");
            }
        }
    }
}
