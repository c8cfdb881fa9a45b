/*
 * Base for loaders that fetch one wallpaper resource and hand it to a host view. load checks the
 * shared ImageCache first; on a miss it clears the view and runs a parallel Worker that fetches
 * through the CacheStore callback, caches the result and posts it to the handler, which shows it
 * unless the job was stopped or cancel was called. If that fetch yields nothing, a serial retry
 * runs only when the callback reports the resource reusable. setCallback and setImageCache must be
 * called before startLoad.
 */
package com.pritevik.navi.keyguard.picturepage.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.thread.Worker;

public abstract class ImageLoader2 {
	private static final String TAG = "ImageLoader";
	
	protected ImageLoaderHost view;
	
	protected ImageCache imageCache;
	
	protected Wallpaper wallpaper;
	private CacheStore callback;
	
	protected boolean cancelled = false;
	abstract protected void startLoad();
	
	public static class LoadMessage {
		Object value;
		String key;
		Worker job;
	}
	public ImageLoader2(Context context, Wallpaper wallpaper,ImageLoaderHost view) {
		super();
		this.wallpaper = wallpaper;
		this.view = view;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the loader, so
	 * results and view clears run on that thread rather than on worker threads.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			// 异步加载
			case 1:
				// Drops results whose job was stopped, or whose loader was cancelled, after the
				// fetch finished.
				LoadMessage message = (LoadMessage)msg.obj;
				if (message.job.isStop() || cancelled) {
					return;
				}
				showResult(message.key, message.value);
				break;
				
			// 解码异常
			case 2:
				// Posted by postClear after the retry also fails; resets the host through
				// onLoadBegin.
				clearView();
				break;
			}

		};
	};
	
	protected void postClear() {
    	handler.sendEmptyMessage(2);
    }
	
	protected boolean loadFromCache(String key) {
		DebugLogUtil.d(TAG, "startLoadFromCache -> imageLoaderUrl = "+key+" mWallpaper.getImgName() = "+wallpaper.getImgName());
		Object cacheObject = imageCache.get(key);
		DebugLogUtil.d(TAG,"startLoadFromCache -> cacheObject = " + cacheObject);
		if (cacheObject == null) {
			clearView();
			return false;
		}
		showResult(key, cacheObject);
		return true;
	}
	
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Runs on the serial queue, and only if the callback says the resource can be reused; if the
	 * second fetch still returns null, the view is reset.
	 */
	private void retryFromCacheInBackground(final String key) {
		Worker job = new Worker(key+ImageLoader2.this) {
			protected void runTask() {
				if (isStop() || cancelled) {
					return;
				}
				if (tryReuseFallback(wallpaper, key)) {
					if (!loadAndDeliver(key,this)) {
						postClear();
					}
				}
			};
		};
		ImageLoadExecutor.postSerial(job);
	}
	
	protected void loadInBackground(final String key) {
		DebugLogUtil.d(TAG, "startLoadFormThread -> imageLoaderUrl = "+key+" mWallpaper.getImgName() = "+wallpaper.getImgName());
		Worker job = new Worker(key+ImageLoader2.this) {
			@Override
			protected void runTask() {
				if (isStop() || cancelled) {
					return;
				}
				if (!loadAndDeliver(key,this)) {
					retryFromCacheInBackground(key);
				}
			}
		};
		ImageLoadExecutor.postParallel(job);
    }

	public void setCallback(CacheStore callback){
		this.callback = callback;
	}
	
	public void setImageCache(ImageCache cache) {
		imageCache = cache;
	}

	protected void postResult(String key,Object resultObject,Worker job) {
		Message result = new Message();
		result.what = 1;

		LoadMessage obj = new LoadMessage();
		obj.key = key;
		obj.value = resultObject;
		obj.job = job;
		result.obj = obj;
	
		handler.sendMessage(result);
	}
	
	/**
	 * Returns true once the work is finished, even when it was cancelled midway: a fetched object
	 * is then handed back through store instead of being cached, and returning true prevents a
	 * retry. After put, the value is read back from the cache, so if another loader stored the key
	 * first, that loader's object is what gets posted.
	 */
	private boolean loadAndDeliver(String key,Worker job) {
		Object object = loadFromLocal(wallpaper, key);
		if (job.isStop() || cancelled) {
			cancelLoad(key, object);
			return true;
		}
		if (object != null) {
			imageCache.put(key, object);
			return loadFromCacheForJob(key,job);
		}
		return false;
    }
	
    protected Object loadFromLocal(Wallpaper wallpaper,String key) {  	
    	DebugLogUtil.d(TAG, "startLoadFromLocal -> imageLoaderUrl = "+key+" wallpaper.getImgName() = "+wallpaper.getImgName());
		if (callback!=null) {
			return callback.fetch(wallpaper, key);
		}
		return null;
    }

	protected void load(final String key) {
		boolean found = loadFromCache(key);
		if (!found) {
			loadInBackground(key);
		}
	}
	
	protected boolean loadFromCacheForJob(String key,Worker job) {
		DebugLogUtil.d(TAG,"startLoadFromCacheForJob -> imageLoaderUrl = "+key+" mWallpaper.getImgName() = "+wallpaper.getImgName());
		Object cacheObject = imageCache.get(key);
		DebugLogUtil.d(TAG,"startLoadFromCacheForJob -> cacheObject = " + cacheObject);
		if (cacheObject == null) {
			return false;
		}
		postResult(key, cacheObject, job);
		return true;
	}
	
	protected void showResult(String key,Object resultObject) {
		if(view != null) {
			view.onLoadResult(resultObject);
		}
	}

	protected boolean tryReuseFallback(Wallpaper wallpaper,String key) {
		DebugLogUtil.d(TAG, "startLoadForFailed -> imageLoaderUrl = "+key+" wallpaper.getImgName() = "+wallpaper.getImgName());
		if (callback != null) {
			return callback.contains(wallpaper, key);
		}
		return false;
	}
	
	protected void cancelLoad(String key,Object loadObject) {
		DebugLogUtil.d(TAG,"cancelLoad -> imageLoaderUrl = "+key+" loadObject = " + loadObject);
		if (callback != null && loadObject != null) {
			callback.store(key, loadObject);
		}
	}

	protected void clearView() {
		if (view != null) {
			view.onLoadBegin();
		}
	}
}
