package com.pritevik.storylocker.util;

public class DiskUtils {
    public static boolean isDiskSpaceEnough(long time) {
        return false;
    }

    public static String getSDCardPath() {
        return null;
    }

    public static boolean existSDCard() {
        return false;
    }

    public static boolean SDfree() {
        return false;
    }
}
