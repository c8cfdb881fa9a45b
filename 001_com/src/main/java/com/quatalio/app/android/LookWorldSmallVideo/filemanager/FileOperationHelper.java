/*
 * Renames a file in its own directory. The new name is joined onto the directory taken from
 * FileInfo.filePath. The rename is refused when something already exists at that path, and on
 * success the same FileInfo object is updated to the new path.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import android.util.Log;

import java.io.File;

public class FileOperationHelper {
    private static final String TAG = "FileManager_FileOperationHelper";

    /**
     * Returns false for a null argument, an existing target, a failed File.renameTo or a
     * SecurityException. It returns true only when renameTo itself reports success.
     */
    public boolean Rename(FileInfo fileInfo, String newName) {
        Log.d(TAG, "Rename: fileInfo: " + (fileInfo == null ? "null" : fileInfo.toString()) + ", newName: " + newName);
        if (fileInfo == null
                || newName == null) {
            Log.e(TAG, "Rename: null parameter");
            return false;
        }

        File f = new File(fileInfo.filePath);

        String newPath = Util.makePath(Util.getPathFromFilepath(fileInfo.filePath), newName);

        try {
            File dest = new File(newPath);
            // This check keeps an existing file or folder with the target name from being replaced
            // or merged.
            if (dest.exists()) {
                return false;
            }

            boolean ret = f.renameTo(new File(newPath));
            if (ret) {
                // The caller's FileInfo changes only on success, so after a failure it still names
                // the file that is on disk.
                fileInfo.filePath = newPath;
            }

            return ret;
        } catch (SecurityException e) {
            Log.e(TAG, "Fail to rename file," + e.toString());
        }
        return false;
    }

}
