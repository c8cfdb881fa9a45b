package com.smart.app.jijia.novel.utils;

/**
 * The current wall-clock time.
 */
public class TimeProvider {

    public static long now() {
        return System.currentTimeMillis();
    }
}
