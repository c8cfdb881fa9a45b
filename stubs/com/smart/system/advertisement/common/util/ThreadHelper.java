package com.smart.system.advertisement.common.util;

/**
 * Stand-in for the ad service's thread helper under its other name: the same helper as
 * {@link com.smart.system.advertisement.util.thread.ThreadHelper}.
 */
public final class ThreadHelper extends com.smart.system.advertisement.util.thread.ThreadHelper {
    private ThreadHelper() {
    }
}
