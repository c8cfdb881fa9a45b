/*
 * Shows a crystal ball icon on the keyguard for the current wallpaper and opens its link when
 * tapped. refreshCrystalBall stores the wallpaper and ball, then either hides the view or resolves
 * a cache path and decodes the icon on a worker. The decoded drawable comes back through a
 * main-looper handler, which accepts it only if its path still matches iconPath. Music changes
 * rerun the same hide checks, and while the view is attached, keyguard events start or stop the
 * icon animation. The fields crystalBall, wallpaper and iconPath are shared by the click handler,
 * the loading path and the handler.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.navi.keyguard.KeyguardStateListener;
import com.pritevik.navi.keyguard.KeyguardUpdateMonitor;
import com.pritevik.navi.keyguard.details.assist.CrystallLinkClickHelper;
import com.pritevik.navi.keyguard.instantapp.QuickEngineManager;
import com.pritevik.navi.keyguard.music.MusicManager;
import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.crystalsball.CrystalBallAnimationDrawable;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.Music;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.pritevik.storylocker.widget.CrystalBallView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KeyguardCrystalBallView extends BaseKeyguardCrystalBallView {
	private static final String TAG = KeyguardCrystalBallView.class.getSimpleName();
	private CrystalBall crystalBall;
	private CrystallLinkClickHelper linkClickHelper;
	private Wallpaper wallpaper;
	/**
	 * Path of the icon most recently requested, and empty when nothing is loaded. It is compared
	 * against new requests to skip reloading the same icon, and against worker results in
	 * drawableHandler to drop stale ones.
	 */
	private String iconPath = "";

	public KeyguardCrystalBallView(Context context, AttributeSet atts) {
		super(context, atts);
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap does nothing until refreshCrystalBall and setCrystalLinkClickHelper have
				// both run, and also does nothing after a failed load has cleared crystalBall.
				if (crystalBall == null || linkClickHelper == null || wallpaper == null) {
					return;
				}
				SafeModeManager.checkSafeMode(crystalBall, new SafeModeManager.SafeModeCallback() {
					@Override
					public void call(boolean pIsSafeMode) {
						// The click is handled and reported only inside the callback, so the
						// report carries the safe-mode result.
						linkClickHelper.handleClick(getContext(), crystalBall, wallpaper);
						linkClickHelper.reportClick(wallpaper, pIsSafeMode);
					}
				});
			}
		});
		// A single worker decodes icons for this view.
		iconWorkerPool = new WorkerPool(1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Keyguard callbacks are received only while the view is attached; onDetachedFromWindow
		// unregisters the same listener.
		KeyguardUpdateMonitor.getInstance().registerCallback(screenListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		KeyguardUpdateMonitor.getInstance().unregisterCallback(screenListener);
	}

	public void setCrystalLinkClickHelper(CrystallLinkClickHelper pLinkClickHelper) {
		linkClickHelper = pLinkClickHelper;
	}

	/**
	 * Returns false when path equals iconPath, meaning this icon is already loaded: it restarts
	 * the animation and shows the view instead of decoding again. A true result tells the caller
	 * it must load the icon.
	 */
	private boolean tryReuseLoaded(String path) {
		if(iconPath.equals(path)) {
			startAnimation();
			showBall();
			return false;
		}
		return true;
	}

	private void hideBall() {
		this.setVisibility(View.GONE);
	}

	private void showBall() {
		// Only a hidden view gets the 300 ms fade-in and grow from 0.85 scale. An already visible
		// view is set straight to full alpha and scale.
		if(getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			setAlpha(0);
			setScaleX(0.85f);
			setScaleY(0.85f);
			animate().alpha(1).scaleX(1).scaleY(1).setDuration(300).start();
		} else {
			setAlpha(1);
			setScaleX(1);
			setScaleY(1);
		}
	}

	public void refreshCrystalBall(Wallpaper pWallpaperItem) {
		wallpaper = pWallpaperItem;
		// Must run before the primary ball is read, because it works on the same holder.
		CrystalsBallHelper.getInstance(getContext()).showCrystalBallByCurrentTime(pWallpaperItem.getCrystalBallHolder());
		crystalBall = pWallpaperItem.getCrystalBallHolder().getCurrentPrimaryCrystalBall();
		DebugLogUtil.d(TAG, String.format("refreshCrystalBall imgId: %s, typeId: %s, exist CrystalBall %s",
				pWallpaperItem.getImgId(), pWallpaperItem.getCategory().getTypeId(), crystalBall != null));
		// Registered on every refresh, so music changes re-evaluate this view.
		MusicManager.getInstance(getContext()).setMusicListener(musicListener);
		if(isBallNeedHide()) {
			hideBall();
		} else {
			loadCrystalBallIcon(crystalBall);
		}
	}

	private boolean hasMusic(Wallpaper pWallpaperItem) {
		MusicManager tMusicManager = MusicManager.getInstance(getContext());
		// True if the wallpaper carries music, or if a current music exists and is in the PLAYER
		// state.
		return pWallpaperItem.getMusic() != null
				|| (tMusicManager.getCurrentMusic() != null && tMusicManager.getCurrentMusic().getmState() == Music.State.PLAYER);
	}

	@Override
	protected Boolean isBallNeedHide() {
		// The checks run in order and the first hit hides the ball. The wallpaper field must
		// already be set, because hasMusic reads it.
		if (crystalBall == null) {
			DebugLogUtil.d(TAG, "hide because ball = null");
			return true;
		} else if (hasMusic(wallpaper)) {
			DebugLogUtil.d(TAG, "hide because has music");
			return true;
		} else if (loadBall(crystalBall)) {
			DebugLogUtil.d(TAG, "hide because local app disable");
			return true;
		} else if (isHiddenInInstantApp(getContext(), crystalBall)) {
			DebugLogUtil.d(TAG, "hide because instant app");
			return true;
		}
		return false;
	}

	private void loadCrystalBallIcon(CrystalBall pCrystalBall) {
		String animIconPath = null;
		boolean isZipDicectoryExist = false;

		// Animated icons come first: a non-empty zip URL maps to a cache directory of frames.
		if (!TextUtils.isEmpty(pCrystalBall.getIconZipUrl())) {
			animIconPath = getIconCachePath(pCrystalBall.getIconZipUrl());
			if(tryReuseLoaded(animIconPath) == false) {
				return;
			}
			File file = new File(animIconPath);
			if(file.exists() && file.isDirectory()) {
				isZipDicectoryExist = true;
			}
		}
		// Example: the zip URL is set but its cache path is not a directory, so the static icon
		// path from getIconUrl is used instead. iconPath is set before the worker starts so the
		// handler accepts the result.
		if(isZipDicectoryExist) {
			iconPath = animIconPath;
			loadInBackground(pCrystalBall, animIconPath, true);
		} else {
			String crystalBallIconPath = getIconCachePath(pCrystalBall.getIconUrl());
			if(tryReuseLoaded(crystalBallIconPath)) {
				iconPath = crystalBallIconPath;
				loadInBackground(pCrystalBall, crystalBallIconPath, false);
			}
		}
		DebugLogUtil.d(TAG, String.format("AnimIcon[%s], IconZipUrl : %s, IconUrl : %s",
				isZipDicectoryExist, pCrystalBall.getIconZipUrl(), pCrystalBall.getIconUrl()));
	}

	public boolean shouldShowCrystalBall(Wallpaper pWallpaperItem) {
		// Applies the same checks as isBallNeedHide, but to the given wallpaper and without
		// writing this view's fields.
		CrystalsBallHelper.getInstance(getContext()).showCrystalBallByCurrentTime(pWallpaperItem.getCrystalBallHolder());
		CrystalBall ball = pWallpaperItem.getCrystalBallHolder().getCurrentPrimaryCrystalBall();
		if (ball == null) {
			return false;
		} else if (hasMusic(pWallpaperItem)) {
			return false;
		} else if (loadBall(ball)) {
			return false;
		} else if (isHiddenInInstantApp(getContext(), ball)) {
			return false;
		}
		return true;
	}

	private boolean isHiddenInInstantApp(Context context, CrystalBall crystalBall) {
		try {
			if (!QuickEngineManager.getInstance().canOpenNatively(context, crystalBall.getAppOpen(),
					crystalBall.getDetailOpenType())) {
				DebugLogUtil.d(TAG, "isNeedHideInInstantAppType, crystalBall: " + crystalBall.getTitle());
				return true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	// True when the ball's link cannot be opened locally (none, or the app still needs download/install)
	private Boolean loadBall(CrystalBall pCrystalBall) {
		// A null argument falls back to the current crystalBall.
		CrystalBall ball = pCrystalBall == null ? crystalBall : pCrystalBall;
		if (ball.getLinkState() == Caption.LinkState.NONE) {
			return true;
		} else if (ball.getLinkState() == Caption.LinkState.DOWNLOAD) {
			return true;
		} else if (ball.getLinkState() == Caption.LinkState.INSTALL) {
			return true;
		}
		return false;
	}

	/**
	 * The path must be an existing directory; loadCrystalBallIcon checks this before choosing this
	 * loader.
	 */
	private CrystalBallDrawable loadDrawableFromDir(String path, int interval) {
		File dirFile = new File(path);
		List<File> pictures = Arrays.asList(dirFile.listFiles());
		Collections.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Frames play in case-insensitive path order, which is plain string order, so
				// f10.png sorts before f2.png.
				return lhs.getAbsolutePath().compareToIgnoreCase(rhs.getAbsolutePath());
			}
		});
		return CrystalBallAnimationDrawable.createFromFiles(pictures, interval);
	}

	private String getIconCachePath(String url) {
		// StoreManager builds the file name from the URL, and the file is placed under the
		// download icon cache directory.
		String icon = StoreManager.constructValidFileNameByUrl(url);
		return AppDownloadConstant.getDownloadAppIconCache() + File.separator + icon;
	}

	private WorkerPool iconWorkerPool;
	private Handler drawableHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				CrystalBallDrawable drawable = (CrystalBallDrawable) msg.obj;

				String path = msg.getData().getString("crystallBallPath", "");
				// A result whose path no longer equals iconPath is stale, for example when the
				// wallpaper changed during decoding, and it is dropped.
				if(iconPath.equals(path) == false) {
					DebugLogUtil.d(TAG, "Not equal URL");
					return;
				}
				DebugLogUtil.d(TAG, "setCrystallDrawable");
				if (drawable == null) {
					DebugLogUtil.d(TAG, "setCrystallDrawableFailed");
					// A failed decode clears crystalBall and iconPath, so taps are ignored and the
					// next load of the same path is not taken as already loaded.
					crystalBall = null;
					iconPath = "";
					hideBall();
				} else {
					setCrystalBallDrawable(drawable);
					showBall();
				}
			}
		};
	};

	private void loadInBackground(final CrystalBall ball, final String path, final boolean isZip) {
		iconWorkerPool.execute(new Worker() {
			@Override
			protected void runTask() {
				//从目录中加载图片
				CrystalBallDrawable animationDrawable =
						isZip ? loadDrawableFromDir(path, ball.getIconZipIntervalTime()) : loadFromUrl(path);
				// The path travels with the drawable so the handler can match it against iconPath
				// on the main thread.
				Message msg = drawableHandler.obtainMessage(0, animationDrawable);
				Bundle bundle = new Bundle();
				bundle.putString("crystallBallPath", path);
				msg.setData(bundle);
				drawableHandler.sendMessage(msg);
			}
		});
	}

	private MusicManager.MusicListener musicListener = new MusicManager.MusicListener() {
		@Override
		public void onMusicChanged() {
			// Reloads when the checks pass; otherwise the ball is hidden.
			if(!isBallNeedHide()){
				loadCrystalBallIcon(crystalBall);
			} else {
				hideBall();
			}
		}
	};

	private CrystalBallDrawable loadFromUrl(String path) {
		throw null;
	}

	private KeyguardStateListener screenListener = new KeyguardStateListener() {

		@Override
		public void onScreenTurnedOff() {
			// The animation runs only while the keyguard is shown; screen off, dismissal and
			// occlusion each stop it.
			stopAnimation();
		}

		@Override
		public void onKeyguardDismissed() {
			stopAnimation();
		}

		@Override
		public void onKeyguardShown() {
			startAnimation();
		}

		@Override
		public void onKeyguardOccluded() {
			stopAnimation();
		}
	};
}
