/*
 * Runs MediaStore deletes and queries asynchronously through AsyncQueryHandlerBase and sends
 * finished queries back to an IFileOperationServiceCallback. delete builds one SQL selection that
 * covers every listed path and everything under each listed directory, then submits it with token
 * 0 and no cookie. onQueryComplete chooses its behavior from the query token: it forwards the
 * cursor as is, wraps it in a SortCursor, or hands it to the category-detail callback, and then
 * passes it on to the superclass.
 */
package lwsv.app.f.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lwsv.app.f.filemanager.AsyncQueryHandlerBase;
import lwsv.app.f.filemanager.FileCategoryHelper;
import lwsv.app.f.filemanager.FileInfo;
import lwsv.app.f.filemanager.SortCursor;
import lwsv.app.f.utils.LogUtil;

public class MediaProviderAsyncQueryHandler extends AsyncQueryHandlerBase {

    private static final String TAG = "FileManager_MediaProviderAsyncQueryHandler";

    /**
     * Tokens identify which query finished, and a query must use one of these to be routed by
     * onQueryComplete; any other token reaches only the superclass.
     */
    public static final int FILE_LIST_QUERY_TOKEN = 1002;
    public static final int FILE_LIST_QUERY_SORT_NAME_TOKEN = 1003;
    public static final int FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN = 1004;
    public static final int CATEGORY_DETAIL_TOKEN = 1005;

    /**
     * This is never null-checked, so it must be non-null before any query with a handled token
     * completes.
     */
    private IFileOperationServiceCallback mCallback;

    public MediaProviderAsyncQueryHandler(ContentResolver cr, IFileOperationServiceCallback callback) {
        super(cr);
        mCallback = callback;
    }

    @Override
    public void delete(List<FileInfo> deletedFileInfoList) {
        if (deletedFileInfoList == null || deletedFileInfoList.isEmpty()) {
            Log.e(TAG, "deleted FileInfo List == null or size <= 0");
            return;
        }

        List<String> dirList = new ArrayList<String>();

        // Paths are copied in list order, and directory entries are also kept separately so their
        // contents can be matched further down.
        String[] deleteList = new String[deletedFileInfoList.size()];
        for (int i = 0; i < deletedFileInfoList.size(); i++) {
            deleteList[i] = deletedFileInfoList.get(i).filePath;
            if (deletedFileInfoList.get(i).isDir) {
                dirList.add(deleteList[i]);
            }
        }

        int size = deleteList.length;
        if (size <= 0) {
            return;
        }
        Uri baseUri = MediaStore.Files.getContentUri("external");
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(MediaStore.Files.FileColumns.DATA);
        whereClause.append(" in (");
        for (int i = 0; i < size; ++i) {
            String path = deleteList[i];
            // For example, /sdcard/it's.mp4 becomes the literal '/sdcard/it''s.mp4' inside the in
            // (...) list.
            if (path.contains("'")) {
                // escape single quotes for the SQL literal
                path = path.replace("'", "''");
            }
            whereClause.append("'");
            whereClause.append(path);
            whereClause.append("'");
            if (i != (size - 1)) {
                whereClause.append(",");
            } else {
                whereClause.append(")");
            }
        }

        // Directories also match everything beneath them. For example, /sdcard/Movies adds "or
        // _data like '/sdcard/Movies/%' escape '\'". The trailing slash keeps a sibling such as
        // /sdcard/Movies2 out of the match.
        if (dirList != null && dirList.size() > 0) {
            for (int i = 0; i < dirList.size(); i++) {
                whereClause.append(" or ");
                whereClause.append(MediaStore.Files.FileColumns.DATA);
                whereClause.append(" like '");
                // Quotes are doubled, and backslash, % and _ are escaped with a backslash so LIKE
                // matches them literally; /sdcard/my_dir becomes '/sdcard/my\_dir/%'.
                whereClause.append(dirList.get(i).replace("'", "''").replace("\\", "\\\\")
                        .replace("%", "\\%").replace("_", "\\_"));
                whereClause.append("/%' escape '\\'");
            }
        }

        Log.d("FileManager_MediaProviderAsyncQueryHandler", "delete, " +
                "baseUri: " + baseUri +
                ", selection: " + whereClause);
        // Token 0 and a null cookie are used here, so onDeleteComplete logs the category as null
        // for these deletes.
        startDelete(0, null, baseUri, whereClause.toString(), null);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        Log.d("FileManager_MediaProviderAsyncQueryHandler", "onDeleteComplete, " +
                "token: " + token + "," +
                "result: " + result + ", " +
                "category: " + (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory)cookie).toString()));
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        LogUtil.d(TAG, "onQueryComplete.");

        Log.d(TAG, "token: " + token + "," +
                "result count: " + (cursor == null ? "curosr == null" : cursor.getCount()) + ", " +
                "category: " + (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory)cookie).toString()));

        // The cookie must be null or a FileCategory, because the log line above also casts it; any
        // other type throws ClassCastException before this point.
        FileCategoryHelper.FileCategory fc = (FileCategoryHelper.FileCategory) cookie;

        switch (token) {
            case FILE_LIST_QUERY_TOKEN:
                Log.d(TAG, "FILE_LIST_QUERY_TOKEN");
                // Unlike the other cases, an exception from the callback here is not caught, so it
                // propagates and the superclass call at the end is skipped.
                mCallback.onCategoryDataQueryComplete(cursor);
                break;
            case FILE_LIST_QUERY_SORT_NAME_TOKEN:
                Log.d(TAG, "FILE_LIST_QUERY_SORT_NAME_TOKEN");

                // Video and Music sort by DISPLAY_NAME, and every other category sorts by TITLE; a
                // null cookie fails both comparisons and also gets TITLE.
                String key = MediaStore.Files.FileColumns.DISPLAY_NAME;
                if (fc == FileCategoryHelper.FileCategory.Video || fc == FileCategoryHelper.FileCategory.Music) {
                    key = MediaStore.Files.FileColumns.DISPLAY_NAME;
                } else {
                    key = MediaStore.Video.VideoColumns.TITLE;
                }
                try {
                    // A null cursor is forwarded unwrapped, so the callback still learns that the
                    // query finished.
                    if (cursor == null || cursor.getCount() < 0) {
                        mCallback.onCategoryDataQueryComplete(cursor);
                    } else {
                        // The callback receives the SortCursor wrapper built from the original
                        // cursor and the chosen column, not the original cursor itself.
                        SortCursor sort = new SortCursor(cursor, key);
                        mCallback.onCategoryDataQueryComplete(sort);
                    }
                } catch (Exception e2) {
                    Log.e(TAG, "onQueryComplete: exception2 = " + e2);
                }
                break;
            case FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN:
                Log.d(TAG, "FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN");
                try{
                    if (cursor == null || cursor.getCount() < 0) {
                        mCallback.onCategoryDataQueryComplete(cursor);
                    } else {
                        // This follows the same pattern as the name sort, but is always keyed on
                        // DISPLAY_NAME and passes the extra true argument to SortCursor.
                        SortCursor sort = new SortCursor(cursor, MediaStore.Files.FileColumns.DISPLAY_NAME, true);
                        mCallback.onCategoryDataQueryComplete(sort);
                    }
                } catch (Exception e3) {
                    Log.e(TAG, "onQueryComplete: exception3 = " + e3);
                }
                break;
            case CATEGORY_DETAIL_TOKEN:
                try{
                    // The cursor goes to the detail callback unwrapped, and any exception from the
                    // callback is logged instead of propagated.
                    mCallback.onCategoryDetailDataQueryComplete(cursor);
                } catch (Exception e4) {
                    Log.e(TAG, "onQueryComplete: exception4 = " + e4);
                }
                break;
            default:
                break;
        }
        // This runs after the routed callback, so the superclass sees the same token and cookie
        // once this class has handled them.
        super.onQueryComplete(token, cookie, cursor);
    }
}
