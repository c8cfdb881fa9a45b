/*
 * Filters directory listings so that subdirectories always pass and files pass only when their
 * extension, taken after the last dot and lower-cased, is in the set given at construction.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

public class FilenameExtFilter implements FilenameFilter {

    private HashSet<String> mExts;
    private static final String TAG = "FileManager_FilenameExtFilter";

    public FilenameExtFilter(String[] exts) {
        mExts = new HashSet<String>();
        // A null array leaves the set empty, so only directories are accepted.
        if (exts != null) {
            mExts.addAll(Arrays.asList(exts));
        }
    }

    /**
     * Returns whether the file in the directory should be accepted:
     * directories always, files by their extension.
     */
    @Override
    public boolean accept(File dir, String filename) {
        LogUtil
                .d(TAG, "accept, dir: " + dir.getAbsolutePath() + ", filename: " + filename);
        File fileToBeCheck = new File(dir + File.separator + filename);
        if (fileToBeCheck.isDirectory()) {
            return true;
        } else {
            int dotPos = filename.lastIndexOf('.');
            if (dotPos != -1) {
                // Example: "Photo.Backup.JPG" yields "jpg"; a name with no dot is rejected.
                String ext = (String) (filename.subSequence(dotPos + 1, filename.length()));
                ext = ext.toLowerCase();
                return contains(ext);
            } else {
                return false;
            }
        }
    }

    public boolean contains(String ext) {
        // Only lower-case entries can match, because the lookup key is always lower-cased.
        return mExts.contains(ext.toLowerCase());
    }
}
