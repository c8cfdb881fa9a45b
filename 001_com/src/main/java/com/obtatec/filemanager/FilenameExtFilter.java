/*
 * Accepts directories, and files whose extension (the text after the last dot) is in the set given
 * at construction, with the file's extension lowercased before the lookup.
 */
package com.obtatec.filemanager;

import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

public class FilenameExtFilter implements FilenameFilter {

    private static final String TAG = "FileManager_FilenameExtFilter";
    private HashSet<String> mExts;

    public FilenameExtFilter(String[] exts) {
        mExts = new HashSet<String>();
        // A null array leaves the set empty, so only directories pass.
        if (null != exts) {
            mExts.addAll(Arrays.asList(exts));
        }
    }

    public boolean accept(File dir, String filename) {
        LogUtil.d(TAG, "accept, dir: " + dir.getAbsolutePath() + ", filename: " + filename);
        File tmpFile = new File(dir + File.separator + filename);
        if (tmpFile.isDirectory()) {
            return true;
        }

        // A name without a dot is rejected; "photo.JPG" yields "jpg". Entries are stored as given,
        // so only lowercase entries can match.
        int i = filename.lastIndexOf('.');
        if (i != -1) {
            String ext = (String) filename.subSequence(i + 1, filename.length());
            return contains(ext.toLowerCase());
        }
        return false;
    }

    public boolean contains(String ext) {
        return mExts.contains(ext.toLowerCase());
    }

}
