package com.obtatec.filemanager.privatespace.crypt;

import android.os.StatFs;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CryptUtil {
    private static final String TAG = "FileManager_CryptUtil";
    /**calculate content size by file
     * @param file 
     * @return
     */
    
    private static long getContentSize(File file) {
        // A directory's own length is counted, then every entry below it.
        long totalSize = file.length();
        if (!file.isDirectory()) {
            return totalSize;
        }
        List<File> fileList = new ArrayList<File>();
        fileList.add(file);
        // Breadth-first: the list head is expanded, then removed, and subdirectories are appended.
        // A directory whose listing fails adds nothing below itself.
        do {
            File[] files = fileList.get(0).listFiles();//进行循环，获取每一个文件的大小
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        fileList.add(f);
                    }
                    totalSize += f.length();
                }
            }
            fileList.remove(0);
        } while (!fileList.isEmpty());
        return totalSize;
    }

    /**get the free space of device
     * @param dirPath the device path
     * @return
     */
    private static long getFreeSpace(String dirPath) {
        Log.d(TAG, "getFreeSpace, path: " + dirPath);
        long spaceSize = 0L;
        try {
            // Any failure, such as a missing path, leaves the result at 0.
            StatFs fs = new StatFs(dirPath);
            long blocks = fs.getAvailableBlocks();
            long blockSize = fs.getBlockSize();
            spaceSize = blocks * blockSize;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return spaceSize;
    }

    /**
     * @param path
     * @return true if the path is privacy path,else return false
     */
    public static boolean isEncryptData(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith(Config.SECRET_ROOT_DIR);
    }

    /** check the device support PrivateSpace or not
     * @return true if the device support PrivateSpace
     */
    public static boolean isPrivateSpaceSupport() {
        boolean result = false;
        try {
            // A missing property reads as "false"; only "true", in any case, gives true.
            result = Boolean.valueOf(SystemProperties.get("ro.encryptionspace.enabled", "false"));
            Log.d(TAG, "isPrivateSpaceSupport, result: " + result);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /** if the device have enough free space,return true
     * @param filePathList the list of files
     * @param dirPath the destination path of files
     * @return
     */
    public static boolean isSpaceFree(List<String> filePathList, String dirPath) {
        long freeSpace = getFreeSpace(dirPath);
        long totalFileSize = 0L;
        // A failed StatFs also yields 0, so that case always reports no space.
        if (freeSpace <= 0) {
            Log.d(TAG, "free space: " + freeSpace);
            return false;
        }
        for (String filePath: filePathList) {
            // Null and empty paths are skipped.
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                totalFileSize += getContentSize(file);
                // Keeps a 2% margin: with 1000 bytes free, a running total above 980 fails. The
                // check runs after each file, so it stops at the first overflow.
                if (freeSpace - 0.02 * freeSpace  < totalFileSize) {
                    Log.d(TAG, "free space: " + freeSpace
                            + ", totalFileSize: " + totalFileSize);
                    return false;
                }
            }
        }
        return true;
    }

    /**is encryption supported on the hardware or platform.
     * if return true, support encryption.
     * 
     * @return
     */
    public static boolean isSupportHardwareEncryption() {
        // True unless the property is exactly "yes"; an unset property counts as supported.
        boolean hardwareEncryptSupport = SystemProperties.get("ro.gn.zyt.nocrypt.mode.support",
                "no").equals("yes") ? false : true;
        Log.d(TAG, "isSupportHardwareEncryption:" + hardwareEncryptSupport);
        return hardwareEncryptSupport;
    }
}
