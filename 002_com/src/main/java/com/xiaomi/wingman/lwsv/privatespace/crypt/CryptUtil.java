/*
 * Static helpers for the private space. It has a path-prefix test for encrypted data, two feature
 * checks read from system properties, and a free-space check. That check compares the summed sizes
 * of the source paths with the space available at a target directory.
 */
package com.xiaomi.wingman.lwsv.privatespace.crypt;

import android.os.StatFs;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CryptUtil {

    private static final String TAG = "FileManager_CryptUtil";

    /**
     * True only for a non-empty path starting with Config.SECRET_ROOT_DIR; null or empty gives
     * false.
     */
    public static boolean isEncryptData(String filePath) {

        boolean isEncrypt = false;
        if (!TextUtils.isEmpty(filePath) && filePath.startsWith(Config.SECRET_ROOT_DIR)) {
            isEncrypt = true;
        }
        return isEncrypt;
    }

    public static boolean isPrivateSpaceSupport() {

        boolean result = false;
        try {
            // Boolean.valueOf gives true only for "true" in any letter case; any other value, the
            // default, or an exception leaves false.
            String prop = SystemProperties.get("ro.encryptionspace.enabled", "false");
            result = Boolean.valueOf(prop);
            Log.d(TAG, "isPrivateSpaceSupport, result: " + result);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    public static boolean isSpaceFree(List<String> sourceList, String targetDir) {

        boolean isSpaceFree = true;

        // getFreeSpace returns 0 when StatFs fails, so a target it cannot read gives false.
        long freeSpace = getFreeSpace(targetDir);
        if (freeSpace <= 0) {
            Log.d(TAG, "free space: " + freeSpace);
            isSpaceFree = false;
            return isSpaceFree;
        }

        long totalFileSize = 0;
        for (String file : sourceList) {

            if (file != null && !TextUtils.isEmpty(file)) {
                long contentSize = getContentSize(new File(file));
                totalFileSize += contentSize;

                // Keeps a 2% reserve and stops early. With 1000 bytes free, a running total of 981
                // returns false without sizing the remaining entries. An empty list gives true.
                if (freeSpace - freeSpace * 0.02 < totalFileSize) {
                    Log.d(TAG, "free space: " + freeSpace + ", totalFileSize: " + totalFileSize);
                    isSpaceFree = false;
                    return isSpaceFree;
                }
            }
        }

        return isSpaceFree;
    }

    private static long getFreeSpace(String path) {

        Log.d(TAG, "getFreeSpace, path: " + path);

        long freeSpace = 0;

        try {
            StatFs stat = new StatFs(path);
            // Cast to long before multiplying so large volumes do not overflow int arithmetic.
            freeSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return freeSpace;
    }

    private static long getContentSize(File root) {

        long size = root.length();
        if (root.isDirectory()) {

            ArrayList<File> folderArrayList = new ArrayList<File>();
            folderArrayList.add(root);

            // Breadth-first walk that uses the list as a queue; every entry's length, including
            // the folders' own lengths, is added once.
            while (folderArrayList.isEmpty() == false) {
                File folder = folderArrayList.get(0);
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            folderArrayList.add(file);
                        }
                        size += file.length();
                    }
                }
                folderArrayList.remove(0);
            }
        }

        return size;
    }

    public static boolean isSupportHardwareEncryption() {
        java.lang.String sd = SystemProperties.get("ro.gn.zyt.nocrypt.mode.support", "no");
        // Returns the opposite of the test: true unless the property is exactly "yes"; the log
        // shows the returned value.
        boolean isSupportHardwareEncryption = sd.equals("yes");
        Log.d(TAG, "isSupportHardwareEncryption:" + !isSupportHardwareEncryption);
        return !isSupportHardwareEncryption;
    }

}
