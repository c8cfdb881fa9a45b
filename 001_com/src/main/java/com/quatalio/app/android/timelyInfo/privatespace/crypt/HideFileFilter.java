/*
 * Rejects any file whose name starts with a dot; if reading the name throws, the exception is
 * logged and the file is accepted.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class HideFileFilter implements FileFilter {
    private static final String TAG = "FileManager_HideFileFilter";

    @Override
    public boolean accept(File pathname) {
        boolean result = true;
        try {
            String fileName = pathname.getName();
            if (fileName.startsWith(".")) {
                result = false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }
}
