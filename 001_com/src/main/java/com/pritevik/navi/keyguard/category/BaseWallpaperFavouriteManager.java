/*
 * Toggles a wallpaper's favourite state by queuing the work on a static WorkerPool, and leaves all
 * feedback to subclasses through four abstract callbacks. clickFavourite first resolves the id
 * against the database, then against the keyguard's live wallpaper list. The matching list
 * instance is added when isFavorite is false and removed otherwise. Adding passes through support,
 * save-permission and storage checks and reports a numeric outcome to onSaveResult; every callback
 * is invoked from inside the queued task.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.util.DiskUtils;

import java.util.List;

public abstract class BaseWallpaperFavouriteManager {
	/**
	 * Static, so every instance of every subclass queues its clicks on this one pool, created with
	 * a size of 1.
	 */
	private static WorkerPool executor = new WorkerPool(1);

	private void addFavourite(Wallpaper wallpaper, Context context) {
		int result;
		if(!wallpaper.supportFavorite()) {
			onUnsupported(context, wallpaper);
			return;
		}
		if(wallpaper.isSaveForbidden()) {
			onSaveForbidden(context, wallpaper);
			return;
		}
		// Codes for onSaveResult: 4 when no SD card exists, 3 when SDfree is false, 1 when the
		// store accepts the wallpaper and 2 when it refuses. The unsupported and forbidden cases
		// return earlier through their own callbacks.
		if(!DiskUtils.existSDCard()){
			result= 4;
		} else if(DiskUtils.SDfree()) {
			if(FavoriteWallpaperStore.getInstance().collectWallpaper(context, wallpaper)) {
				result = 1;
			} else {
				result = 2;
			}
		} else {
			result = 3;
		}
		onSaveResult(result, wallpaper, context);
	}

	public void clickFavourite(final long wallpaperId, final Context context) {
		executor.execute(new Worker() {
			protected void runTask() {
				Wallpaper wallpaper = findWallpaper(wallpaperId, context);
				if (wallpaper != null) {
					DebugLogUtil.d("BaseWallpaperFavouriteManager", "clickFavourite.wallpaperId="+wallpaperId);
					if (!wallpaper.isFavorite()) {
						addFavourite(wallpaper, context);
					} else {
						removeFavourite(wallpaper, context);
					}
				}
			}
		});
	}
	
	private void removeFavourite(Wallpaper wallpaper, Context context) {
		FavoriteWallpaperStore.getInstance().deleteFavorite(context, wallpaper);
		onFavouriteRemoved(wallpaper);
	}

	/**
	 * Returns the list instance rather than the database row, so the toggle acts on the object the
	 * keyguard holds. It returns null when the row, either manager or an id match is absent, and
	 * clickFavourite then drops the click with no callback.
	 */
	private Wallpaper findWallpaper(long wallpaperId, Context context) {
		Wallpaper internal = WallpaperDBManager.getInstance(context).queryPictureByWallpaperId(wallpaperId);
		Wallpaper result = null;
		KeyguardViewHostManager manager = KeyguardViewHostManager.getInstance();
		if (internal != null && manager != null) {
			KeyguardWallpaperManager wManager = manager.getKeyguardWallpaperManager();
			if (wManager == null) {
				return null;
			}
			List<Wallpaper> wallpapers = wManager.getWallpaperList();
			for (Wallpaper w : wallpapers) {
				if (internal.getWallpaperId() == w.getWallpaperId()) {
					result = w;
					break;
				}
			}
		}
		return result;
	}

	public abstract void onSaveResult(int result, Wallpaper wallpaper, Context context);

	public abstract void onSaveForbidden(Context context, Wallpaper wallpaper);

	public abstract void onFavouriteRemoved(Wallpaper wallpaper);

	public abstract void onUnsupported(Context context, Wallpaper wallpaper);
}
