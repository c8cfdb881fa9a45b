/*
 * Renames a file inside its own directory and keeps the given FileInfo pointing at the renamed
 * file.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.util.Log;

import java.io.File;

public class FileOperationHelper {
    private static final String TAG = "FileManager_FileOperationHelper";

    /**
     * Returns false for a null argument, an existing target, a failed File.renameTo or a
     * SecurityException. Only on success is f.filePath rewritten, so callers holding f see the new
     * location.
     */
    public boolean Rename(FileInfo f, String newName) {
        Log.d(TAG,
                "Rename: fileInfo: " + (null == f ? "null" : f.toString())
                        + ", newName: " + newName);

        if (null == f || null == newName) {
            Log.e(TAG, "Rename: null parameter");
            return false;
        }

        File file = new File(f.filePath);
        // The target stays in the same parent directory, with newName joined to the parent path
        // taken from the old file path.
        String newPath = Util.makePath(Util.getPathFromFilepath(f.filePath), newName);

        try {

            File newFile = new File(newPath);

            if (newFile.exists()) {
                return false;
            } else {
                boolean ret = file.renameTo(new File(newPath));
                if (ret)
                    f.filePath = newPath;
                return ret;
            }
        }
        catch (SecurityException e) {
            Log.e(TAG, "Fail to rename file," + e.toString());
            return false;
        }
    }
}
