/*
 * Process-wide bitmap memory cache for Volley's ImageLoader, keyed by URL and bounded by an LRU
 * sized to one eighth of the heap limit.
 */
package com.obtatec.filemanager.apk.net;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class HotImageCache implements ImageLoader.ImageCache {

	private static HotImageCache mInstance;
	private LruCache<String, Bitmap> mMemoryCache;

	private HotImageCache() {
		final long maxMemory = Runtime.getRuntime().maxMemory();
		// The limit and sizeOf are both in bytes, so a 256 MB heap limit gives a 32 MB cache.
		final int cacheSize = (int) (maxMemory / 8);

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {

				return bitmap.getRowBytes() * bitmap.getHeight();
			}

		};
	}

	public synchronized static HotImageCache getInstance() {
		if (mInstance == null) {
			mInstance = new HotImageCache();
		}
		return mInstance;
	}

	public void clear() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// An existing entry is kept, so a second bitmap for the same URL is ignored.
		if (getBitmap(url) == null) {
			mMemoryCache.put(url, bitmap);
		}

	}

}
