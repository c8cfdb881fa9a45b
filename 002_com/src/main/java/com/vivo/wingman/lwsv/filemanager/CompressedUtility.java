/*
 * Static helpers for the archive feature. compress and extract first check free space at the
 * destination and return the disk-full result without calling the library when it is too low;
 * otherwise they pass the work and the progress callback to CompressPort and return its result.
 * Other helpers decide whether a path is an archive, either by file category or by an extension
 * list, and pick a storage path based on which storage volumes are mounted.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.os.AsyncTask;
import android.util.Log;

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.huawei.wingman.lwsv.compressfunction.CompressPort;
import com.huawei.wingman.lwsv.compressfunction.ProgressCallback;
import com.huawei.wingman.lwsv.compressfunction.utils.Constants;

import java.io.File;
import java.util.List;

public class CompressedUtility {

    private static final String TAG = "FileManager_CompressedUtility";
    /**
     * Extensions accepted by isSupportCompressionType, compared ignoring case, so "ZIP" matches.
     */
    private static String[] mSupportCompressionType = new String[]{
            "zip", "rar"
    };

    public static Constants.CompressResult compress(List<String> srcPathList, String compressFilename,
                                          String destPath, ProgressCallback callback, AsyncTask task) {
        // Checks the combined size of every source file against the destination.
        if (!isSufficientMemory(destPath, srcPathList)) {
            return Constants.CompressResult.FailedReasonIsDiskFull;
        }
        Constants.CompressResult result = CompressPort.compressFile(srcPathList, compressFilename, destPath,
                callback, task);
        Log.d(TAG, "compress result : " + result);
        return result;
    }

    public static Constants.DeCompressResult extract(String sourceDir, String destPath, String password, ProgressCallback callback, AsyncTask task) {
        // Checks only the size of the archive file itself.
        if (!isSufficientMemory(destPath, sourceDir)) {
            return Constants.DeCompressResult.FailedReasonIsDiskFull;
        }
        Constants.DeCompressResult deCompressFile = CompressPort.deCompressFile(sourceDir, destPath, password,
                callback, task);
        Log.d(TAG, "extract result : " + deCompressFile);
        return deCompressFile;
    }

    /**
     * Decides by FileCategoryHelper's category for the path, not by the extension list used in
     * isSupportCompressionType.
     */
    public static boolean isCompressedFile(String filePath) {
        Log.d(TAG, "isCompressedFile, type: " + filePath);
        FileCategoryHelper.FileCategory categoryFromPath = FileCategoryHelper.getCategoryFromPath(filePath);
        return FileCategoryHelper.FileCategory.Zip.equals(categoryFromPath);
    }

    public static String getPathScrollTo() {
        String path = DefaultStorageManager.getInstance().getStorageMountPath(1);
        // Uses the root path when storage 2 or 3 is mounted, and otherwise the mount path of
        // storage 1.
        if (DefaultStorageManager.getInstance().isStorageMounted(2) || DefaultStorageManager.getInstance().isStorageMounted(3)) {
            path = DefaultStorageManager.getInstance().getROOT_PATH();
        } else {
            path = DefaultStorageManager.getInstance().getStorageMountPath(1);
        }
        return path;
    }

    public static boolean isSupportCompressionType(String filename) {
        String ext = Util.getExtFromFilename(filename);
        return matchExts(ext);
    }

    private static boolean matchExts(String ext) {
        for (String ex : mSupportCompressionType) {
            if (ex.equalsIgnoreCase(ext))
                return true;
        }
        return false;
    }

    /**
     * Needs free space of at least twice the total source size. Example: 1000 free, sources 300
     * and 400: running totals 300 and 700 pass the in-loop check, but 1000 >= 1400 fails. Zero
     * free space always fails; an empty list with any free space passes.
     */
    public static boolean isSufficientMemory(String target, List<String> sourceFiles) {
        long totalFileSize = 0;
        long freeSpace = 0;
        long currentItemContentSize = 0;
        freeSpace = EditUtility.getFreeSpace(target);
        if (freeSpace == 0) {
            return false;
        }
        for (String path : sourceFiles) {
            File file = new File(path);
            currentItemContentSize = EditUtility.getContentSize(file);
            totalFileSize += currentItemContentSize;
            // Stops early once the running total alone is larger than the free space.
            if (freeSpace < totalFileSize) {
                return false;
            }
        }
        return freeSpace >= 2 * totalFileSize;
    }

    public static boolean isSufficientMemory(String targetPath, String sourceFile) {
        long totalFileSize = 0;
        long freeSpace = 0;
        freeSpace = EditUtility.getFreeSpace(targetPath);
        if (freeSpace == 0) {
            return false;
        }
        File file = new File(sourceFile);
        totalFileSize = file.length();
        // Needs 1.5 times the archive size. Example: 1000 free passes for a 600 archive (900) and
        // fails for a 700 one (1050). File.length() is 0 for a missing file, so any free space
        // passes then.
        return freeSpace >= 1.5 * totalFileSize;
    }

}
