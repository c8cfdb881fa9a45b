/*
 * Maps string keys to loaded objects (bitmaps or playable views) in a concurrent map and frees
 * whatever it drops. Removal can either just detach an entry (remove) or detach and free it
 * (removeAndRelease, clearExcept); releaseObject recycles bitmaps and calls release on the three
 * known view types.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.graphics.Bitmap;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;
import com.pritevik.storylocker.dynamic.video.VideoView;
import com.ibimuyu.lockscreen.sdk.wrapper.MultiLoadWrapper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
	private static final String TAG = "ImageLoaderCache";
	private ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<String, Object>();
	
	/**
	 * First writer wins: if the key already exists, the new object is freed and the cached one
	 * stays, so a caller that needs the stored value must read it back with get.
	 */
	public void put(String key,Object object) {
		if (entries.containsKey(key)) {
			releaseObject(object);
		}else {
			entries.put(key, object);
		}
	}
	
	/**
	 * Only lists the keys; nothing is removed or freed, which is left to the caller.
	 */
	public ArrayList<String> keysExcept(ArrayList<String> exceptList) {
		ArrayList<String> needRemoved = new ArrayList<String>();
		Set<String> keys = entries.keySet();
		for (String key : keys) {
			if (!exceptList.contains(key)) {
				needRemoved.add(key);
			}
		}
		return needRemoved;
	}
	
	public Object remove(String key) {
		return entries.remove(key);
	}

	/**
	 * Collects the keys first and removes them afterwards, so the map is not changed while its
	 * entry set is being walked.
	 */
	public void clearExcept(ArrayList<String> exceptKeys) {
		DebugLogUtil.d(TAG, "clear -> ");
		ArrayList<String> needRemovedKeys = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : entries.entrySet()) {
			String key = entry.getKey();
			if (!exceptKeys.contains(key)) {
				DebugLogUtil.d(TAG, "clear -> key = "+key);
				needRemovedKeys.add(key);
			}
		}
		for (String key : needRemovedKeys) {
			removeAndRelease(key);
		}
	}

	public void removeAndRelease(String key) {
		Object object = remove(key);
		releaseObject(object);
	}
	
	private void releaseObject(Object object) {
		if (object instanceof Bitmap) {
			recycleBitmap((Bitmap)object);
		}
		if (object instanceof MultiLoadWrapper.MagazineView) {
			releaseMagazine((MultiLoadWrapper.MagazineView)object);
		}
		if (object instanceof VideoView) {
			releaseVideo((VideoView)object);
		}
		if (object instanceof Fyuse3dView) {
			releaseFyuse3d((Fyuse3dView)object);
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	public Object get(String key) {
		Object object = null;
		if (entries.containsKey(key)) {
			object = entries.get(key);
			if (object == null) {
				entries.remove(key);
			}
		}
		return object;
	}
	
	public void releaseVideo(VideoView videoView) {
		videoView.release();
	}
	
	public void releaseMagazine(MultiLoadWrapper.MagazineView magazineView) {
		magazineView.release();
	}
	
	public void releaseFyuse3d(Fyuse3dView fyuse3dView) {
		fyuse3dView.release();
	}
	
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
