/*
 * Runs MediaStore queries and deletes asynchronously and turns their results into service
 * callbacks. delete builds one selection that removes the given files and, for folders, every
 * entry below them, then starts the delete. onQueryComplete dispatches on the query token: it
 * passes the cursor through unchanged, wraps it in a SortCursor sorted by name or by music type,
 * or passes it as category detail. The cookie of each query must be a FileCategory or null,
 * because both completion methods cast it.
 */
package com.obtatec.filemanager.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obtatec.filemanager.AsyncQueryHandlerBase;
import com.obtatec.filemanager.FileCategoryHelper;
import com.obtatec.filemanager.FileInfo;
import com.obtatec.filemanager.SortCursor;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaProviderAsyncQueryHandler extends AsyncQueryHandlerBase {
    /**
     * Query tokens choose the branch in onQueryComplete; any other token only reaches the
     * superclass.
     */
    public static final int FILE_LIST_QUERY_TOKEN = 1002;
    public static final int FILE_LIST_QUERY_SORT_NAME_TOKEN = 1003;
    public static final int FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN = 1004;
    public static final int CATEGORY_DETAIL_TOKEN =1005;
    private static final String TAG = "FileManager_MediaProviderAsyncQueryHandler";
    private IFileOperationServiceCallback mCallback;

    public MediaProviderAsyncQueryHandler(ContentResolver cr, IFileOperationServiceCallback callback) {
        super(cr);
        mCallback = callback;
    }

    @Override
    public void delete(List<FileInfo> deletedFileInfoList) {
        // A null or empty list returns before any query is started.
        if (deletedFileInfoList == null || deletedFileInfoList.isEmpty()) {
            Log.e(TAG, "deleted FileInfo List == null or size <= 0");
            return;
        }
        List<String> deletedDirNameList = new ArrayList<String>();
        int size = deletedFileInfoList.size();
        String[] deletedFilePathList = new String[size];
        // Collects every path for the IN list and, separately, the paths of folders, which also
        // need a prefix match.
        for (int i = 0; i < deletedFileInfoList.size(); i++) {
            deletedFilePathList[i] = deletedFileInfoList.get(i).filePath;
            if (deletedFileInfoList.get(i).isDir == true) {
                deletedDirNameList.add(deletedFilePathList[i]);
            }
        }

        if (size <= 0) {
            return;
        }
        Uri baseUri = MediaStore.Files.getContentUri("external");
        StringBuilder builder = new StringBuilder();
        builder.append("_data");
        builder.append(" in (");
        for (int i = 0; i < size; i++) {
            String path = deletedFilePathList[i];
            // Doubles single quotes so the path stays one SQL string literal, for example
            // Bob's.mp3 becomes Bob''s.mp3.
            if (path.contains("\'")) {
                path = path.replace("\'", "\'\'");
            }
            builder.append("'");
            builder.append(path);
            builder.append("'");
            if (i != size - 1) {
                builder.append(",");
            } else {
                builder.append(")");
            }
        }

        // Also delete the entries of everything inside deleted folders
        for (int i = 0; i < deletedDirNameList.size(); i++) {
            String dirPath = deletedDirNameList.get(i);
            if (dirPath.contains("\'")) {
                dirPath = dirPath.replace("\'", "\'\'");
            }
            // The folder path is passed through Util.escapeLikeWildcards and matched with
            // backslash declared as the LIKE escape character.
            dirPath = Util.escapeLikeWildcards(dirPath);
            builder.append(" or ");
            // Appending the slash before % matches only entries inside the folder; for folder /a
            // and file /a/b the clause is _data like '/a/%', which does not match /ab.
            builder.append("_data like '");
            builder.append(dirPath);
            builder.append("/%' escape '\\'");
        }

        Log.d(TAG, "delete, baseUri: " + baseUri + ", selection: " + builder);
        // Token 0 and a null cookie are used, so onDeleteComplete only logs, with category
        // reported as null.
        startDelete(0, null, baseUri, builder.toString(), null);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        Log.d(TAG, "onDeleteComplete, token: " + token + ",result: " + result + ", category: "
                + (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory) cookie).toString()));
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        LogUtil.d(TAG, "onQueryComplete.");
        Log.d(TAG, "token: " + token + ",result count: "
                + (cursor == null ? "curosr == null" : cursor.getCount()) + ", category: "
                + (cookie == null ? "category == null" : ((FileCategoryHelper.FileCategory) cookie).toString()));
        FileCategoryHelper.FileCategory category = (FileCategoryHelper.FileCategory) cookie;
        boolean sortTypeMusic;
        // Stays at _display_name for the music-type token; only the name-sort token changes it.
        String sortRule ="_display_name";
        switch (token) {
            case FILE_LIST_QUERY_TOKEN:
                Log.d(TAG, "FILE_LIST_QUERY_TOKEN");
                mCallback.onCategoryDataQueryComplete(cursor);
                break;
            case FILE_LIST_QUERY_SORT_NAME_TOKEN:
                Log.d(TAG, "FILE_LIST_QUERY_SORT_NAME_TOKEN");
                // Video and Music sort by display name, all other categories by title.
                if (category == FileCategoryHelper.FileCategory.Video
                        || category == FileCategoryHelper.FileCategory.Music) {
                    sortRule = MediaStore.Audio.Media.DISPLAY_NAME;
                } else {
                    sortRule = "title";
                }
            try {
                // get sort cursor for filename sort
                if (cursor != null && cursor.getCount() >= 0) {
                    SortCursor sortCursor = new SortCursor(cursor, sortRule);
                    mCallback.onCategoryDataQueryComplete(sortCursor);
                } else {
                    mCallback.onCategoryDataQueryComplete(cursor);
                }
            } catch (Exception e) {
                Log.e(TAG, "onQueryComplete: exception2 = " + e);
            }

                break;
            case FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN:
                Log.d(TAG, "FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN");
                sortTypeMusic = true;
                try {
                    // get sort cursor for type sort
                    if (cursor != null && cursor.getCount() >= 0) {
                        // The third argument, true, asks SortCursor to sort by music type with the
                        // default sort rule.
                        SortCursor sortCursor = new SortCursor(cursor, sortRule, sortTypeMusic);
                        mCallback.onCategoryDataQueryComplete(sortCursor);
                    } else {
                        mCallback.onCategoryDataQueryComplete(cursor);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onQueryComplete: exception3 = " + e);
                }

                break;
            case CATEGORY_DETAIL_TOKEN:
                try {
                    mCallback.onCategoryDetailDataQueryComplete(cursor);
                } catch (Exception e) {
                    Log.e(TAG, "onQueryComplete: exception4 = " + e);
                }
                break;
            default:
                ;
        }
        // Runs after every branch, including tokens with no case.
        super.onQueryComplete(token, cookie, cursor);
    }
}
