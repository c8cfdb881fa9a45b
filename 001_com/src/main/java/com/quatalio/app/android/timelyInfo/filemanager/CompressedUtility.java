/*
 * Static helpers around the CompressPort engine. compress and extract first check free space at
 * the destination and return a DiskFull result without touching the engine when space is short.
 * Other helpers test file types against the Zip category or a zip/rar extension list, and choose
 * the storage path to open after an operation.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.os.AsyncTask;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.compressfunction.CompressPort;
import com.quatalio.app.android.timelyInfo.compressfunction.ProgressCallback;
import com.quatalio.app.android.timelyInfo.compressfunction.utils.Constants;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;

import java.io.File;
import java.util.List;

public class CompressedUtility {
    /**
     * Compared without regard to case by matchExts.
     */
    private static String[] mSupportCompressionType = {
         "zip","rar"};
    private static final String TAG = "FileManager_CompressedUtility";

    /**
     * Fails with FailedReasonIsDiskFull before compressing unless free space is at least twice the
     * total size of the sources.
     */
    public static Constants.CompressResult compress(List<String> srcPathList,
            String compressFilename, String destPath, ProgressCallback progressCallback,
            AsyncTask task) {
        if (!isSufficientMemory(destPath, srcPathList)) {
            return  Constants.CompressResult.FailedReasonIsDiskFull;
        }
        Constants.CompressResult result = CompressPort.compressFile(srcPathList,
                compressFilename, destPath, progressCallback, task);
        Log.d(TAG, "compress result : " + result);
        return result;
    }

    public static Constants.DeCompressResult extract(String sourcePath,
                     String destPath, String password, 
                     ProgressCallback progressCallback, AsyncTask task) {
        if (!isSufficientMemory(destPath,sourcePath)) {
            return  Constants.DeCompressResult.FailedReasonIsDiskFull;
        }
        Constants.DeCompressResult result = CompressPort.deCompressFile(
                sourcePath, destPath, password, progressCallback, task);
        Log.d(TAG, "extract result : " + result);
        return result;
    }

    /**
     * Returns the root path when storage 2 or 3 is mounted, otherwise the mount path of storage 1.
     */
    public static String getPathScrollTo() {
        String path = null;
        DefaultStorageManager.getInstance().getStorageMountPath(1);
        // Storage 1 is the local disk, storages 2 and 3 are the sd cards.
        if (DefaultStorageManager.getInstance().isStorageMounted(2)
                || DefaultStorageManager.getInstance().isStorageMounted(3)) {
            path = DefaultStorageManager.getInstance()
                    .getROOT_PATH();
        } else {
            path = DefaultStorageManager.getInstance()
                    .getStorageMountPath(1);
        }
        return path;
    }

    /**
     * The argument is treated as a path or file name and classified by FileCategoryHelper. Only
     * the Zip category gives true.
     */
    public static boolean isCompressedFile(String type) {
        Log.d(TAG, "isCompressedFile, type: " + type);
        FileCategoryHelper.FileCategory fileCategory = FileCategoryHelper.getCategoryFromPath(type);
        return FileCategoryHelper.FileCategory.Zip.equals(fileCategory);
    }

    /**
     * Adds up the content size of each source and returns false once the total passes the free
     * space. Afterwards it needs free space of at least twice the total. Example: 300 MB free and
     * sources of 100 and 60 MB give 160, and 300 < 320 gives false. An empty list passes whenever
     * free space is nonzero.
     */
    public static boolean isSufficientMemory(String targetPath, List<String> srcPathList) {
        boolean result = false;
        long surplusMemory = EditUtility.getFreeSpace(targetPath);
        if (surplusMemory == 0) {
            return result;
        }
        long oldMemory = 0;
        for (String src : srcPathList) {
            File file = new File(src);
            long compressFileSize = EditUtility.getContentSize(file);
            oldMemory += compressFileSize;
            if(surplusMemory < oldMemory) {
                return result;
            }
        }
        if(surplusMemory >= oldMemory * 2) {
            result = true;
        }
        return result;
    }

    public static boolean isSupportCompressionType(String fileName) {
        boolean result = false;
        // Example: "a.RAR" yields extension "RAR", which matches "rar".
        String ext = Util.getExtFromFilename(fileName);
        result = matchExts(ext);
        return result;
    }

    private static boolean matchExts(String ext) {
        for (String str : mSupportCompressionType) {
            if (str.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extraction needs free space of at least 1.5 times the archive size.
     */
    public static boolean isSufficientMemory(String targetPath, String sourcePathFile) {
        boolean result = false;
        // Zero free space fails at once. A missing source has length 0, so any nonzero free space
        // passes. Example: a 100 MB archive needs 150 MB free.
        long surplusMemory = EditUtility.getFreeSpace(targetPath);
        if (surplusMemory == 0) {
            return result;
        }

        File file = new File(sourcePathFile);
        long fileSize = file.length();
        double newFileSize = fileSize * 1.5;
        if(surplusMemory >= newFileSize) {
            result = true;
        }
        return result;
    }
}
