/*
 * Runs file-name searches against the MediaStore files table on a dedicated background thread and
 * reports matches to one registered listener. getInstance lazily starts a HandlerThread and binds
 * the single handler to its looper. startQuery posts the key and drops any query not yet started,
 * and handleMessage then runs the query on that thread. Results arrive as a DataMap that pairs the
 * searched keyword with an unmodifiable list of FileInfo, and the listener is called on the search
 * thread, not the UI thread.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAsyncQueryHandler extends Handler {
    private static final String TAG = "FileManager_SearchAsyncQueryHandler";
    private SearchListener callBack;
    /**
     * Shared handler created on the first getInstance call; later calls reuse it and its thread.
     */
    private static SearchAsyncQueryHandler instance = null;

    private static final int EVENT_QUERY =1;

    private static final String[] PROJECTION = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA
    };
    /**
     * Index of the DATA column in PROJECTION, used both to build the WHERE clause and to read each
     * row's path.
     */
    private static final int COLUMN_PATH = 1;

    private SearchAsyncQueryHandler(Looper looper) {
        super(looper);
    }

    public static SearchAsyncQueryHandler getInstance(){
        if(instance == null){
            HandlerThread searchThread = new HandlerThread("SearchThread");
            searchThread.start();
            instance = new SearchAsyncQueryHandler(searchThread.getLooper());
        }
        return instance;
    }

    /**
     * Carries the keyword back with the results so the receiver can tell which query they answer.
     */
    class DataMap{
        public String keyWord;
        public List<FileInfo> data;

        DataMap(String keyWord, List<FileInfo> data){
            this.keyWord = keyWord;
            this.data = data;
        }

    }

    public interface SearchListener{
        void onQueryComplete(DataMap dataMap);
    }

    public void setSearchListener(SearchListener callBack){
        this.callBack=callBack;
    }

    public void startQuery(String searchKey){
        // Only the latest key survives: a query still queued is discarded, while one already
        // running still completes and reports.
        this.removeMessages(EVENT_QUERY);
        Message msg = obtainMessage();
        msg.what = EVENT_QUERY;
        msg.obj = searchKey;
        msg.sendToTarget();
    }

    @Override
    public void handleMessage(Message msg){
        LogUtil.i(TAG, "处理消息 what = " + msg.what);
        switch (msg.what){
            case EVENT_QUERY:
                handleQueryEvent(msg);
                break;
        }
    }

    private void handleQueryEvent(Message msg){
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        String keyWord = (String)msg.obj;
        String searchKey = keyWord.replaceAll("%", "\\%");

        Uri baseUri = MediaStore.Files.getContentUri("external");
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(").append(PROJECTION[COLUMN_PATH]);
        whereClause.append(" LIKE ? ");
        whereClause.append("ESCAPE '\\' )");
        // The key is wrapped in % so the database returns every row whose full path contains it,
        // e.g. key "doc" gives "%doc%"; the file-name check below then narrows these rows.
        String[] whereArgs = new String[] {"%" + searchKey + "%"};

        // Read once per query; when false, names starting with a dot are dropped.
        boolean isShow = Settings.instance().getShowDotAndHiddenFiles();
        String where = whereClause.toString();

        Cursor cursor = null;
        LogUtil.i(TAG, "uri= " + baseUri.toString() + ",where= " + where);
        try{
            cursor = AmigoFileManagerApp.getInstance().getContentResolver().query(baseUri, PROJECTION,
                    where, whereArgs, MediaStore.Files.FileColumns.TITLE + " asc");
            if(cursor!=null){
                while(cursor.moveToNext()){
                    String path = cursor.getString(COLUMN_PATH);
                    String fileName = getFileName(path);
                    // The database match covers the whole path, so a folder name containing the
                    // key would match every file inside it; this keeps only rows whose lowercased
                    // file name contains the keyword as given.
                    if(!fileName.toLowerCase().contains(keyWord)){
                        continue;
                    }
                    if(!isShow){
                        if(isHideFile(fileName)){
                            continue;
                        }
                    }
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.filePath = path;
                    fileInfo.fileName = fileName;
                    fileList.add(fileInfo);
                }
            }
        }catch(Exception e){
            // Any failure ends the row loop, and the rows gathered so far are still delivered
            // below.
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        fileList = Collections.<FileInfo>unmodifiableList(fileList);
        // With no listener set, the results are discarded.
        if(callBack!=null){
            callBack.onQueryComplete(new DataMap(keyWord, fileList));
        }
    }

    private String getFileName(String path){
        // For example, "/sdcard/a/b.txt" has its last slash at index 9 and yields "b.txt"; a path
        // with no slash is returned whole.
        int separatorIndex = path.lastIndexOf("/");
        return ( separatorIndex < 0 ? path : path.substring(separatorIndex+1, path.length()));
    }

    private boolean isHideFile(String fileName){
        return fileName.startsWith(".");
    }


}
