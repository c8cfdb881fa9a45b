/*
 * Static helpers around the keyguard's locked wallpaper. One records an analytics event chosen by
 * the locked wallpaper's type. The other unlocks the wallpaper on a background thread, then
 * updates its state and the lock badge. The class extends MenuItem2 but leaves the abstract
 * methods to subclasses.
 */
package com.pritevik.navi.keyguard.ui.menu;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.carousel.LockerWallpaperManager;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.thread.UiThreadUtil;
import com.smart.system.keyguard.R;

public abstract class MenuLockHelper extends MenuItem2 {

	protected MenuLockHelper() {
		super(null);
	}

	public static void saveLockedWallpaperStatus(Context context) {
		Wallpaper wallpaper = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getLockedWallpaper();
		if (wallpaper != null) {
			DebugLogUtil.d("MenuLock", "saveLockedWallpaperStatus");
			// Under event 142, type 0 reports value 3 and types 1 or 3 report value 2; any other
			// type, such as 2, matches neither branch and records nothing.
			int type = wallpaper.getType();
			if (type == 0) {
				HKAgent.onEventByTime(context, 142, 3);
				DebugLogUtil.d("MenuLock", String.format("saveLockedWallpaperStatus value[%d]", 3));
			} else if (type == 1 || type == 3) {
				HKAgent.onEventByTime(context, 142, 2);
				DebugLogUtil.d("MenuLock", String.format("saveLockedWallpaperStatus value[%d]", 2));
			}
		} else {
			DebugLogUtil.d("MenuLock", "saveLockedWallpaperStatus no lock wallpaper");
		}
	}

	public static void unlockCurrentWallpaper(Context context) {
		Wallpaper wallpaper = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getLockedWallpaper();
		if (wallpaper == null) {
			return;
		}
		unlockWallpaper(context, wallpaper);
	}

	private static void unlockWallpaper(final Context context, final Wallpaper wallpaper) {
		if (wallpaper == null) {
			return;
		}
		// Unlocking runs on a new thread, so the caller returns before it finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DebugLogUtil.d("MenuLock",
						String.format("unLockWallpaper ImgName : %s, TodayImage : %s", wallpaper.getImgName(), wallpaper.isTodayImage()));
				// Only a true result changes state: the wallpaper is marked unlocked, the next
				// refresh is set to reload from the database, and UIController is told of the
				// change.
				if (LockerWallpaperManager.getInstance().unlockWallpaper(context)) {
					wallpaper.setLocked(false);
					KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().markNextRefreshFromDb();
					UIController.getInstance().notifyCurrentWallpaperChanged(wallpaper);
					// The toast and the lock-flag change are posted to the UI thread because this
					// code runs on the worker thread.
					UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							KeyguardToast.show(context, R.string.haokan_tip_no_lock_show);
							UIController.getInstance().setLockedFlagVisible(false, wallpaper);
						}
					});
				}
			}
		}).start();
	}
}
