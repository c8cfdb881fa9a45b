package com.pritevik.navi.keyguard.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.settings2.MultiProcessPrefs;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.FileUtils;
import com.smart.system.keyguard.R;

/**
 * Sets a picture from the gallery as the lock-screen wallpaper: it shows the picture filling the
 * screen and, on apply, keeps the centre part with the screen's aspect ratio.
 */
public class WallpaperCutActivity extends WallpaperBaseActivity {
    private CutImageView cutImageView;
    private Bitmap sourceBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.keyguard2_wallpaper_cut;
    }

    @Override
    public void loadFromUri(Uri uri) {
        String path = FileUtils.getRealFilePath(this, uri);
        if (TextUtils.isEmpty(path)) {
            showFailureAndFinish();
            return;
        }
        loadFromPath(path);
    }

    @Override
    public void loadFromPath(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves the size while both sides stay at least the screen's.
        while (bounds.outWidth / (options.inSampleSize * 2) >= screenWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= screenHeight) {
            options.inSampleSize *= 2;
        }
        sourceBitmap = BitmapFactory.decodeFile(path, options);
        if (sourceBitmap == null) {
            DebugLogUtil.d(TAG, "cut: cannot decode " + path);
            showFailureAndFinish();
            return;
        }
        initWithBitmap(sourceBitmap);
    }

    @Override
    public void initFyuse3dView(Bitmap bitmap) {
        cutImageView = (CutImageView) findViewById(R.id.keyguard2_cut_image);
        cutImageView.setImageBitmap(bitmap);
    }

    @Override
    public void applyWallpaper() {
        showProgress();
        applyWallpaperBitmap(cropToScreen(sourceBitmap));
        handler.post(finishRunnable);
    }

    /** The centre part of the bitmap with the screen's aspect ratio. */
    private Bitmap cropToScreen(Bitmap bitmap) {
        if (bitmap == null || screenWidth <= 0 || screenHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * screenHeight / screenWidth);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * screenWidth / screenHeight);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** Stored under a new local URL as a plain picture (type 0), then the keyguard is told. */
    @Override
    public void saveWallpaper(Bitmap previewBitmap) {
        String photoUrl = String.valueOf(System.currentTimeMillis());
        MultiProcessPrefs.setWallpaperFromPhotoUrl(this, photoUrl);
        MultiProcessPrefs.setWallpaperFromPhotoType(this, 0);
        boolean saved = StoreManager.saveWallpaper(photoUrl, previewBitmap)
                && StoreManager.saveWallpaperThumbinal(photoUrl, null);
        DebugLogUtil.d(TAG, "cut: saved " + saved + " as " + photoUrl);
        if (saved) {
            notifyLockSdcardUpdate();
        }
    }
}
