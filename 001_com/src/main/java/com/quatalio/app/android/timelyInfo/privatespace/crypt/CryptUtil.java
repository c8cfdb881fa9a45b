/*
 * Static helpers for the private space. Two of them read system properties to decide feature
 * support, one tests whether a path lies under the secret root, and one estimates whether listed
 * files fit into a volume. isSpaceFree does this by combining getFreeSpace, which asks StatFs for
 * available bytes, with getContentSize, which sums sizes over a directory tree.
 */
package com.quatalio.app.android.timelyInfo.privatespace.crypt;

import android.os.StatFs;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CryptUtil {
    private static final String TAG = "FileManager_CryptUtil";

    // 计算存储空间大小
    private static long getContentSize(File content) {
        // Counts the directory's own length, then every entry found by a breadth-first walk: the
        // list acts as a queue, taking from index 0 and appending subdirectories at the end.
        // Example: a folder with a 10-byte file and a subfolder holding a 5-byte file gives
        // length(folder)+10+length(sub)+5. A folder whose listing returns null adds only its own
        // length.
        long result = content.length();
        if (content.isDirectory()) {
            List<File> stack = new ArrayList<File>();
            stack.add(content);
            while (!stack.isEmpty()) {
                File temp = stack.get(0);
                File[] list = temp.listFiles();
                if (list != null) {
                    for (File f : list) {
                        if (f.isDirectory()) {
                            stack.add(f);
                        }
                        result += f.length();
                    }
                }
                stack.remove(0);
            }
        }
        return result;
    }

    // 获取剩余空间
    private static long getFreeSpace(String sdCard) {
        Log.d(TAG, "getFreeSpace, path: " + sdCard);
        long availableBlocks = 0;
        long blockSize = 0;
        long result = 0;
        try {
            StatFs stat = new StatFs(sdCard);
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            // Any StatFs failure, such as a path that does not exist, leaves the result at 0,
            // which isSpaceFree then treats as no room.
            result = availableBlocks * blockSize;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    public static boolean isEncryptData(String filePath) {
        return !TextUtils.isEmpty(filePath) && filePath.startsWith(Config.SECRET_ROOT_DIR);
    }

    public static boolean isPrivateSpaceSupport() {
        boolean result = false;

        try {
            // Only the value "true", in any letter case, gives true; an unset property falls back
            // to "false".
            result = Boolean.valueOf(SystemProperties.get("ro.encryptionspace.enabled", "false"));
            Log.d(TAG, "isPrivateSpaceSupport, result: " + result);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    public static boolean isSpaceFree(List<String> filePathlist, String sdCard) {
        long freeSpace = getFreeSpace(sdCard);
        if (freeSpace <= 0) {
            Log.d(TAG, "free space: " + freeSpace);
            return false;
        }

        long fileSize = 0;
        for (String filePath : filePathlist) {
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                fileSize += getContentSize(new File(filePath));
                // Keeps a 2% reserve and fails as soon as the running total passes 98% of the free
                // space. With 1000 bytes free the limit is 980, so files of 500 and 490 bytes fail
                // at the second file. Null or empty paths are skipped, and an empty list returns
                // true whenever free space is above zero.
                if ((double) freeSpace - 0.02 * freeSpace < fileSize) {
                    Log.d(TAG, "free space: " + freeSpace + ", totalFileSize: " + fileSize);
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isSupportHardwareEncryption() {
        final String propertyKey = "ro.gn.zyt.nocrypt.mode.support";

        boolean support = SystemProperties.get(propertyKey, "no").equals("yes");
        Log.d(TAG, "isSupportHardwareEncryption:" + !support);
        // Returns true unless the property reads exactly "yes", and that includes the case where
        // the property is unset.
        return !support;
    }
}
