/*
 * Static helpers for the private space. They check whether selected files fit into the free space
 * with a safety margin, test whether a path counts as encrypted data by its prefix, and read two
 * system properties for feature support. A failed property or filesystem query is logged and
 * yields false or zero instead of throwing.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace.crypt;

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
     * Walks a directory tree breadth first, using the list as a queue. It adds File.length() for
     * the start file and for every entry found, directories included. A folder whose listFiles
     * returns null adds nothing further.
     */
    private static long getContentSize(File file) {
        long result = 0;
        result += file.length();

        if (file.isDirectory()) {
            List<File> dirs = new ArrayList<File>();
            dirs.add(file);
            while (!dirs.isEmpty()) {
                File[] files = dirs.get(0).listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            dirs.add(f);
                        }
                        result += f.length();
                    }
                }
                dirs.remove(0);
            }
        }
        return result;
    }
    
    
    private static long getFreeSpace(String currentDir) {
        Log.d(TAG, "getFreeSpace, path: " + currentDir);
        
        long result = 0;
        try {
            final StatFs stats = new StatFs(currentDir);
            // Both factors are cast to long before multiplying so large volumes do not overflow
            // int. On any exception the result stays 0.
            result = (long)stats.getAvailableBlocks() * (long)stats.getBlockSize();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        
        return result;
    }
    
    
    public static boolean isEncryptData(String dataPath) {
        if (!TextUtils.isEmpty(dataPath)) {
            if (dataPath.startsWith(Config.SECRET_ROOT_DIR)) {
                return true;
            }
        }
        return false;
    }
    
    
    public static boolean isPrivateSpaceSupport() { 
        boolean result = false;
        
        try {
            // Boolean.valueOf gives true only for the text "true", ignoring case; any other value,
            // or the "false" default, gives false.
            result = Boolean.valueOf(SystemProperties.get("ro.encryptionspace.enabled", "false"));
            Log.d(TAG, "isPrivateSpaceSupport, result: " + result);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        
        return result;
    }
    
    
    public static boolean isSpaceFree(List<String> filePathList, String rootDir) {        
        long freeSpace = getFreeSpace(rootDir);
        // A free-space result of 0, which includes a failed StatFs, fails the whole check. With
        // positive free space, an empty list passes.
        if (freeSpace <= 0) {
            Log.d(TAG, "free space: " + freeSpace);
            return false;
        }
        
        // This keeps a 2% margin. With 1000 bytes free the limit is 980, so the method returns
        // false as soon as the running total reaches 981.
        double minFreeSpace = freeSpace - 0.02 * freeSpace;
        
        long totalFileSize = 0;
        
        for (String filePath : filePathList) {
            // Null or empty paths are skipped and add nothing to the total.
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                
                File selectedFile = new File(filePath);
                totalFileSize += getContentSize(selectedFile);
                
                if (minFreeSpace < totalFileSize) {
                    Log.d(TAG, "free space: " + freeSpace + ", totalFileSize: " + totalFileSize);
                    return false;
                }

            }
        }
        
        return true;
    }
    
    /**
     * Returns false when the nocrypt mode property is "yes", true otherwise.
     */
    public static boolean isSupportHardwareEncryption () {
        String value = SystemProperties.get("ro.gn.zyt.nocrypt.mode.support","no");
        
        boolean isSupport = value.equals("yes");
        
        Log.d(TAG,"isSupportHardwareEncryption:" + !isSupport);
        return !isSupport;
    }
}
