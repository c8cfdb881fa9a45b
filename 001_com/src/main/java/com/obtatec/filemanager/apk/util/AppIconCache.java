/*
 * Keeps one process-wide LruCache, created lazily under a lock, which callers reach through getLru
 * to store and fetch keyed objects.
 */
package com.obtatec.filemanager.apk.util;

import androidx.collection.LruCache;

public class AppIconCache {

    private static AppIconCache lruCache = null;

	/**
	 * The default sizeOf counts each entry as one, so 5242880 caps the number of entries, not
	 * bytes.
	 */
	private LruCache<Object, Object> lru = new LruCache<Object, Object>(5242880);
    

    public static synchronized AppIconCache getInstance(){
        if(lruCache==null)
            lruCache = new AppIconCache();
        return lruCache;
    }
    
    private AppIconCache() {

	}
    
	public LruCache<Object, Object> getLru() {
		return lru;
	}
}
