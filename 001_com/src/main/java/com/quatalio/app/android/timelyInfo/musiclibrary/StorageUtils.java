/*
 * Reports free space on external storage and on the data partition, and picks where a download of
 * a given size fits. getAvailableSdPath prefers external storage and falls back to the data
 * directory.
 */
package com.quatalio.app.android.timelyInfo.musiclibrary;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class StorageUtils {

    public static final String TAG = "StorageUtils";

    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    private static String[] getAndroidMountedPath(Context context) {
        String external = Environment.getExternalStorageDirectory().getPath();
        String internal = Environment.getDataDirectory().getPath();
        Log.i(TAG, "external=" + external);
        Log.i(TAG, "internal=" + internal);
        return new String[]{external, internal};
    }

    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // availableBlocks is a long, so the product is computed in long and does not overflow
            // past 2 GB.
            return availableBlocks * blockSize;
        } else {
            // -1 marks unmounted storage, so getAvailableSdPath skips it for any non-negative
            // size.
            return -1;
        }
    }

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Needs strictly more free bytes than inSize: with 1000 bytes free and inSize 1000, that
     * location is skipped. Returns null when neither location fits.
     */
    public static String getAvailableSdPath(Context context, long inSize) {
        if (getAvailableExternalMemorySize() > inSize) {
            return Environment.getExternalStorageDirectory().getPath();
        } else if (getAvailableInternalMemorySize() > inSize) {
            return Environment.getDataDirectory().getPath();
        } else {
            return null;
        }
    }

    private static boolean isGioneePhone() {
        String str = android.os.Build.MANUFACTURER;
        Log.i(TAG, "str=" + str);
        return "GiONEE".equals(str);
    }

    public static boolean sdMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
