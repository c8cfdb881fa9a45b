/*
 * Tracks which rings are already downloaded, keyed by ring id. The single instance is made by the
 * holder class on the first getInstance call. Its constructor walks the download root on external
 * storage and scans each ring folder that holds exactly one file, then caches it once the scan
 * completes. KuyinDownloadCompl adds rings finished later, and isDownloaded also checks that the
 * saved file is still on disk.
 */
package com.vivo.wingman.lwsv.musiclibrary;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.vivo.wingman.lwsv.filemanager.AmigoFileManagerApp;

import java.io.File;
import java.util.HashMap;

public class RingDownloadManager {

    private HashMap<String, RingInfo> mDownedRingsCache;


    /**
     * The JVM initialises the holder class once, on first use, which makes creating the instance
     * thread-safe without locking.
     */
    private static class HolderManager{
        private final static  RingDownloadManager manager = new RingDownloadManager();
    }

    public static RingDownloadManager getInstance(){
        return HolderManager.manager;
    }

    private RingDownloadManager(){
        mDownedRingsCache = new HashMap<>();
        initDownloadCache(Environment.getExternalStorageDirectory().getPath());
    }

    public void KuyinDownloadCompl(String ringid, RingInfo info){
        if (mDownedRingsCache != null){
            mDownedRingsCache.put(ringid, info);
        }
    }

    private void initDownloadCache(String rootPath){
        File downloadDir = new File(rootPath + RingToneUtils.RINGTONE_DOWNLOAD_ROOT);
        if(downloadDir.exists()) {
            File[] listFiles = downloadDir.listFiles();
            if (listFiles != null && listFiles.length > 0 ) {
                for (int i = 0; i < listFiles.length; ++i) {
                    final RingInfo info = new RingInfo();
                    final File ringtoneDir = listFiles[i];
                    info.mId = ringtoneDir.getName();
                    File[] listFiles2 = ringtoneDir.listFiles();
                    // Folders with zero or several files are skipped. For kept folders the cached
                    // name is the file name with its extension.
                    if(listFiles2 != null && listFiles2.length == 1) {
                        info.mName = listFiles2[0].getName();
                        info.mSavePath = listFiles2[0].getAbsolutePath();
                        MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance().getApplicationContext(),
                                new String[] { info.mSavePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("RingDownloadManager", "onScanCompleted,path=" + path);
                                        // Entries appear only as each scan completes, after the
                                        // constructor has returned. Until then isDownloaded
                                        // returns false for a ring that is already on disk.
                                        mDownedRingsCache.put(ringtoneDir.getName(),info);
                                    }
                                });
                    }
                }
            }
        }
    }

    public boolean isDownloaded(String ringId) {
        boolean containsKey = mDownedRingsCache.containsKey(ringId);
        // A cached entry whose file has since been deleted gives false. An entry left with the
        // default empty mSavePath also gives false, since File("") does not exist.
        if(containsKey) {
            String path = mDownedRingsCache.get(ringId).mSavePath;
            boolean exist = new File(path).exists();
            return exist;
        }
        return false;
    }

    public RingInfo getDownloadRingInfo(String ringId) {
        return mDownedRingsCache.get(ringId);
    }
}
