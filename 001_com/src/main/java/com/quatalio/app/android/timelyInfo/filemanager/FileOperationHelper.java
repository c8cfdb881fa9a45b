/*
 * Renames the file a FileInfo points to, building the target path with Util from the directory
 * part of the current path and the new name, and updates that FileInfo to the new path on success.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.util.Log;

import java.io.File;

public class FileOperationHelper {
    private static final String TAG = "FileManager_FileOperationHelper";
    
    public boolean Rename(FileInfo fileInfo, String newname) {
        Log.d(TAG, "Rename: fileInfo: " + ((null == fileInfo) ? "null" : fileInfo.toString()) + ", newName: " + newname);
        if (fileInfo == null || newname == null) {
            Log.e(TAG, "Rename: null parameter");
            return false;
        }

        // Any null argument has already returned false, so fileInfo.filePath and newname can be
        // read here.
        File file = new File(fileInfo.filePath);
        
        String fullPath = Util.makePath(Util.getPathFromFilepath(fileInfo.filePath), newname);
        try {
            File fileToRename = new File(fullPath);
            // The rename is refused when the target already exists, so an existing file is never
            // overwritten.
            if (fileToRename.exists()) {
                return false;
            }
            boolean ret = file.renameTo(new File(fullPath));
            
            // on success, point the info at the new path
            if (ret) {
                // The caller's FileInfo is changed in place, so later operations on the same
                // object use the new path; on failure it keeps the old path.
                fileInfo.filePath = fullPath;
            }
            return ret;
        } catch (SecurityException e) {
            Log.e(TAG, "Fail to rename file," + e.toString());
            return false;
        }
    }
}
