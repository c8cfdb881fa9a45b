/*
 * Runs file-name searches against the media store on a dedicated background thread and reports the
 * matches through a listener. getInstance lazily creates one handler bound to the looper of its
 * own HandlerThread. startQuery posts the keyword as a message and drops any query still waiting,
 * and handleMessage runs the query on that thread. Rows are narrowed by a LIKE on the stored path,
 * then kept only if the lowercased file name contains the keyword and, unless Settings shows
 * hidden files, the name does not start with a dot. The listener receives the keyword and an
 * unmodifiable list on the search thread, not the main thread.
 */
package com.obtatec.filemanager;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.obtatec.filemanager.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAsyncQueryHandler extends Handler {
    private static final String TAG = "FileManager_SearchAsyncQueryHandler";
    private static final int EVENT_QUERY = 1;
    /**
     * Index into PROJECTION and into the cursor's columns, both of which list the path second.
     */
    private static final int COLUMN_PATH = 1; // MEDIA path index
    /**
     * Created on the first getInstance call and kept in this static field afterwards, along with
     * its thread.
     */
    private static SearchAsyncQueryHandler instance = null;
    private static final String[] PROJECTION = {
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA
    };

    private SearchListener callBack;

    private SearchAsyncQueryHandler(Looper l) {
        super(l);
    }

   private String getFileName(String path) {
        // For "/a/b/c.txt" the last slash is at index 4, giving "c.txt". A path without a slash is
        // returned whole.
        int lastPoint = path.lastIndexOf("/");
        if (lastPoint >= 0) {
            path = path.substring(lastPoint + 1, path.length());
        }
        return path;
    }

    public static SearchAsyncQueryHandler getInstance() {
        if (instance == null) {
            HandlerThread thread = new HandlerThread("SearchThread");
            thread.start();
            instance = new SearchAsyncQueryHandler(thread.getLooper());
        }
        return instance;
    }

    private void handleQueryEvent(Message msg) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        String keyWord = (String) msg.obj;
        String newKeyWord = keyWord.replaceAll("%", "\\%");
        Uri uri = MediaStore.Files.getContentUri("external");
        // The path must contain the keyword somewhere, so a match in a folder name also passes
        // here. The name test in the loop then narrows the results to matches in the file name
        // itself.
        String where = PROJECTION[COLUMN_PATH] + " LIKE ? ESCAPE '\\' ";
        where = "(" + where + ")";
        String[] whereArgs = new String[] { "%" + newKeyWord + "%" };
        boolean showDotAndHiddenFiles = Settings.instance().getShowDotAndHiddenFiles();
        LogUtil.i(TAG, "uri= " + uri.toString() + ",where= " + where);

        Cursor cursor = null;
        try {
            // Searches all files on the external volume, sorted by title ascending, and the result
            // list keeps that order.
            cursor = AmigoFileManagerApp.getInstance().getContentResolver()
                    .query(uri, PROJECTION, where, whereArgs, MediaStore.MediaColumns.TITLE + " asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(COLUMN_PATH);
                    String fileName = getFileName(path);
                    // Drops rows where only a parent folder matched the LIKE.
                    if (fileName.toLowerCase().contains(keyWord)) {
                        if (showDotAndHiddenFiles || !isHideFile(fileName)) {
                            FileInfo fiInfo = new FileInfo();
                            fiInfo.filePath = path;
                            fiInfo.fileName = fileName;
                            list.add(fiInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A query failure is only printed. The listener is still called with the rows gathered
            // before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        list = Collections.unmodifiableList(list);
        // Without a listener, the result is dropped.
        if (callBack != null) {
            callBack.onQueryComplete(new DataMap(keyWord, list));
        }
    }

    private boolean isHideFile(String fileName) {
        return fileName.startsWith(".");
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.i(TAG, "处理消息 what = " + msg.what);
        if (msg.what == EVENT_QUERY) {
            handleQueryEvent(msg);
        }
    }

    public void setSearchListener(SearchListener listener) {
        callBack = listener;
    }

    public void startQuery(String keyWord) {
        // Removes a query that has not started yet, so only the latest keyword runs. A query
        // already running still finishes and reports.
        removeMessages(EVENT_QUERY);
        Message msg = obtainMessage();
        msg.what = EVENT_QUERY;
        msg.obj = keyWord;
        msg.sendToTarget();
    }

    public interface SearchListener {
        public void onQueryComplete(DataMap dataMap);
    }

    class DataMap {
        public List<FileInfo> data;
        public String keyWord;

        DataMap(String keyWord, List<FileInfo> data) {
            this.keyWord = keyWord;
            this.data = data;
        }
    }
}
