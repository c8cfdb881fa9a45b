/*
 * Runs asynchronous queries and deletes against a private media content provider and hands the
 * results to callbacks. onQueryComplete acts on the token. A category-info query yields one
 * CategoryInfo built from the first row's count and size. A category-data query turns every row
 * into a FileInfo list, and a thumbnail query is only logged. delete collects file and directory
 * paths, looks up the provider's content Uri by reflection, then queues batched deletes: first by
 * exact path, then by directory prefix. Each finished delete is reported to the optional
 * onAsyncQueryHandlerCallback.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obtatec.filemanager.AsyncQueryHandlerBase;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SecretProviderAsyncQueryHandler extends AsyncQueryHandlerBase {
    private String TAG = "FileManager_SecretProviderAsyncQueryHandler";
    /**
     * Optional listener. It stays null with the two-argument constructor, and then delete
     * completions are only logged.
     */
    private onAsyncQueryHandlerCallback mAsyncCallback = null;
    public interface onAsyncQueryHandlerCallback{
        public void onAsyncQueryHandlerDeleteComplete();
    }
    public SecretProviderAsyncQueryHandler(ContentResolver resolver, SecretCallback callback) {
        super(resolver);
        mSecretCallback = callback;
    }

    public SecretProviderAsyncQueryHandler(ContentResolver resolver, SecretCallback callback,onAsyncQueryHandlerCallback asyncQueryHandlerCallback) {
        super(resolver);
        mSecretCallback = callback;
        mAsyncCallback = asyncQueryHandlerCallback;
    }

    /**
     * Receives the query results. If it is null, category-info results are dropped and data
     * results are logged as an error.
     */
    private SecretCallback mSecretCallback;

    /**
     * Returns null if building the FileInfo fails or throws. The exception is logged and not
     * rethrown, so one bad row does not end the caller's loop. dbId is set only when
     * FileInfo.newInstance returns an object.
     */
    private FileInfo getFileInfo(Cursor c) {
        FileInfo fileInfo = null;
        try {
            // column 1 holds the file path, column 0 the row id
            String path = c.getString(1);
            fileInfo = FileInfo.newInstance(path);
            if (fileInfo != null) {
                fileInfo.dbId = c.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "init file info from cursor exception: ", e);
        }
        return fileInfo;
    }

    /**
     * Walks the rows from the first, and never returns null: a null or empty cursor gives an empty
     * list. An exception partway through ends the walk but keeps the entries gathered so far. The
     * cursor is left open for the caller to close.
     */
    private List<FileInfo> getFileInfoListByCursor(Cursor cursor) {
        List<FileInfo> result = new ArrayList<FileInfo>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // These column indexes serve only the debug log; getFileInfo reads fixed
                        // positions 0 and 1.
                        int id = cursor.getColumnIndex("_id");
                        int data = cursor.getColumnIndex("_data");
                        int columnIndex = cursor.getColumnIndex("date_modified");
                        Log.d(TAG, "getFileInfoListByCursor, id: " + cursor.getString(id) + ", data: " + cursor.getString(data) +  ", MODIFIED： " + cursor.getString(columnIndex));
                        FileInfo fileInfo = getFileInfo(cursor);
                        if (fileInfo != null) {
                            result.add(fileInfo);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return result;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Log.d(TAG, "onQueryComplete.");
        // The cookie must be null or a FileCategory, because it is cast for logging here and in
        // the info branch.
        Log.d(TAG, "token: " + token + ",result count: " + (cursor == null ? "curosr == null" : cursor.getCount())
                + ", category: " + (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory) cookie).toString()));
        switch (token) {
            case Config.CATEGORY_INFO_QUERY_TOKEN:
                try {
                    // Only the first row is read. A cursor with no rows produces no callback.
                    if (cursor != null && cursor.getCount() >= 0 && !cursor.isClosed()) {
                        if (cursor.moveToFirst()) {
                            // column 0: file count, column 1: total size
                            CategoryInfo info = new CategoryInfo((FileCategoryHelper.FileCategory) cookie,
                                    cursor.getLong(0),
                                    cursor.getLong(1));
                            Log.d(TAG, "info: " + info.toString());
                            if (mSecretCallback != null) {
                                mSecretCallback.onCategoryInfoQueryComplete(info);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onQueryComplete, exception: " + e);
                } finally {
                    // Closes the cursor whether or not the callback ran or threw; the callback
                    // gets only the CategoryInfo, not the cursor.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                break;
            case Config.CATEGORY_DATA_QUERY_TOKEN:
                List<FileInfo> list = getFileInfoListByCursor(cursor);
                Log.d(TAG, "result size: " + list.size());
                if (mSecretCallback != null) {
                    mSecretCallback.onCategoryDataQueryComplete(list);
                } else {
                    Log.e(TAG, "mSecretCallback == null.");
                }
                // Closed after the callback has received the already-built FileInfo list.
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case Config.CATEGORY_THUMBNAILS_QUERY_TOKEN:
                // No callback is made for this token.
                Log.d(TAG, "thumbnails query.");
                break;
            default:
                break;
        }
    }

    private void startDelete(ArrayList<String> names, String[] paths, Uri baseUri) {
        // The paths array also holds every directory. So a directory's own row goes through the IN
        // clause, and its contents go through the LIKE clause that follows.
        startDeleteFile(paths, baseUri);
        startDeleteDir(names, paths, baseUri);
    }

    // Deletes everything below the given directories, in batches of LIKE clauses.
    private void startDeleteDir(ArrayList<String> names, String[] paths, Uri baseUri) {
        StringBuilder builder = new StringBuilder("_data like '");
        // A batch is sent when index is a nonzero multiple of 5 or is the last index. With 12
        // names, indices 0–5 (six names) form the first delete, 6–10 the second and 11 the third.
        // An empty list sends nothing.
        for (int index = 0; index < names.size() ; index++) {
            String name = names.get(index);
            // Doubling single quotes keeps the name inside the quoted SQL literal. This runs
            // before escapeLikeWildcards, so that call sees the doubled quotes.
            if (name.contains("'")) {
                name = name.replace("'", "''");
            }
            name = Util.escapeLikeWildcards(name);
            builder.append(name);
            // The pattern matches anything below name/ but not the entry named name itself. The
            // ESCAPE clause makes backslash the LIKE escape character.
            builder.append("/%' escape '\\' ");
            if (index > 0 && index % 5 == 0) {
                Log.d(TAG, "delete, baseUri: " + baseUri.toString() + ", selection: "
                        + builder.toString());
                // Token 0 and a null cookie, so onDeleteComplete logs "category == null" for these
                // deletes.
                startDelete(0, null, baseUri, builder.toString(), null);
                builder = new StringBuilder("_data like '");
            } else if (index == names.size() - 1) {
                Log.d(TAG, "delete, baseUri: " + baseUri.toString() + ", selection: "
                        + builder.toString());
                startDelete(0, null, baseUri, builder.toString(), null);
                builder = new StringBuilder("_data like '");
            } else {
                builder.append(" or _data like '");
            }
        }
    }

    // Deletes the given paths, in batches of an IN clause.
    private void startDeleteFile(String[] paths, Uri baseUri) {
        StringBuilder builder = new StringBuilder("_data in (");
        // Same batching with a step of 50. For 120 paths the deletes cover indices 0–50 (51
        // paths), 51–100 and 101–119.
        for (int index = 0; index < paths.length; index++) {
            String path = paths [index];
            if (path.contains("'")) {
                path = path.replace("'", "''");
            }
            // Each path becomes a quoted literal in the IN list, matched by equality, so no LIKE
            // escaping is applied.
            builder.append("'");
            builder.append(path);
            builder.append("'");
            if (index > 0 && index % 50 == 0) {
                builder.append(")");
                Log.d(TAG, "delete, baseUri: " + baseUri.toString() + ", selection: "
                        + builder.toString());
                startDelete(0, null, baseUri, builder.toString(), null);
                builder = new StringBuilder("_data in (");
            } else if (index == paths.length - 1) {
                builder.append(")");
                Log.d(TAG, "delete, baseUri: " + baseUri.toString() + ", selection: "
                        + builder.toString());
                startDelete(0, null, baseUri, builder.toString(), null);
            } else {
                builder.append(",");
            }
        }
    }

    @Override
    public void delete(List<FileInfo> deleteList) {
        // A null or empty list returns before any delete is queued, so no completion callback
        // follows.
        if (deleteList == null || deleteList.isEmpty()) {
            Log.e(TAG, "deleted FileInfo List == null or size <= 0");
            return ;
        }
        ArrayList<String> dirNames = new ArrayList<String>();
        String[] names = new String[deleteList.size()];
        for (int index = 0; index < deleteList.size(); index++) {
            names[index] = deleteList.get(index).filePath;
            // Directories go in both lists: by path for their own row, and by prefix for what lies
            // beneath.
            if (deleteList.get(index).isDir) {
                dirNames.add(names[index]);
            }
        }
        if (names == null || names.length <= 0) {
            Log.e(TAG, "names == null || names.length <= 0");
            return;
        }
        Uri baseUri = null;
        try {
            // PrivateMediaStore is not part of the public SDK, so it is reached by reflection
            Class filesClass = Class
                    .forName("android.provider.PrivateMediaStore$Files");
            // Calls the static getContentUri(String) with the volume name "external". If any
            // reflective step fails, the error is logged and baseUri stays null.
            Method getContentUri = filesClass.getMethod("getContentUri",
                    new Class[] { String.class });
            baseUri = (Uri) getContentUri.invoke(null, new Object[] { "external" });
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        startDelete(dirNames, names, baseUri);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        // Deletes queued by this class pass a null cookie, so the FileCategory cast is not reached
        // for them.
        Log.d(TAG, "onDeleteComplete, token: " + token + ",result: " + result +", category: " + (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory) cookie).toString()));
        // Runs once per finished delete, so one delete(List) call that spans several batches
        // notifies the listener several times.
        if(mAsyncCallback != null){
            mAsyncCallback.onAsyncQueryHandlerDeleteComplete();
        }
    }
}
