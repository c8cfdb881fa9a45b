/*
 * Builds the video category list by merging two asynchronous results into one list.
 * getDataOfVideoCategory clears the shared list and flag, then starts a FileAsyncTask and a
 * CategoryAsyncTask on the thread pool, each given this object. Rows from
 * onCategoryDataQueryComplete become type 2 items holding a FileInfo, marked favorite when their
 * path was in the favorites read at construction. Category items from onPictureCategoryDataloadEnd
 * become type 1 items. After either arrival the list is sorted by type and the whole list is sent
 * to the callback, so the UI can receive it more than once per request.
 */
package com.obtatec.filemanager.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.filemanager.FavoriteDatabaseHelper;
import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.FileOperationServiceCallbackImpl;
import com.obtatec.filemanager.FileSortHelper;
import com.obtatec.filemanager.domain.CategoryItem;
import com.obtatec.filemanager.domain.VideoCategoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoDataService extends FileOperationServiceCallbackImpl{
    
    private static final String TAG = "FileManager_VideoDataService";
    private Context mContext;
    private IFileOperationServiceCallback mCallback;
    /**
     * Shared by both result callbacks and replaced by each getDataOfVideoCategory call, which
     * discards items from an earlier request.
     */
    private List<VideoCategoryItem> result;
    private boolean isCategoryLoadOK =false;
    /**
     * Read once in the constructor; favorites changed later are not reflected until a new instance
     * is created.
     */
    private List<String> mFavoriteList;
    
    public VideoDataService(Context context,IFileOperationServiceCallback callback){
        this.mContext = context;
        this.mCallback = callback;
        this.mFavoriteList = getAllFavoriteFromDB();
    }

    private void callbackToUI() {
        if(mCallback != null){
            mCallback.onVideoCategoryDataloadEnd(result);
        }
    }
    
    /**
     * Orders items by ascending type, so category items (1) precede file items (2);
     * Collections.sort is stable, so items of equal type keep their arrival order.
     */
    Comparator<VideoCategoryItem> comparator = new Comparator<VideoCategoryItem>() {
        @Override
        public int compare(VideoCategoryItem item1, VideoCategoryItem item2) {
            return item1.getType() - item2.getType();
        }
    };

    /**
     * Opens a new FavoriteDatabaseHelper and closes both cursor and helper in finally; any read
     * failure is logged and yields the paths read so far.
     */
    private List<String> getAllFavoriteFromDB() {
        List<String> fileList = new ArrayList<String>();
        FavoriteDatabaseHelper mFavoriteDatabaseHelper = new FavoriteDatabaseHelper(mContext, null);
        Cursor cursor =mFavoriteDatabaseHelper.query();
        try {
            if(cursor != null){
                while(cursor.moveToNext()){
                    String filePath = cursor.getString(2); //get the file path column.
                    fileList.add(filePath);
                }
            }else{
                Log.e(TAG,"cursor == null.");
            }
        } catch (Exception e) {
           Log.e(TAG,e.getMessage());
        }finally{
            if(cursor != null){
                cursor.close();
            }
            mFavoriteDatabaseHelper.close();
        }
        return fileList;
    }
    
    public void getDataOfVideoCategory(FileSortHelper.SortMethod s) {
        Log.d(TAG,"getDataOfVideoCategory");
        result = new ArrayList<VideoCategoryItem>();
        isCategoryLoadOK = false;
        // Both tasks run concurrently on the thread pool, so either callback may arrive first.
        FileAsyncTask fileAsyncTask = new FileAsyncTask(this, s,FileCategoryHelper.FileCategory.Video);
        fileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        CategoryAsyncTask categoryAsyncTask = new CategoryAsyncTask(this,mContext, FileCategoryHelper.FileCategory.Video);
        categoryAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @Override
    public void onCategoryDataQueryComplete(Cursor cursor) {
        if (cursor == null) {
            Log.d(TAG, "onCategoryDataQueryComplete.cursor == null");
            return;
        }
        Log.d(TAG, "onCategoryDataQueryComplete." + cursor.getCount());
        // An empty or null cursor returns without calling back, so in that case only the category
        // delivery reaches the UI.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        } else {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String filePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        FileInfo mFileInfo = FileInfo.newInstance(filePath);
                        // Matching uses the path as built by FileInfo.newInstance, so it must
                        // equal the stored favorite path exactly.
                        if (mFavoriteList.contains(mFileInfo.filePath)) {
                            mFileInfo.setFavorite(true);
                        }
                        // Type 2 with no category item marks a plain video file entry.
                        VideoCategoryItem item = new VideoCategoryItem(2, null, mFileInfo);
                        result.add(item);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        // Sorting after each arrival keeps category items first, whichever callback ran first.
        Collections.sort(result, comparator);
        callbackToUI();
    }
    
    @Override
    public void onPictureCategoryDataloadEnd(List<CategoryItem> in){
        Log.d(TAG, "onPictureCategoryDataloadEnd." + in.size());
        // Category items are added at most once per request; any later delivery is ignored.
        if(isCategoryLoadOK){
            return;
        }
        for(CategoryItem item : in){
            // Type 1 with no FileInfo marks a category entry.
            VideoCategoryItem categoryItem = new VideoCategoryItem(1, item, null);
            result.add(categoryItem);
        }
        Collections.sort(result, comparator);
        // Set after adding, so the check above ignores any later category delivery until the next
        // request resets it.
        isCategoryLoadOK = true;
        callbackToUI();
    }
}
