/*
 * Loads the picture or video category list on a background thread and reports it twice through
 * IFileOperationServiceCallback.onPictureCategoryDataloadEnd. doInBackground fills the list from
 * the category table through CategoryDao, or from CategoryCache when the cache already holds
 * entries for this category. In both cases a dynamic entry is kept only if one of its paths exists
 * on disk. The unfinished list goes out through onProgressUpdate. Each item then gets a MediaStore
 * row count and a first file path, the cache is updated, and onPostExecute delivers the same list
 * again. buildSelection and addSDCardInfo build the MediaStore where clause and may extend an
 * item's path with folders under a mount path.
 */
package com.vivo.wingman.lwsv.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.huawei.wingman.lwsv.compressfunction.utils.Utils;
import com.huawei.wingman.lwsv.domain.CategoryItem;
import com.oppo.wingman.lwsv.ad.utils.CategoryCache;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper;
import com.vivo.wingman.lwsv.filemanager.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Progress is one Object holding the list before counts are filled in; the result is that same
 * list after counting.
 */
public class CategoryAsyncTask extends AsyncTask<Void, Object,List<CategoryItem> >{
    private static final String TAG = "FileManager_CategoryAsyncTask";
    private Context mContext;
    /**
     * May be null; both delivery points check it before calling.
     */
    private IFileOperationServiceCallback mCallback;
    /**
     * Picture reads table rows of type 1 and queries the Files table; Video reads type 2 and the
     * video table. Other values get no table cursor and no MediaStore URI.
     */
    private final FileCategoryHelper.FileCategory mFileCategory;

    public CategoryAsyncTask(IFileOperationServiceCallback callback, Context context, FileCategoryHelper.FileCategory fileType) {
        mCallback = callback;
        mContext = context;
        mFileCategory = fileType;
    }

    @Override
    protected List<CategoryItem>  doInBackground(Void... params) {
        Log.d(TAG, "doInBackground begin.");
        List<CategoryItem>  result = new LinkedList<>();
        // An empty cache means the table must be read, and that read also fills the cache. Later
        // tasks for the same category then skip the database.
        if (CategoryCache.getInstance().isEmpty(mFileCategory)) {
            getCategoryBasicInfo(result);
        } else {
            getCategoryBasicInfoFromCache(result);
        }

        // Publishing before counting lets the callback show category names while the per-item
        // MediaStore queries still run. The published list is the object whose items are filled in
        // next.
        publishProgress(result);

        // Counts and thumbnails are set on the items in place, so the returned list carries them.
        getCountFromMediaStore(result);

        Log.d(TAG, "doInBackground end.");
        return result;
    }

    /**
     * Adds the cached item objects to result as they are. Dynamic items are re-checked on every
     * call, because their folders may have appeared or gone since the cache was filled.
     * Non-dynamic items are always added.
     */
    public void getCategoryBasicInfoFromCache(List<CategoryItem> result) {
        List<CategoryItem> cache = CategoryCache.getInstance().get(mFileCategory);
        for (CategoryItem categoryItem: cache) {
            if (categoryItem.isDynamicShow()) {
                String paths[] = Utils.splitStringBycomma(categoryItem.getPath());
                boolean isVisiabled = isNeedVisiable(paths);
                if (isVisiabled) {
                    result.add(categoryItem);
                }
            } else {
                result.add(categoryItem);
            }
        }
    }

    /**
     * Builds a CategoryItem for every table row of the current type and stores all of them in
     * CategoryCache. Only items that are not dynamic, or whose paths exist, are added to result.
     * The cursor and the database are closed on every path.
     */
    private void getCategoryBasicInfo(List<CategoryItem> result) {
        Cursor cursor = null;
        CategoryDao dao = new CategoryDao(mContext);
        if (FileCategoryHelper.FileCategory.Picture == mFileCategory) {
            cursor = dao.queryAllOfPicture();
        } else if (FileCategoryHelper.FileCategory.Video == mFileCategory) {
            cursor = dao.queryAllOfVideo();
        }

        // A null cursor comes from a category other than Picture or Video, or from a query that
        // threw inside CategoryDao. The database is closed before returning.
        if (cursor == null) {
            Log.e(TAG, "cursor == null");
            dao.closeDatabase();
            return;
        }

        try {
            List<CategoryItem> cache = new LinkedList<>();
            if (cursor.moveToFirst()) {
                do {
                    String category = cursor.getString(cursor.getColumnIndex(CategoryOpenHelper.FIELD_CATEGORY_NAME));
                    String path = cursor.getString(cursor.getColumnIndex(CategoryOpenHelper.FIELD_PATH));
                    //0-No matching dynamic display
                    //1-Dynamic matching for display
                    int isShowDynamic = cursor.getInt(cursor.getColumnIndex(CategoryOpenHelper.FIELD_IS_SHOW_DYNAMIC));
                    String[] paths = Utils.splitStringBycomma(path);
                    boolean isVisiable = false;
                    boolean isDynamic = false;
                    // Example: is_show_dynamic 1 with path "/a,/b" where only /b exists gives a
                    // dynamic item that is visible. With neither folder present, the item is
                    // cached but not added to result.
                    if (isShowDynamic == 0) {
                        isVisiable = true;
                    } else {
                        isDynamic = true;
                        isVisiable = isNeedVisiable(paths);

                    }
                    int isDelete = cursor.getInt(cursor.getColumnIndex(CategoryOpenHelper.FIELD_IS_DELETE));
                    // A nonzero is_delete marks a category the user may delete; rows from
                    // CategoryDao.insertBatch store 1.
                    boolean canDelete = isDelete == 0 ? false : true;
                    CategoryItem item = new CategoryItem(null, category, path,
                            isVisiable, canDelete, "0",isDynamic);

                    if(!isDynamic || isVisiable){
                        result.add(item);
                    }
                    // The cache also keeps hidden dynamic items, so a later run from the cache can
                    // show them once their folder exists.
                    cache.add(item);
                } while (cursor.moveToNext());
            }
            // Reached only if the loop finishes. An exception leaves the cache unchanged and
            // result holding the items added so far.
            CategoryCache.getInstance().put(mFileCategory, cache);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            dao.closeDatabase();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] is the list passed to publishProgress in doInBackground.
        List<CategoryItem>  result = (List<CategoryItem> )values[0];
        Log.d(TAG, "onProgressUpdate:" + result.size());
        if (null != mCallback) {
            mCallback.onPictureCategoryDataloadEnd(result);
        }
    }

    /**
     * Get information(count,thumbPic) from MediaStore
     */
    private void getCountFromMediaStore(List<CategoryItem> result) {

        Uri uri = null;
        // The Files table needs the extra MIME and media type filters that buildSelection adds for
        // Picture; Video uses only the path filter.
        if (FileCategoryHelper.FileCategory.Picture == mFileCategory) {
            uri = MediaStore.Files.getContentUri("external");
        } else if (FileCategoryHelper.FileCategory.Video == mFileCategory) {
            uri = MediaStore.Video.Media.getContentUri("external");
        } else {
            Log.e(TAG, "Unknown classification");
        }

        // One query per item. An exception ends the loop, so later items keep whatever count and
        // thumbnail they already had; the cache update below still runs.
        try {
            for (CategoryItem temp : result) {
                // do query
                String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA};
                String selection = buildSelection(temp);

                Log.d(TAG, "path: '" + temp.getPath() + "%'");

                Cursor cursor2 = mContext.getContentResolver().query(uri, projection, selection, null, null);
                Log.d(TAG, cursor2 == null ? "cursor2 = null" : (cursor2.getCount() + " items"));

                // The count is the row count as a string, or "0" when the provider returns no
                // cursor.
                String count = cursor2 == null ? "0" : String.valueOf(cursor2.getCount());
                String thumbPic = null;

                // No sort order is passed, so the thumbnail is the file path of the first row in
                // the provider's default order. An empty result leaves it null.
                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    thumbPic = cursor2.getString(cursor2.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                }
                Log.d(TAG, "thumbPic: " + thumbPic);
                temp.setmCount(count);
                temp.setmCategoryThumbPic(thumbPic);

                if (cursor2 != null) {
                    cursor2.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCountFromMediaStore exception.", e);
        }

        // The counted items, and any paths extended by addSDCardInfo, are handed to the cache.
        CategoryCache.getInstance().update(result,mFileCategory);
    }

    /**
     * @param paths candidate paths of a dynamic category
     * @return true if any of the paths exists
     */
    private boolean isNeedVisiable(String []paths){
        boolean isVisiabled = false;
        // An empty array gives false.
        for (String dynamicPath : paths) {
            File file = new File(dynamicPath);
            if (file.exists()) {
                isVisiabled = true;
                break;
            }
        }
        return isVisiabled;
    }

    /**
     * Compares the whole of each comma-separated entry, so "/x/DCIM" does not match "/x/DCIM2".
     * addSDCardInfo uses it so repeated runs do not append the same folder again.
     */
    private boolean containsPath(String paths, String target) {
        for (String p : Utils.splitStringBycomma(paths)) {
            if (target.equals(p)) {
                return true;
            }
        }
        return false;
    }

    /**Build selection for database query
     * @param categoryItem Category information item
     * @return selection for database query
     */
    private String buildSelection(CategoryItem categoryItem) {
        // Each category path becomes a prefix match on the file path column, with single quotes
        // doubled to keep the literal valid. addSDCardInfo closes the OR chain. Picture wraps it
        // in parentheses and adds the image MIME, non-empty size and image media type conditions;
        // Video returns the chain alone.
        String selection = null;
        StringBuilder sb = new StringBuilder();
        String mCurrentCategoryPath[] =  Utils.splitStringBycomma(categoryItem.getPath());
        switch (mFileCategory) {
            case Picture:
                sb.append("(");
                for (String path : mCurrentCategoryPath) {
                    sb.append(MediaStore.MediaColumns.DATA + " like '" + path.replace("'", "''") + "%' or ");
                }
                String substring = addSDCardInfo(categoryItem, sb);
                Log.d(TAG, "substring: " + substring);
                // Example for Picture, path "/a", no mount path: "(_data like '/a%' " + ") and
                // mime_type like 'image/%' and _size!= '' and media_type == 1".
                selection = substring + ") and " + MediaStore.MediaColumns.MIME_TYPE + " like 'image/%'" + " and " +
                        MediaStore.Images.Media.SIZE + "!= '' and " + MediaStore.Files.FileColumns.MEDIA_TYPE + " == " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

                break;
            case Video:
            // Video and any other category share this branch.
            default:
                for (String path : mCurrentCategoryPath) {
                    sb.append(MediaStore.MediaColumns.DATA + " like '" + path.replace("'", "''") + "%' or ");
                }
                selection = addSDCardInfo(categoryItem, sb);
                break;
        }

        Log.d(TAG, "buildSelection-selection: " + selection);
        return selection;
    }

    /**
     * Add the external storage device's information to database query selection
     * @param categoryItem Category information item
     * @param sb selection
     * @return selection
     */
    private String addSDCardInfo(CategoryItem categoryItem, StringBuilder sb) {
        // Receives an OR chain ending in " or ". If a mount path is reported and the item is the
        // camera or screenshot category, the chain is closed with one more term for that folder
        // under the mount path. Otherwise the last three characters are cut. Names are compared
        // with the current resource strings, the same ones CategoryOpenHelper.updateVersion5
        // writes into old rows.
        String substring = "";
        String sdCard = DefaultStorageManager.getInstance().getStorageMountPath(2);
        // A null or empty result from getStorageMountPath(2) skips the extra terms.
        if (!TextUtils.isEmpty(sdCard)) {
            String category = categoryItem.getCategory();
            if (mContext.getString(R.string.category_name_camera).equals(category)) {
                sb.append(MediaStore.MediaColumns.DATA + " like '" + sdCard + "/DCIM%'");
                substring = sb.toString();
                if (!containsPath(categoryItem.getPath(), sdCard + "/DCIM")) {
                    // Extending the path lets later visibility checks and containsPath see the
                    // folder. The item is the object getCategoryBasicInfo also placed in the cache
                    // list.
                    categoryItem.setPath(categoryItem.getPath() + "," + sdCard + "/DCIM");
                }
            }else if (mContext.getString(R.string.category_name_screenshot).equals(category)) {
                sb.append(MediaStore.MediaColumns.DATA + " like '"+ sdCard + "/Pictures/Screenshots%'");
                substring = sb.toString();
                if (!containsPath(categoryItem.getPath(), sdCard + "/Pictures/Screenshots")) {
                    categoryItem.setPath(categoryItem.getPath() + "," + sdCard + "/Pictures/Screenshots");
                }
            } else {
                // Example: "_data like '/a%' or " becomes "_data like '/a%' ", with a trailing
                // space left before the caller's next text.
                substring = sb.substring(0, sb.length() - 3);
            }
        } else {
            substring = sb.substring(0, sb.length() - 3);
        }
        return substring;
    }


    @Override
    protected void onPostExecute(List<CategoryItem>  result) {
        Log.d(TAG, "onPostExecute:" + result.size());
        super.onPostExecute(result);
        if (null != mCallback) {
            mCallback.onPictureCategoryDataloadEnd(result);
        }
    }

}
