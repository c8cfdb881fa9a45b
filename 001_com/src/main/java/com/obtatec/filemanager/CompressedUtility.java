/*
 * Checks free space and then hands compression or extraction to CompressPort, returning the result
 * enum that CompressedFileTask turns into a toast. When the space check fails, the DiskFull result
 * comes back and CompressPort is never called. It also matches file extensions against the
 * supported archive types and picks a storage path to scroll to.
 */
package com.obtatec.filemanager;

import android.os.AsyncTask;
import android.util.Log;

import com.obtatec.filemanager.compressfunction.CompressPort;
import com.obtatec.filemanager.compressfunction.ProgressCallback;
import com.obtatec.filemanager.compressfunction.utils.Constants;
import com.obtatec.filemanager.storage.DefaultStorageManager;

import java.io.File;
import java.util.List;

public class CompressedUtility {

    private final static String TAG = "FileManager_CompressedUtility";
    /**
     * Compared case-insensitively, so "ZIP" and "Rar" also match.
     */
    private static String[] mSupportCompressionType = new String[] {"zip", "rar"};

    public static boolean isSupportCompressionType(String name) {
        String ext = Util.getExtFromFilename(name);
        return matchExts(ext);
    }

    private static boolean matchExts(String extension) {
        for (String ext : mSupportCompressionType) {
            if (ext.equalsIgnoreCase(extension))
                return true;
        }
        return false;
    }

    public static Constants.DeCompressResult extract(String srcFile,
            String destPath, String password, ProgressCallback progressCallback, AsyncTask task) {
        if (!isSufficientMemory(destPath, srcFile)) {
            return Constants.DeCompressResult.FailedReasonIsDiskFull;
        }
        Constants.DeCompressResult ret = CompressPort.deCompressFile(srcFile, destPath, password,
                progressCallback,
                task);
        Log.d(TAG, "extract result : " + ret);
        return ret;
    }

    public static Constants.CompressResult compress(List<String> srcList,
            String compressFilename,
            String destPath, ProgressCallback progressCallback, AsyncTask task) {
        if (!isSufficientMemory(destPath, srcList)) {
            return Constants.CompressResult.FailedReasonIsDiskFull;
        }
        Constants.CompressResult ret = CompressPort.compressFile(srcList, compressFilename,
                destPath, progressCallback,
                task);
        Log.d(TAG, "compress result : " + ret);
        return ret;
    }

    /**
     * Relies only on FileCategoryHelper mapping the path to the Zip category; the extension list
     * above plays no part.
     */
    public static boolean isCompressedFile(String destPath) {
        boolean ret = false;
        Log.d(TAG, "isCompressedFile, type: " + destPath);
        FileCategoryHelper.FileCategory type = FileCategoryHelper.getCategoryFromPath(destPath);
        if (FileCategoryHelper.FileCategory.Zip.equals(type)) {
            ret = true;
        }
        return ret;
    }

    public static String getPathScrollTo() {
        // Defaults to the mount path of storage 1 and switches to the root path when storage 2 or
        // 3 is mounted.
        String path = DefaultStorageManager.getInstance().getStorageMountPath(1);
        // When SDcards turn on
        if (DefaultStorageManager.getInstance().isStorageMounted(2)
                || DefaultStorageManager.getInstance().isStorageMounted(3)) {
            path = DefaultStorageManager.getInstance().getROOT_PATH();
        }
        return path;
    }

    /**
     * Did we have enough space to compress. Requires twice the total size of the sources.
     * 
     * @param destPath the path to save the zip file
     * @param compList the paths of the files to compress
     * @return is enough space
     */

    public static boolean isSufficientMemory(String destPath, List<String> compList) {
        long freeSpace = EditUtility.getFreeSpace(destPath);
        // A destination with no free space, such as one whose free space reads as zero, fails at
        // once.
        if (freeSpace == 0)
            return false;

        // For compress
        long totalContentSize = 0;
        for (String filePath : compList) {
            totalContentSize += EditUtility.getContentSize(new File(filePath));
            // Stops as soon as the running total passes the free space, so large trees are not
            // measured in full.
            if (freeSpace < totalContentSize) {
                return false;
            }
        }
        // For example, 300 bytes free and sources of 100 and 80 bytes need 360, so the check
        // fails.
        if (freeSpace < totalContentSize * 2) {
            return false;
        }
        return true;
    }

    /**
     * Did we have enough space to extract.
     * 
     * @param destPath the path to save unzip directory
     * @param zipFile the archive to extract
     * @return is enough space
     */
    public static boolean isSufficientMemory(String destPath, String zipFile) {
        long freeSpace = EditUtility.getFreeSpace(destPath);
        if (freeSpace == 0)
            return false;

        // For unzip
        File srcfile = new File(zipFile);
        // Needs 1.5 times the archive length: a 200-byte archive needs at least 300 bytes free.
        double fileLength = srcfile.length() * 1.5;

        if (freeSpace < fileLength) {
            return false;
        }
        return true;
    }

}
