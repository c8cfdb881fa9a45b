/*
 * Coordinates loading for a strip of wallpaper views. Views register as loader views (the current
 * pages, identified by getChildIndex) or as holder views (whose thumbnails are kept across
 * cleanups). refreshLoaders cancels current work, creates loaders around the center page, drops
 * every cache entry those loaders do not need, and starts them. Each loader calls back into fetch,
 * contains and store, and subclasses supply these through the abstract decode and reuse methods.
 * Bitmaps removed from the cache go into a BitmapPool2 and are reused by fetch for later decodes.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.pritevik.navi.keyguard.picturepage.view.Fyuse3dImageView;
import com.pritevik.navi.keyguard.picturepage.view.VideoImageView;
import com.pritevik.navi.keyguard.picturepage.view.ZookingsoftView;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.fyuse3d.Fyuse3dView;
import com.pritevik.storylocker.dynamic.video.VideoView;
import com.pritevik.storylocker.entity.ReuseImage;
import com.pritevik.storylocker.entity.Wallpaper;
import com.ibimuyu.lockscreen.sdk.wrapper.MultiLoadWrapper;

import java.util.ArrayList;

public abstract class ImageLoaderManager implements CacheStore {
	private static final String TAG = "ImageLoaderManager";
	protected Context context;
	private ImageCache imageCache;
	private BitmapPool2 bitmapPool;
	private ArrayList<ImageLoaderHost> holderViews = new ArrayList<ImageLoaderHost>();
	private ArrayList<ImageLoaderHost> loaderViews = new ArrayList<ImageLoaderHost>();
	private ArrayList<ImageLoader2> loaders = new ArrayList<ImageLoader2>();
	/**
	 * Keys that the last refresh wants kept; rebuilt on every refreshLoaders call.
	 */
	private ArrayList<String> cacheKeys = new ArrayList<String>();
	
	public ImageLoaderManager(Context context) {
		this.context = context;
		imageCache = new ImageCache();
		bitmapPool = new BitmapPool2();
	}
	
	/**
	 * Shows an already cached thumbnail at once; nothing is loaded when it is missing.
	 */
	private void loadThumbnail(ImageLoaderHost imageLoaderView) {
		Wallpaper wallpaper = imageLoaderView.getImageLoaderWallpaper();
		String imageLoaderUrl = wallpaper.getImgUrl()+"_thumbnail";
		Bitmap bitmap = getCachedBitmap(imageLoaderUrl);
		if (bitmap != null) {
			imageLoaderView.onLoadResult(bitmap);
		}
	}
	
	private void startLoaders() {
		for (int i = 0; i < loaders.size(); i++) {
			loaders.get(i).startLoad();
		}
	}
	
	private void stopLoaders() {
		for (int i = 0; i < loaders.size(); i++) {
			loaders.get(i).cancel();
		}
	}
	
	public void addHolderView(ImageLoaderHost imageLoaderView) {
		DebugLogUtil.d(TAG, "addHolderImageLoaderView -> imageLoaderView = "+imageLoaderView);
		if (!holderViews.contains(imageLoaderView)) {
			holderViews.add(imageLoaderView);
		}
	}
	
	public void addLoaderView(ImageLoaderHost imageLoaderView) {
		DebugLogUtil.d(TAG, "addImageLoaderView -> imageLoaderView = "+imageLoaderView);
		if (!loaderViews.contains(imageLoaderView)) {
			loaderViews.add(imageLoaderView);
		}
		loadThumbnail(imageLoaderView);
	}
	
	public boolean removeHolderView(ImageLoaderHost imageLoaderView) {
		DebugLogUtil.d(TAG, "removeHolderImageLoaderView -> imageLoaderView = "+imageLoaderView);
		return holderViews.remove(imageLoaderView);
	}
	
	public boolean removeLoaderView(ImageLoaderHost imageLoaderView) {
		DebugLogUtil.d(TAG, "removeImageLoaderView -> imageLoaderView = "+imageLoaderView);
		return loaderViews.remove(imageLoaderView);
	}
	
	private void collectCacheKeys() {
		for (int i = 0; i < holderViews.size(); i++) {
			Wallpaper wallpaper = holderViews.get(i).getImageLoaderWallpaper();
			String key = wallpaper.getImgUrl()+"_thumbnail";
			cacheKeys.add(key);
		}
	}
	
	private void clearUnusedCache() {
		ArrayList<String> whiteList = new ArrayList<String>();
		for (int i = 0; i < holderViews.size(); i++) {
			String key = holderViews.get(i).getImageLoaderWallpaper().getImgUrl()+"_thumbnail";
			whiteList.add(key);
		}
		imageCache.clearExcept(whiteList);
	}
	
	/**
	 * Returns the child index of the first active view, not its list position; when no view is
	 * active it falls back to half the list size, so 5 views give 2.
	 */
	private int findCenterIndex() {
		for (int i = 0; i < loaderViews.size(); i++) {
			if (loaderViews.get(i).isActive()) {
				return loaderViews.get(i).getChildIndex();
			}
		}
		return loaderViews.size()/2;
	}
	
	/**
	 * Only holder thumbnails survive. Other entries are freed through ImageCache, which recycles
	 * bitmaps rather than pooling them, and then the pool itself is emptied.
	 */
	public void clearCache() {
		DebugLogUtil.d(TAG, "clearCache -> ");
		stopLoaders();
		loaderViews.clear();
		clearUnusedCache();
		bitmapPool.clear();
		loaders.clear();
		cacheKeys.clear();
	}
	
	/**
	 * Compares list positions with the given index and calls refresh on every other view.
	 */
	private void cancelLoadersExcept(int index) {
		for (int i = 0; i < loaderViews.size(); i++) {
			if (i != index) {
				loaderViews.get(i).refresh();
			}
		}
	}
	
	/**
	 * Puts bitmaps back in the pool according to the key suffix. For view objects it calls
	 * release, then walks two parents up and resets the page view when that view is the matching
	 * page type. The pool keeps at most two bitmaps of each kind, so extra bitmaps are recycled
	 * here.
	 */
	private void recycleObject(String key,Object object) {
		if (object instanceof Bitmap) {
			if (key.endsWith("_thumbnail")) {
				bitmapPool.releaseThumbnail((Bitmap)object);
			}else {
				bitmapPool.releaseBitmap((Bitmap)object);
			}
		}
		if (object instanceof MultiLoadWrapper.MagazineView) {
			MultiLoadWrapper.MagazineView mv = (MultiLoadWrapper.MagazineView)object;
			mv.release();
			View zookingsoft = (View)mv.getParent();
			if (zookingsoft != null) {
				View iamgeView = (View)zookingsoft.getParent();
				if (iamgeView != null && iamgeView instanceof ZookingsoftView) {
					ZookingsoftView zv = (ZookingsoftView)iamgeView;
					zv.releaseMagazineView();
				}
			}
		}
		if (object instanceof VideoView) {
			VideoView vv = (VideoView)object;
			vv.release();
			View videoView = (View)vv.getParent();
			if (videoView != null) {
				View iamgeView = (View)videoView.getParent();
				if (iamgeView != null && iamgeView instanceof VideoImageView) {
					VideoImageView zv = (VideoImageView)iamgeView;
					zv.releaseVideo();
				}
			}
		}
		if (object instanceof Fyuse3dView) {
			Fyuse3dView vv = (Fyuse3dView)object;
			vv.release();
			View videoView = (View)vv.getParent();
			if (videoView != null) {
				View iamgeView = (View)videoView.getParent();
				if (iamgeView != null && iamgeView instanceof Fyuse3dImageView) {
					Fyuse3dImageView zv = (Fyuse3dImageView)iamgeView;
					zv.initViews();
				}
			}
		}
	}

	/**
	 * These loaders are not added to loaders, so stopLoaders and clearCache do not cancel them.
	 */
	public void reloadHolders() {
		for (int i = 0; i < holderViews.size(); i++) {
			ImageLoaderHost loaderView = holderViews.get(i);
			ImageLoader2 loader = createLoader(loaderView.getImageLoaderWallpaper(), 2,loaderView);
			loader.startLoad();
		}
	}
	
	/**
	 * With loadCenterImmediately, only the center gets a thumbnail loader and every other view is
	 * refreshed. Otherwise the center gets its full-content loader and up to size/2 neighbours on
	 * each side get thumbnail loaders; with 5 views and center 2, indices 3, 1, 4 and 0 are
	 * queued, and out-of-range indices yield null and are skipped. Cache entries outside the new
	 * key list and the holder thumbnails are then freed before the loaders start.
	 */
	public void refreshLoaders(boolean loadCenterImmediately) {
		if (loaderViews.size() <= 0) {
			return;
		}
		
		ImageLoadExecutor.cancelAll();
		stopLoaders();
		loaders.clear();
		cacheKeys.clear();
		
		int centerIndex = findCenterIndex();
		if (loadCenterImmediately) {
			prepareLoader(findViewByIndex(centerIndex), true);
			cancelLoadersExcept(centerIndex);
		}else {
			prepareLoader(findViewByIndex(centerIndex), false);
			for (int i = 1; i <= loaderViews.size()/2; i++) {
				prepareLoader(findViewByIndex(centerIndex+i), true);
				prepareLoader(findViewByIndex(centerIndex-i), true);
			}
		}
		
		collectCacheKeys();
		removeFromCache(cacheKeys);
		
		startLoaders();
	}
	
	public void putCache(String key, Object value) {
		imageCache.put(key, value);
	}
	
	/**
	 * Dispatches by key suffix: zookingsoft and zip keys load whole objects, and any other key
	 * decodes a bitmap, reusing a pooled bitmap when one is free. If decodeBitmap leaves the
	 * pooled bitmap unused, it goes straight back to its pool.
	 */
	@Override
	public Object fetch(Wallpaper wallpaper, String key) {
		if (key.endsWith("_zookingsoft")) {
			return loadZookingsoftObject(wallpaper);
		}
		if (key.endsWith("_zip")) {
			return loadZipObject(wallpaper);
		}
		ReuseImage image;
		if (key.endsWith("_thumbnail")) {
			image = new ReuseImage(bitmapPool.acquireThumbnail());
		}else {
			image = new ReuseImage(bitmapPool.acquireBitmap());
		}
		Bitmap localBitmap = decodeBitmap(wallpaper,key,image);
		if (!image.isUsed()) {
			if (key.endsWith("_thumbnail")) {
				bitmapPool.releaseThumbnail(image.getBitmap());
			}else {
				bitmapPool.releaseBitmap(image.getBitmap());
			}
		}
		return localBitmap;
	}
	
	private ImageLoaderHost findViewByIndex(int index) {
		for (ImageLoaderHost loaderView : loaderViews) {
			if (loaderView.getChildIndex() == index) {
				return loaderView;
			}
		}
		return null;
	}
	
	/**
	 * isCenter true gives a thumbnail loader. False picks the loader by image type (7 to type 5, 5
	 * to 4, 3 to 3, 0 to 1) and keeps its full-content key plus the thumbnail key; other image
	 * types get no loader. Zip and zookingsoft keys include the view hash code, as
	 * Fyuse3dImageLoader does for its zip entry.
	 */
	private void prepareLoader(ImageLoaderHost imageloaderView,boolean isCenter) {
		if (imageloaderView == null) {
			return;
		}
		Wallpaper wallpaper = imageloaderView.getImageLoaderWallpaper();
		if (isCenter) {
			loaders.add(createLoader(wallpaper, 2, imageloaderView));
			cacheKeys.add(wallpaper.getImgUrl()+"_thumbnail");
		}else {
			switch (wallpaper.getImageType()) {
			case 7:
				loaders.add(createLoader(wallpaper, 5, imageloaderView));
				cacheKeys.add(wallpaper.getImgUrl()+"_zip"+imageloaderView.hashCode());
				cacheKeys.add(wallpaper.getImgUrl()+"_thumbnail");
				break;
			case 5:
				loaders.add(createLoader(wallpaper, 4, imageloaderView));
				cacheKeys.add(wallpaper.getImgUrl()+"_zip"+imageloaderView.hashCode());
				cacheKeys.add(wallpaper.getImgUrl()+"_thumbnail");
				break;
			case 3:
				loaders.add(createLoader(wallpaper, 3, imageloaderView));
				cacheKeys.add(wallpaper.getImgUrl()+"_zookingsoft"+imageloaderView.hashCode());
				cacheKeys.add(wallpaper.getImgUrl()+"_thumbnail");	
				break;
			case 0:
				loaders.add(createLoader(wallpaper, 1, imageloaderView));
				cacheKeys.add(wallpaper.getImgUrl());
				cacheKeys.add(wallpaper.getImgUrl()+"_thumbnail");
				break;
			default:
				break;
			}
		}
	}
	
	public Bitmap getCachedBitmap(String key) {
		Object object = imageCache.get(key);
		return object instanceof Bitmap ? (Bitmap)object : null;
	}
	
	/**
	 * Unknown types fall back to a thumbnail loader. Every loader shares this manager as its
	 * callback and uses the one ImageCache.
	 */
	private ImageLoader2 createLoader(Wallpaper wallpaper,int type,ImageLoaderHost imageLoaderView) {
		DebugLogUtil.d(TAG, "createImageLoader -> imageLoaderView = " + imageLoaderView+
				"wallpaper.getImgName() = "+wallpaper.getImgName()+" type = "+type);
		ImageLoader2 loader = null;
		switch (type) {
		case 1:
			loader = new OriginalImageLoader(context, wallpaper,imageLoaderView);
			break;
		case 2:
			loader = new ThumbnailImageLoader(context, wallpaper,imageLoaderView);
			break;	
		case 3:
			loader = new ZookingsoftImageLoader(context, wallpaper,imageLoaderView);
			break;
		case 4:
			loader = new VideoImageLoader(context, wallpaper,imageLoaderView);
			break;
		case 5:
			loader = new Fyuse3dImageLoader(context, wallpaper,imageLoaderView);
			break;
		default:
			loader = new ThumbnailImageLoader(context, wallpaper,imageLoaderView);
			break;
		}
		loader.setCallback(this);
		loader.setImageCache(imageCache);
		return loader;
	}

	/**
	 * Unlike clearCache, removed bitmaps go through recycleObject, so they return to the pool.
	 */
	private void removeFromCache(ArrayList<String> cacheKeyIn) {
		ArrayList<String> needRemoveList = imageCache.keysExcept(cacheKeyIn);
		for (int i = 0; i < needRemoveList.size(); i++) {
			DebugLogUtil.d(TAG, "startRemoveFromCache -> needRemoveList["+i+"] = "+needRemoveList.get(i));
			String needRemoveKey = needRemoveList.get(i);
			Object object = imageCache.remove(needRemoveKey);
			recycleObject(needRemoveKey, object);
		}
	}
	
	/**
	 * Decides whether the background retry runs; image type 7 and other unlisted types return
	 * false, so no retry happens for them.
	 */
	@Override
	public boolean contains(Wallpaper wallpaper, String key) {
		switch (wallpaper.getImageType()) {
		case 0:
			return isLocalReusable(wallpaper, key);	
		case 3:
			return isZookingsoftReusable(wallpaper, key);
		case 5:
			return isZipReusable(wallpaper, key);
		default:
			return false;
		}
	}
	
	/**
	 * Receives objects fetched by loaders that were cancelled, returning them to the pool or
	 * releasing them.
	 */
	@Override
	public void store(String key, Object object) {
		recycleObject(key, object);
	}
	
	protected abstract Object loadZookingsoftObject(Wallpaper wallpaper);
	
	protected abstract Object loadZipObject(Wallpaper wallpaper);
	
	protected abstract Bitmap decodeBitmap(Wallpaper wallpaper,String path,ReuseImage reuseImage);
	
	protected abstract boolean isZipReusable(Wallpaper wallpaper, String imagePath);
	
	protected abstract boolean isLocalReusable(Wallpaper wallpaper, String imagePath);
	
	protected abstract boolean isZookingsoftReusable(Wallpaper wallpaper, String imagePath);
}
