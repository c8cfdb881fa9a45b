/*
 * Builds one sorted list for the video screen that mixes category entries with individual video
 * files, and reports it through onVideoCategoryDataloadEnd. getDataOfVideoCategory clears the
 * shared result list and starts a file task and a category task on the thread pool, passing this
 * object to both. Cursor rows become type-2 items, flagged as favorites when their path is among
 * the favorites read at construction, and category lists become type-1 items. Each arrival
 * appends, re-sorts and reports, so the UI can be called more than once with a growing list.
 */
package lwsv.app.f.model;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lwsv.app.f.domain.CategoryItem;
import lwsv.app.f.domain.VideoCategoryItem;
import lwsv.app.f.filemanager.FavoriteDatabaseHelper;
import lwsv.app.f.filemanager.FileCategoryHelper;
import lwsv.app.f.filemanager.FileInfo;
import lwsv.app.f.filemanager.FileOperationServiceCallbackImpl;
import lwsv.app.f.filemanager.FileSortHelper;

public class VideoDataService extends FileOperationServiceCallbackImpl {

    private static final String TAG = "FileManager_VideoDataService";

    private List<VideoCategoryItem> result;
    private IFileOperationServiceCallback mCallback;
    private Context mContext;
    private List<String> mFavoriteList;
    private boolean isCategoryLoadOK = false;

    /**
     * Orders items by ascending type, so type-1 category entries come before type-2 file entries;
     * Collections.sort is stable, so files keep their cursor order.
     */
    Comparator<VideoCategoryItem> comparator = new Comparator<VideoCategoryItem>() {
        @Override
        public int compare(VideoCategoryItem item1, VideoCategoryItem item2) {
            return item1.getType() - item2.getType();
        }
    };
    /**
     * Favorites are read only once here, so a file favorited later is not flagged until a new
     * instance is created.
     */
    public VideoDataService(Context context, IFileOperationServiceCallback serviceCallback){
        mContext = context;
        mCallback = serviceCallback;
        mFavoriteList = getAllFavoriteFromDB();
    }

    private void callbackToUI() {
        if (mCallback != null) {
            mCallback.onVideoCategoryDataloadEnd(result);
        }
    }

    /**
     * Returns an empty list when the cursor is null or reading fails, and the cursor and helper
     * are closed in every case.
     */
    private List<String> getAllFavoriteFromDB() {
        List<String> list = new ArrayList<String>();
        FavoriteDatabaseHelper helper = new FavoriteDatabaseHelper(mContext, null);
        Cursor c = helper.query();
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    // column 2 holds the favorite file path
                    list.add(c.getString(2));
                }
            } else {
                Log.e(TAG, "cursor == null.");
            }
        } catch (Exception e){
            Log.e(TAG, e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            helper.close();
        }
        return list;
    }

    public void getDataOfVideoCategory(FileSortHelper.SortMethod sortmethod){
        Log.d(TAG, "getDataOfVideoCategory");
        // A fresh list replaces the previous one, and a late arrival from an earlier load is
        // appended to whichever list the field holds at that moment.
        result = new ArrayList<VideoCategoryItem>();
        isCategoryLoadOK = false;
        FileCategoryHelper.FileCategory category = FileCategoryHelper.FileCategory.Video;
        new FileAsyncTask(this, sortmethod, category).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new CategoryAsyncTask(this, mContext, category).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCategoryDataQueryComplete(Cursor cursor) {

        if (cursor == null) {
            Log.d(TAG, "onCategoryDataQueryComplete.cursor == null");
            return;
        } else {
            Log.d(TAG, "onCategoryDataQueryComplete." + cursor.getCount());
            // An empty cursor is closed, and this path makes no UI callback.
            if(cursor.getCount() == 0){
                cursor.close();
                return;
            }
        }

        try{
            if(cursor.moveToFirst()){
                do{
                    FileInfo fileInfo = FileInfo.newInstance(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    if(mFavoriteList.contains(fileInfo.filePath)){
                        fileInfo.setFavorite(true);
                    }
                    // Type 2 marks a file entry that has no CategoryItem.
                    VideoCategoryItem fileInfo_category = new VideoCategoryItem(2, null, fileInfo);
                    result.add(fileInfo_category);
                }while(cursor.moveToNext());

            }
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
        Collections.sort(result, comparator);
        callbackToUI();
    }

    @Override
    public void onPictureCategoryDataloadEnd(List<CategoryItem> result) {
        // result must be non-null, because its size is read before anything else.
        Log.d(TAG, "onPictureCategoryDataloadEnd." + result.size());
        // Set once per load and cleared by getDataOfVideoCategory. Categories are merged only on
        // the first delivery for each getDataOfVideoCategory call.
        if (isCategoryLoadOK) {
            return;
        }
        for(CategoryItem categoryItem:result){
            VideoCategoryItem videoCategoryItem = new VideoCategoryItem(1, categoryItem, null);
            this.result.add(videoCategoryItem);
        }
        Collections.sort(this.result, comparator);
        isCategoryLoadOK = true;
        callbackToUI();
    }
}
