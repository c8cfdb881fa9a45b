/*
 * Hides dot-named entries: a file is accepted unless its name begins with a dot, and an exception
 * during the check leaves it accepted.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class HideFileFilter implements FileFilter {

    private static final String TAG = "FileManager_HideFileFilter";

    @Override
    public boolean accept(File pathname) {
        boolean isAccept = true;
        try {
            isAccept = !pathname.getName().startsWith(".");
        }catch (Exception e){
            Log.e(TAG,e.getMessage(),e);
        }
        return isAccept;
    }
}
