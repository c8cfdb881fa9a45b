/*
 * Holds one process-wide LruCache, created lazily behind a synchronized accessor.
 */
package com.tt.wingman.lwsv.apk.util;

import android.support.v4.util.LruCache;

public class AppIconCache {
    // restrict the new operation
    private AppIconCache() {
    }

    private static AppIconCache instance;

    public synchronized static AppIconCache getInstance() {
        if (null == instance) {
            instance = new AppIconCache();
        }
        return instance;
    }

    /**
     * Without a sizeOf override each entry counts as one, so this bound is 5,242,880 entries, not
     * bytes.
     */
    private LruCache<Object, Object> lru = new LruCache<Object, Object>(
            5 * 1024 * 1024);

    public LruCache<Object, Object> getLru() {
        return lru;
    }

}
