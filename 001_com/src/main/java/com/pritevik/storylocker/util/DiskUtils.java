package com.pritevik.storylocker.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** The external storage: whether it is there and how much room is left. */
public class DiskUtils {
    /** Below this much free space the storage counts as full. */
    public static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    private static long freeBytes() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Whether the storage is there and has more than {@link #MIN_FREE_BYTES} free. */
    public static boolean SDfree() {
        return existSDCard() && freeBytes() > MIN_FREE_BYTES;
    }

    /** Whether the storage has room for that many bytes and still {@link #MIN_FREE_BYTES}. */
    public static boolean isDiskSpaceEnough(long bytes) {
        return existSDCard() && freeBytes() - bytes > MIN_FREE_BYTES;
    }
}
