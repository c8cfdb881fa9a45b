/*
 * Keeps two small free lists of bitmaps, one for full images and one for thumbnails, so decoders
 * can reuse memory instead of allocating. Each list has its own lock; acquire takes the oldest
 * entry or returns null, and release either stores the bitmap or recycles it.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapPool2 {
	private ArrayList<Bitmap> normalBitmaps = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> thumbnailBitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Recycles only the bitmaps still in the lists; bitmaps already handed out by acquire are no
	 * longer listed and are untouched.
	 */
	public void clear() {
		synchronized (normalBitmaps) {
			recycleAll(normalBitmaps);
			normalBitmaps.clear();
		}
		synchronized (thumbnailBitmaps) {
			recycleAll(thumbnailBitmaps);
			thumbnailBitmaps.clear();
		}
	}
	
	/**
	 * Caps the list at two: at sizes 0 and 1 the bitmap is kept, and at size 2 it is recycled
	 * instead. releaseBitmap applies the same rule.
	 */
	public void releaseThumbnail(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		synchronized (thumbnailBitmaps) {
			if (thumbnailBitmaps.size() > 1) {
				recycleBitmap(bitmap);
			}else {
				thumbnailBitmaps.add(bitmap);
			}
		}
	}
	
	public Bitmap acquireThumbnail() {
		synchronized(thumbnailBitmaps) {
			if (thumbnailBitmaps.size() > 0) {
				return thumbnailBitmaps.remove(0);
			}
			return null;
		}
	}
	
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	public Bitmap acquireBitmap() {
		synchronized(normalBitmaps) {
			if (normalBitmaps.size() > 0) {
				return normalBitmaps.remove(0);
			}
			return null;
		}
	}
	
	public void releaseBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		synchronized (normalBitmaps) {
			if (normalBitmaps.size() > 1) {
				recycleBitmap(bitmap);
			}else {
				normalBitmaps.add(bitmap);
			}
		}
	}
	
	private void recycleAll(ArrayList<Bitmap> bitmaps) {
		for (int i = 0; i < bitmaps.size(); i++) {
			recycleBitmap(bitmaps.get(i));
		}
	}
}
