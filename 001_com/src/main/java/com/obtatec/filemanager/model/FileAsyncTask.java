/*
 * Runs a MediaStore query for one file category off the main thread and hands the resulting cursor
 * to a callback on the main thread. The constructor captures the callback, sort method and
 * category together with the application context; doInBackground builds the URI, selection and
 * sort order through FileCategoryHelper; onPostExecute delivers the cursor, which may be null.
 * This task never closes the cursor, so the receiver owns it.
 */
package com.obtatec.filemanager.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileCategoryHelper.FileCategory;
import com.obtatec.filemanager.FileSortHelper.SortMethod;

public class FileAsyncTask extends AsyncTask<Void, Void, Cursor> {

    private final static String TAG = "FileManager_FileAsyncTask";
    
    private IFileOperationServiceCallback mCallback;
    private SortMethod mSort;
    private FileCategory mFileCategory;
    private Context mContext;
    
    public FileAsyncTask(IFileOperationServiceCallback callback, 
            SortMethod sort, FileCategory category) {
        mCallback = callback;
        // Uses the application singleton rather than a caller's context, so the task does not hold
        // an activity; a null value is checked in doInBackground.
        mContext = AmigoFileManagerApp.getInstance();
        mSort = sort;
        mFileCategory = category;
    }
    
    @Override  
    protected Cursor doInBackground(Void... params) {
        Log.d(TAG, "doInBackground begin.");

        Uri uri = FileCategoryHelper.getContentUriByCategory(mFileCategory);
        if (uri == null) {
            Log.e(TAG, "invalid uri, category:");
            return null;
        }
        Log.d(TAG, "uri: " + uri.toString());
        
        String selection = FileCategoryHelper.buildSelectionByCategory(mFileCategory);
        Log.d(TAG, "selection: " + selection);
        
        String sortOrder;
        // Music sorted by date gets a fixed newest-first order on date_modified; every other
        // combination takes its order from buildSortOrder.
        if (FileCategoryHelper.FileCategory.Music == mFileCategory 
                && SortMethod.date == mSort) {
            sortOrder = "date_modified desc";
        } else {
            sortOrder = FileCategoryHelper.buildSortOrder(mSort);
        }
        
        Context context = mContext;
        if (context == null) {
            Log.e(TAG, "mContext == null: " + (mContext == null));
            return null;
        }
        
        Cursor c = null;
        try {
            // Only name sorting adds the DISPLAY_NAME column; the other sorts query the same four
            // columns without it.
            if (mSort == SortMethod.name) {
                String[] projection = {
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DATA, 
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        };
                c = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
            } else {
                String[] projection = {
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DATA, 
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        };
                c = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
            }
        } catch (Exception e) {
            Log.e(TAG, "sahara, FileAsyncTask query exception.", e);
        }
        
        Log.d(TAG, "doInBackground end.");
        return c;  
    }
    
    @Override  
    protected void onPostExecute(Cursor tmpCursor) {
        Log.d(TAG, "onPostExecute. " + (tmpCursor != null ? tmpCursor.getCount() : "cursor == null"));
        // With no callback, the cursor is neither delivered nor closed.
        if (mCallback != null) {
            mCallback.onCategoryDataQueryComplete(tmpCursor);
        } 
        
        super.onPostExecute(tmpCursor);
    }
}
