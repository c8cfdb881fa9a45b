/*
 * Saves the device's current wallpaper. When a live wallpaper is set, it stores the wallpaper
 * service's component name in upgrade preferences. Otherwise it passes the static image bitmap to
 * the wallpaper store helper and then recycles it. A single shared instance is created lazily and
 * keeps the context from its first caller. The install manager below calls saveImageWallpaper just
 * before it runs its post-install task.
 */
package com.pritevik.navi.keyguard;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.pritevik.navi.keyguard.settings2.UpgradePrefs;
import com.pritevik.navi.keyguard.guide.WallpaperStoreHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.BitmapUtils;

public class ImageWallpaperAssist {
	private Context context;
	private WallpaperManager wallpaperManager;
	/**
	 * volatile so that the double-checked lock in getInstance never hands another thread a partly
	 * constructed instance.
	 */
	private volatile static ImageWallpaperAssist instance;
	
	private ImageWallpaperAssist(Context context){
		this.context = context;
		wallpaperManager = WallpaperManager.getInstance(context);
	}
	
	public static ImageWallpaperAssist getInstance(Context context){
		if( instance == null ){
			synchronized (ImageWallpaperAssist.class) {
				if( instance == null ){
					instance = new ImageWallpaperAssist(context);
				}
			}
		}
		return instance;
	}
	
	public void saveImageWallpaper(){
		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		//当前是动态壁纸
		if( wallpaperInfo != null ){
			String wallpaperComponent = wallpaperInfo.getComponent().toShortString();
			UpgradePrefs.setImageWallpaperComponent(context, wallpaperComponent);
			DebugLogUtil.d("ImageWallpaperAssist", "saveImageWallpaper1:"+wallpaperComponent);
		}else{//当前是普通图片或动态图片
			Bitmap bitmap = wallpaperManager.getBitmap();
			DebugLogUtil.d("ImageWallpaperAssist", "saveImageWallpaper2:"+bitmap);
			WallpaperStoreHelper.saveWallpaperImage(bitmap);
			// The bitmap is recycled as soon as the store helper returns, so the helper must be
			// finished with it by then.
			BitmapUtils.recycleBitmap(bitmap);
		}
	}
}
