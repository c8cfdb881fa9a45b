/*
 * FileFilter that rejects names beginning with a dot and accepts everything else. Because the
 * result starts as true, it also accepts any file whose name check throws.
 */
package com.obtatec.filemanager.privatespace.crypt;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class HideFileFilter implements FileFilter {
    private static final String TAG = "FileManager_HideFileFilter";
    @Override
    public boolean accept(File file) {
        boolean isHideFile = true;
        try {
            isHideFile = !file.getName().startsWith(".");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return isHideFile;
    }

}
