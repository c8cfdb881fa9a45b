/*
 * Loads a 3D wallpaper in two steps: the thumbnail through the base class's cache-then-background
 * path, then the zip resource directly on the calling thread. The zip object is cached under the
 * URL plus "_zip" plus the host view's hash code, so two views showing the same wallpaper get
 * separate entries.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.content.Context;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

public class Fyuse3dImageLoader extends ImageLoader2{
	public Fyuse3dImageLoader(Context context,Wallpaper wallpaper,ImageLoaderHost view) {
		super(context, wallpaper,view);
	}
	
	private boolean loadFyuse3dFromCache(String key) {
		DebugLogUtil.d("ImageLoaderFyuse3d", "startLoadFyuse3dFromCache -> imageLoaderUrl = " + key + " mWallpaper.getImgName() = " + wallpaper.getImgName());
		Object cacheObject = imageCache.get(key+view.hashCode());
		DebugLogUtil.d("ImageLoaderFyuse3d","startLoadFromCache -> cacheObject = " + cacheObject);
		if (cacheObject == null) {
			return false;
		}
		showResult(key, cacheObject);
		return true;
	}
	
	private void loadZipResource() {
		if (loadFyuse3dFromCache(wallpaper.getImgUrl()+"_zip")) {
			return;
		}
		// On a cache miss, fetches synchronously, stores the object under the per-view key, then
		// shows it by reading the cache back.
		Object localObject = loadFromLocal(wallpaper, wallpaper.getImgUrl()+"_zip");
		if (localObject != null) {
			imageCache.put(wallpaper.getImgUrl()+"_zip"+view.hashCode(),localObject);
			loadFyuse3dFromCache(wallpaper.getImgUrl()+"_zip");
		}
	}
	
	@Override
	protected void startLoad() {
		load(wallpaper.getImgUrl()+"_thumbnail");
		loadZipResource();
	}
}
