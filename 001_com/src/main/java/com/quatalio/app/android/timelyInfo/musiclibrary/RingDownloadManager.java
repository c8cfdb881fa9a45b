/*
 * Caches which rings are already on disk, keyed by ring id, in a lazily built singleton.
 * Construction scans the download root, and the entries found there are added from media scan
 * callbacks, so a ring may be absent until its scan completes. KuyinDownloadCompl adds entries for
 * new downloads, and isDownloaded checks both the cache and the file.
 */
package com.quatalio.app.android.timelyInfo.musiclibrary;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.AmigoFileManagerApp;

import java.io.File;
import java.util.HashMap;

public class RingDownloadManager {
    private HashMap<String, RingInfo> mDownedRingsCache;

    private static class HolderManager {
        private static final RingDownloadManager manager = new RingDownloadManager();
    }

    public static RingDownloadManager getInstance() {
        return HolderManager.manager;
    }

    /**
     * Treats each child of the download root as one ring named by its folder. It caches the ring
     * only when that folder holds exactly one file, whose full name, extension included, becomes
     * mName.
     */
    private void initDownloadCache(final String path) {
        File dir = new File(path + RingToneUtils.RINGTONE_DOWNLOAD_ROOT);
        if (dir.exists()) {
            File[] dirs = dir.listFiles();
            if (dirs.length > 0) {
                for (int i = 0; i < dirs.length; i++) {
                    final RingInfo info = new RingInfo();
                    final File ringtoneDir = dirs[i];
                    info.mId = ringtoneDir.getName();
                    File[] files = ringtoneDir.listFiles();
                    if (files != null && files.length == 1) {
                        info.mName = files[0].getName();
                        info.mSavePath = files[0].getAbsolutePath();

                        MediaScannerConnection.scanFile(
                                AmigoFileManagerApp.getInstance().getApplicationContext(),
                                new String[]{info.mSavePath},
                                null, new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(final String path, final Uri uri) {
                                Log.i("RingDownloadManager", "onScanCompleted,path=" + path);
                                // Keyed by folder name, the same value as info.mId.
                                mDownedRingsCache.put(ringtoneDir.getName(), info);
                            }
                        });
                    }
                }
            }
        }
    }

    public void KuyinDownloadCompl(String id, RingInfo info) {
        if (null != mDownedRingsCache) {
            mDownedRingsCache.put(id, info);
        }
    }

    /**
     * Returns null for an id that is not cached.
     */
    public RingInfo getDownloadRingInfo(String id) {
        return mDownedRingsCache.get(id);
    }

    /**
     * True only when the id is cached and its saved file still exists; a deleted file gives false,
     * but its entry stays cached.
     */
    public boolean isDownloaded(String id) {
        boolean exist = false;
        if (mDownedRingsCache.containsKey(id)) {
            String path = mDownedRingsCache.get(id).mSavePath;
            exist = new File(path).exists();
        }
        return exist;
    }

    private RingDownloadManager() {
        mDownedRingsCache = new HashMap<String, RingInfo>();
        // Only external storage, where KuYinDownloadUtils saves rings first, is scanned at startup.
        // Rings saved under the data directory enter the cache only through KuyinDownloadCompl.
        initDownloadCache(Environment.getExternalStorageDirectory().getPath());
    }
}
