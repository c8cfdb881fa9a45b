/*
 * Renames a file in place and, when the rename succeeds, stores the new path in the given FileInfo
 * so later users of that object see where the file is now.
 */
package com.obtatec.filemanager;

import android.util.Log;

import java.io.File;

public class FileOperationHelper {

    private static final String TAG = "FileManager_" + FileOperationHelper.class.getSimpleName();
    
    public FileOperationHelper() {
    }

    public boolean Rename(FileInfo fileInfo, String newName) {
        Log.d(TAG, "Rename: fileInfo: " + (fileInfo == null ? "null" : fileInfo.toString()) + ", newName: " + newName);
        // A null FileInfo or a null name is logged and reported as failure, and the disk is not
        // touched.
        if ((fileInfo == null) || (newName == null)) {
            Log.e(TAG, "Rename: null parameter");
            return false;
        }
        
        File f = new File(fileInfo.filePath);
        String fromPath = Util.getPathFromFilepath(fileInfo.filePath);
        // The target path is built from the directory part of the current path plus newName.
        String toPath = Util.makePath(fromPath, newName);
        try {
            File file = new File(toPath);                                
            // An existing target gives false, so nothing is overwritten and fileInfo keeps its old
            // path.
            if (file.exists()) { 
                return false;
            } else {
                boolean ret = f.renameTo(new File(toPath));
                if (ret) {
                    // filePath changes only when renameTo reports success.
                    fileInfo.filePath = toPath;
                }               
                return ret;
            }
        } catch (SecurityException e) {
            // A SecurityException from exists or renameTo is logged and ends in the final false.
            Log.e(TAG, "Fail to rename file," + e.toString());
        }

        return false;
    }
}
