/*
 * FileFilter that rejects entries whose name starts with a dot and accepts everything else. If
 * reading the name throws, the error is logged and the entry is accepted.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class HideFileFilter implements FileFilter {

    private static final String TAG = "FileManager_HideFileFilter";
    
    @Override
    public boolean accept(File pathname) {
        boolean result = true;
        
        try {
            String name = pathname.getName();
            
            if (name.startsWith(".")) {
                result = false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

}
