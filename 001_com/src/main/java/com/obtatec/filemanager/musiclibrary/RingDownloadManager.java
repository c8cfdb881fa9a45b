/*
 * Caches rings already downloaded, keyed by ring id, in a singleton created on first getInstance.
 * On construction it walks Ringtones/download on external storage. Each subdirectory holding
 * exactly one file becomes a RingInfo, with the directory name as id and the file's name and
 * absolute path. That entry appears in the cache only when its media scan finishes, so lookups
 * right after startup may miss it. KuyinDownloadCompl adds entries directly, and isDownloaded
 * confirms the file is still on disk.
 */
package com.obtatec.filemanager.musiclibrary;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.obtatec.filemanager.AmigoFileManagerApp;

import java.io.File;
import java.util.HashMap;

public class RingDownloadManager {
    private HashMap<String, RingInfo> mDownedRingsCache = new HashMap<String, RingInfo>();

    /**
     * The JVM initializes the holder class, and so builds the manager, only on first access and
     * only once, even across threads.
     */
    private static class HolderManager {
        private static final RingDownloadManager manager = new RingDownloadManager();
    }

    public static RingDownloadManager getInstance() {
        return HolderManager.manager;
    }

    private void initDownloadCache(String path) {
        final File f = new File(path + "/Ringtones/download/");
        if (f.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read, and the
            // null check guards against that.
            File[] tracks = f.listFiles();
            if (tracks != null && tracks.length > 0) {
                for (int i = 0; i < tracks.length; i++) {
                    final RingInfo info = new RingInfo();
                    final File ringtoneDir = tracks[i];
                    info.mId = ringtoneDir.getName();
                    File[] musics = ringtoneDir.listFiles();
                    // Entries that are plain files (listFiles gives null), and directories with
                    // zero or several files, are skipped and never cached.
                    if (musics != null && musics.length == 1) {
                        info.mName = musics[0].getName();
                        info.mSavePath = musics[0].getAbsolutePath();
                        MediaScannerConnection.scanFile(AmigoFileManagerApp.getInstance().getApplicationContext(), 
                        		new String[]{info.mSavePath}, 
                        		null, 
                        		new MediaScannerConnection.OnScanCompletedListener() {
							// Cache the ring only once its scan has completed
							@Override
							public void onScanCompleted(String path, Uri uri) {
								Log.i("RingDownloadManager", "onScanCompleted,path="+path);
								mDownedRingsCache.put(ringtoneDir.getName(), info);
							}
						});
                    }
                }
            }
        }
    }

    public void KuyinDownloadCompl(String id, RingInfo info) {
        if (mDownedRingsCache == null) {
            return;
        }
        mDownedRingsCache.put(id, info);
    }

    public RingInfo getDownloadRingInfo(String id) {
        return mDownedRingsCache.get(id);
    }

    public boolean isDownloaded(String id) {
        // A cache hit alone is not enough; the saved file must still exist. A RingInfo whose
        // mSavePath is still the default "" gives new File("").exists(), which is false.
        if (mDownedRingsCache.containsKey(id)) {
            String path = mDownedRingsCache.get(id).mSavePath;
            return new File(path).exists();
        }
        return false;
    }

    private RingDownloadManager() {
        // Only external storage, where KuYinDownloadUtils saves rings first, is scanned; rings saved
        // to the data directory enter the cache only through KuyinDownloadCompl.
        initDownloadCache(Environment.getExternalStorageDirectory().getPath());
    }
}
