/*
 * Decodes a third-party image file and checks its pixel size against the screen width and the full
 * height including the virtual-key area. On a match, it adds a background colour, saves the image
 * under a timestamp name and hands that name to the keyguard with type 0; on a mismatch, it shows
 * a failure toast instead.
 */
package com.pritevik.navi.keyguard.tripartite;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.smart.system.keyguard.R;

public class PictureWallpaperApplier extends WallpaperApplier {
    private static final String TAG = "a";

    @Override // com.pritevik.navi.keyguard.tripartite.WallpaperApplier
    public void applyWallpaper(String wallpaperPath, int isLocked, Context context) {
        Bitmap bitmap = BitmapUtils.decodeFileOriginal(wallpaperPath);
        int screenWidth = DataCacheBase.getScreenWidth(context);
        int screenHeightContainsVirtualKeyHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(context);
        // Logs whether decoding failed; a null bitmap ends the method with no toast.
        DebugLogUtil.d(TAG, "applyThirdPartyPicture....wallpaperBitmap=" + (bitmap == null));
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width != screenWidth || height != screenHeightContainsVirtualKeyHeight) {
                DebugLogUtil.e(TAG, "bitmap size is not matching");
                // The toast is posted to the main looper because this method runs on the
                // receiver's worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        KeyguardToast.show(context, R.string.set_screenlock_wallpaper_fail);
                    }
                });
                return;
            }
            Bitmap backgroundBitmap = BitmapUtils.addBackground(bitmap, context.getResources().getColor(R.color.wallpaper_blackbackground_color));
            DebugLogUtil.d(TAG, "applyThirdPartyPicture....wallpaperBitmap=" + backgroundBitmap);
            // The current time in milliseconds names the saved wallpaper and is passed on to
            // applyToKeyguard.
            String wallpaperName = String.valueOf(System.currentTimeMillis());
            boolean saveWallpaper = StoreManager.saveWallpaper(wallpaperName, backgroundBitmap);
            // The combined bitmap is released once saved; a failed save skips the keyguard update
            // without any message.
            BitmapUtils.recycleBitmap(backgroundBitmap);
            if (saveWallpaper) {
                DebugLogUtil.d(TAG, "applyThirdPartyPicture....save data success");
                applyToKeyguard(wallpaperName, isLocked, 0);
            }
        }
    }
}
