/*
 * Queries the media store for the files of one category on a background thread and hands the
 * resulting cursor to a callback on the main thread. doInBackground derives the URI, selection and
 * sort order from the category and sort helpers, and picks a projection by sort method.
 * onPostExecute passes the cursor, possibly null, to onCategoryDataQueryComplete, and the task
 * never closes it.
 */
package com.quatalio.app.android.timelyInfo.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Files;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;
import com.quatalio.app.android.timelyInfo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper;

public class FileAsyncTask extends AsyncTask<Void, Void, Cursor> {
    private static final String TAG = "FileManager_FileAsyncTask";
    private FileSortHelper.SortMethod mSort;
    private FileCategoryHelper.FileCategory mFileCategory;
    private Context mContext;
    private IFileOperationServiceCallback mCallback;

    public FileAsyncTask(IFileOperationServiceCallback callback,
            FileSortHelper.SortMethod sort, FileCategoryHelper.FileCategory category) {
        mCallback = callback;
        // The context is the application instance, not a caller's context; it can be null, which
        // doInBackground checks before querying.
        mContext = AmigoFileManagerApp.getInstance();
        mSort = sort;
        mFileCategory = category;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        Log.d(TAG, "doInBackground begin.");
        Cursor c = null;
        Uri uri = FileCategoryHelper.getContentUriByCategory(mFileCategory);
        if (uri == null) {
            Log.e(TAG, "invalid uri, category:");
            return null;
        }
        Log.d(TAG, "uri: " + uri.toString());

        String selection = FileCategoryHelper.buildSelectionByCategory(mFileCategory);
        Log.d(TAG, "selection: " + selection);

        String sortOrder = null;
        // specifically for music category we need to sort by descending date.
        if (FileCategoryHelper.FileCategory.Music == mFileCategory &&
                FileSortHelper.SortMethod.date == mSort) {
            sortOrder = "date_modified desc";
        } else {
            sortOrder = FileCategoryHelper.buildSortOrder(mSort);
        }
        // A null context returns null, so the callback receives a null cursor.
        if (mContext == null) {
            Log.e(TAG, "mContext == null: " + (mContext == null));
            return null;
        }
        try {
            // Only name sorting adds DISPLAY_NAME to the projection, so consumers must not read
            // that column for other sort methods.
            if (mSort == FileSortHelper.SortMethod.name) {
                String[] mProjection = new String[] {
                        Files.FileColumns._ID,
                        Files.FileColumns.DATA,
                        Files.FileColumns.SIZE,
                        Files.FileColumns.DATE_MODIFIED,
                        Files.FileColumns.DISPLAY_NAME,
                };
                c = mContext.getContentResolver().query(uri, mProjection, selection, null,
                        sortOrder);
            } else {
                String[] mProjection = new String[] {
                        Files.FileColumns._ID,
                        Files.FileColumns.DATA,
                        Files.FileColumns.SIZE,
                        Files.FileColumns.DATE_MODIFIED };
                c = mContext.getContentResolver().query(uri, mProjection, selection, null,
                        sortOrder);
            }
        } catch (Exception e) {
            // A failed query leaves c null, which is returned and passed to the callback.
            Log.e(TAG, "sahara, FileAsyncTask query exception.", e);
        }
        Log.d(TAG, "doInBackground end.");

        return c;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        // The callback runs even for a null cursor, and the cursor is left open for the receiver
        // to close.
        Log.d(TAG, "onPostExecute. " + (cursor != null ? cursor.getCount() : "cursor == null"));
        if (mCallback != null) {
            mCallback.onCategoryDataQueryComplete(cursor);
        }
        super.onPostExecute(cursor);
    }
}
