/*
 * Static helpers that read system properties to detect private-space and hardware-encryption
 * support, classify paths under the secret root as encrypted, and check whether a batch of files
 * fits in the free space of a target path. isSpaceFree combines getFreeSpace, which multiplies the
 * available block count by the block size, with getContentSize, which walks directory trees
 * breadth-first. The methods share no state.
 */
package lwsv.app.f.privatespace.crypt;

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
     * Adds the length of every entry beneath the file to the file's own length, using the list as
     * a breadth-first queue: the head directory is listed, its subdirectories are appended, then
     * the head is removed. A directory whose listFiles returns null adds nothing more.
     */
    private static long getContentSize(File file) {
        long size = file.length();
        if (file.isDirectory()) {
            List<File> directories = new ArrayList<File>();
            directories.add(file);

            while (!directories.isEmpty()) {
                File[] files = directories.get(0).listFiles();
                if (files != null) {
                    for (File subFile : files) {
                        if (subFile.isDirectory()) {
                            directories.add(subFile);
                        }
                        size += subFile.length();
                    }
                }
                directories.remove(0);
            }
        }

        return size;
    }

    private static long getFreeSpace(String path) {
        Log.d(TAG, "getFreeSpace, path: " + path);
        long freeSpace = 0;

        try {
            StatFs statFs = new StatFs(path);
            int count = statFs.getAvailableBlocks();
            int size = statFs.getBlockSize();
            // The cast to long comes before the multiply, so block count times block size cannot
            // overflow int; any exception above leaves the result at 0.
            freeSpace = (long) count * size;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return freeSpace;
    }

    public static boolean isEncryptData(String encryptingData) {
        boolean isEncrypt = false;
        if (!TextUtils.isEmpty(encryptingData) && 
                encryptingData.startsWith(Config.SECRET_ROOT_DIR)) {
            isEncrypt = true;
        }

        return isEncrypt;
    }

    /**
     * Boolean.valueOf gives true only for a case-insensitive "true", so an absent property, any
     * other value or an exception while reading yields false.
     */
    public static boolean isPrivateSpaceSupport() {
        boolean result = false;

        try {
            result = Boolean.valueOf(SystemProperties.get("ro.encryptionspace.enabled", "false"));
            Log.d(TAG, "isPrivateSpaceSupport, result: " + result);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * Returns false at once when free space reads as 0. Null and empty paths are skipped, and the
     * check runs after each file is added with a 2% margin kept free: with 1,000,000 bytes free,
     * the batch fails once the running total passes 980,000.
     */
    public static boolean isSpaceFree(List<String> filePathList, String path) {
        long freeSpace = getFreeSpace(path);

        if (freeSpace <= 0) {
            Log.d(TAG, "free space: " + freeSpace);
            return false;
        }

        long totalFileSize = 0;

        for (String filePath : filePathList) {
            if (filePath == null || TextUtils.isEmpty(filePath)) {
                continue;
            }

            long fileSize = getContentSize(new File(filePath));
            totalFileSize += fileSize;

            double origSpace = freeSpace;
            double threshold  = 0.02;
            if (origSpace - threshold * origSpace < totalFileSize) {
                Log.d(TAG, "free space: " + freeSpace + ", totalFileSize: " + totalFileSize);
                return false;
            }
        }

        return true;
    }
    
    /**
     * Reports support unless the property is exactly "yes"; when the property is absent it
     * defaults to "no", which gives true.
     */
    public static boolean isSupportHardwareEncryption() {
        String major_mode = android.os.SystemProperties.get("ro.gn.zyt.nocrypt.mode.support",
                "no");
        boolean isNoCryptModeSupport = major_mode.equals("yes");
        Log.d(TAG,"isSupportHardwareEncryption:" + !isNoCryptModeSupport);
        return !isNoCryptModeSupport;
    }
}
