package com.obtatec.filemanager.apk.util;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.Context;
import android.database.Cursor;

import com.obtatec.filemanager.AmigoFileManagerApp;

public class DownloadHelper {
    
    private static DownloadHelper downloadHelper = new DownloadHelper();
    
    public static final int STATUS_TO_DOWNLOAD = 0;
    
    private DownloadManager mDownloadManager;

    private DownloadHelper() {
        mDownloadManager = (DownloadManager) AmigoFileManagerApp.getInstance()
                .getSystemService(Context.DOWNLOAD_SERVICE);
    }
    
    public static DownloadHelper getInstance() {
        return downloadHelper;
    }
    
    /**
     * 根据下载id，获取下载的总大小，已下载大小，当前state
     * @param downloadId
     * @return An array includes 3 elems.<br/>
     *         Element 0: Downloaded bytes;<br/>
     *         Element 1: Total bytes;<br/>
     *         Element 2: download state
     */
    public int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[] { -1, -1, STATUS_TO_DOWNLOAD };
        Query query = new Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {

                bytesAndStatus[0] = c
                        .getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c
                        .getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c
                        .getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

}
