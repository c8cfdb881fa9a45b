/*
 * Runs MediaStore deletions and queries off the main thread through AsyncQueryHandlerBase and
 * forwards query results to an IFileOperationServiceCallback. delete builds one SQL selection that
 * matches each chosen path plus everything under chosen folders, then issues a single startDelete.
 * onQueryComplete dispatches by token: a plain list, a name-sorted list, a music list sorted by
 * display name, or a category detail, and wraps the cursor in a SortCursor where sorting is
 * wanted. The query cookie must be a FileCategory or null, because every completion casts it.
 */
package com.quatalio.app.android.LookWorldSmallVideo.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.AsyncQueryHandlerBase;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileCategoryHelper;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.FileInfo;
import com.quatalio.app.android.LookWorldSmallVideo.filemanager.SortCursor;
import com.quatalio.app.android.LookWorldSmallVideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaProviderAsyncQueryHandler extends AsyncQueryHandlerBase {
    private static final String TAG = "FileManager_MediaProviderAsyncQueryHandler";
    /**
     * Set once in the constructor; receives every completed query cursor.
     */
    private IFileOperationServiceCallback mCallback;
    /**
     * 用于查询文件列表，但是不需要进行排序
     */
    public static final int FILE_LIST_QUERY_TOKEN = 1002;
    /**
     * 用于查询文件列表，按照名称排序
     */
    public static final int FILE_LIST_QUERY_SORT_NAME_TOKEN = 1003;
    /**
     * 用于查询音乐类型文件列表
     */
    public static final int FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN = 1004;
    /**
     * 用于查询类别详情中文件列表
     */
    public static final int CATEGORY_DETAIL_TOKEN = 1005;

    public MediaProviderAsyncQueryHandler(ContentResolver cr, IFileOperationServiceCallback callback) {
        super(cr);
        this.mCallback = callback;
    }

    @Override
    public void delete(List<FileInfo> deletedFileInfoList) {
        // Null or empty input returns before any work, so no delete is started.
        if (deletedFileInfoList == null || deletedFileInfoList.isEmpty()) {
            Log.e(TAG, "deleted FileInfo List == null or size <= 0");
            return;
        }
        // Folder paths are kept apart so their contents can also be matched by prefix further
        // down.
        List<String> folderPathList = new ArrayList<String>();
        String files[] = new String[deletedFileInfoList.size()];
        for (int i = 0; i < deletedFileInfoList.size(); i++) {
            files[i] = deletedFileInfoList.get(i).filePath;
            if (deletedFileInfoList.get(i).isDir) {
                folderPathList.add(files[i]);
            }
        }

        int deleteNum = files.length;
        if (deleteNum <= 0) {
            return;
        }

        // Targets the external volume of MediaStore.Files, so only rows indexed there are removed.
        Uri uri = MediaStore.Files.getContentUri("external");
        // For paths /a/x.mp4 and /a/it's.mp4 the loop yields "_data in
        // ('/a/x.mp4','/a/it''s.mp4')"; single quotes are doubled because each path is embedded as
        // an SQL string literal.
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.DATA + " in (");
        for (int i = 0; i < deleteNum; i++) {
            String item = files[i];
            if (item.contains("'")) {
                item = item.replace("'", "''");
            }
            selection.append("'").append(item).append("'");
            // A comma goes between items and the closing parenthesis after the last one; since the
            // list has at least one item, the in-list is always closed.
            if (i != deleteNum - 1) {
                selection.append(",");
            } else {
                selection.append(")");
            }
        }

        // For a folder /a/dir this appends " or _data like '/a/dir/%'", matching every indexed
        // entry below it; the folder row itself is already in the in-list.
        for (int i = 0; i < folderPathList.size(); i++) {
            selection.append(" or " + MediaStore.Files.FileColumns.DATA + " like '")
                    .append(folderPathList.get(i).replace("'", "''")).append("/%'");
        }
        Log.d(TAG, "delete, baseUri: " + uri + ", selection: " + selection);
        // Uses token 0 and a null cookie; onDeleteComplete only logs, so no callback learns the
        // deleted row count.
        startDelete(0, null, uri, selection.toString(), null);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        Log.d(TAG, "onDeleteComplete, token: " + token + "," + "result: " + result + ", category: " + (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory) cookie).toString()));

    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        LogUtil.d(TAG, "onQueryComplete.");
        // The cast runs for every completion, so a cookie of any type other than FileCategory
        // throws here before dispatch.
        FileCategoryHelper.FileCategory fileCategory = (FileCategoryHelper.FileCategory) cookie;

        Log.d(TAG, "token: " + token + "," + "result count: " + (cursor == null ? "curosr == null" : cursor.getCount()) + ", category: " + (cookie == null ? "category == null" : fileCategory.toString()));

        switch (token) {
            case FILE_LIST_QUERY_TOKEN: {
                Log.d(TAG, "FILE_LIST_QUERY_TOKEN");
                // Passes the cursor on unchanged, including a null one.
                mCallback.onCategoryDataQueryComplete(cursor);
            }
            break;
            case FILE_LIST_QUERY_SORT_NAME_TOKEN: {
                Log.d(TAG, "FILE_LIST_QUERY_SORT_NAME_TOKEN");
                String sortColumn;
                // Video and Music are sorted by DISPLAY_NAME; every other category is sorted by
                // TITLE.
                if (fileCategory == FileCategoryHelper.FileCategory.Video || fileCategory == FileCategoryHelper.FileCategory.Music) {
                    sortColumn = MediaStore.MediaColumns.DISPLAY_NAME;
                } else {
                    sortColumn = MediaStore.MediaColumns.TITLE;
                }

                try {
                    // getCount() is never negative, so any non-null cursor is wrapped and only a
                    // null cursor reaches the else branch.
                    if (cursor != null && cursor.getCount() >= 0) {
                        SortCursor sorted = new SortCursor(cursor, sortColumn);
                        mCallback.onCategoryDataQueryComplete(sorted);
                    } else {
                        mCallback.onCategoryDataQueryComplete(cursor);
                    }
                } catch (Exception e) {
                    // Exceptions from building the SortCursor or from the callback are logged and
                    // swallowed, so the callback may not have been reached.
                    Log.e(TAG, "onQueryComplete: exception2 = " + e);
                }
            }
            break;
            case FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN: {
                Log.d(TAG, "FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN");
                try {
                    if (cursor != null && cursor.getCount() >= 0) {
                        // Sorted on DISPLAY_NAME with the extra true argument to SortCursor that
                        // the name-sort case does not pass.
                        SortCursor sorted = new SortCursor(cursor, MediaStore.MediaColumns.DISPLAY_NAME, true);
                        mCallback.onCategoryDataQueryComplete(sorted);
                    } else {
                        mCallback.onCategoryDataQueryComplete(cursor);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onQueryComplete: exception3 = " + e);
                }
            }
            break;
            case CATEGORY_DETAIL_TOKEN: {
                try {
                    // Detail results go to a separate callback method and are never wrapped in a
                    // SortCursor.
                    mCallback.onCategoryDetailDataQueryComplete(cursor);
                } catch (Exception e) {
                    Log.e(TAG, "onQueryComplete: exception4 = " + e);
                }
            }
            break;
        }

        // The base class is called after dispatch for every token, including tokens that match no
        // case and so reach no callback.
        super.onQueryComplete(token, cookie, cursor);
    }
}
