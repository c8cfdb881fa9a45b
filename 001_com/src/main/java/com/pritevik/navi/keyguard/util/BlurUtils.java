package com.pritevik.navi.keyguard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.FastBlurUtils;

import java.io.File;

/**
 * Blurred backgrounds made from the cached image of a wallpaper.
 */
public class BlurUtils {
    private static final String THUMBNAIL_SUFFIX = "_thumbnail";
    private static final int BLUR_RADIUS = 12;
    private static final int SAMPLE_SIZE = 4;

    /**
     * The blurred cached image of the wallpaper with this URL; a URL ending in "_thumbnail" names
     * the wallpaper's thumbnail. Null when no cached image is there.
     */
    public static Drawable loadBlurDrawable(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        boolean thumbnail = url.endsWith(THUMBNAIL_SUFFIX);
        String imageUrl = thumbnail ? url.substring(0, url.length() - THUMBNAIL_SUFFIX.length()) : url;
        String path = Global.getWallpaperCache() + File.separator + StoreManager.constructFileNameByUrl(imageUrl)
                + (thumbnail ? THUMBNAIL_SUFFIX : "");
        if (!new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = SAMPLE_SIZE;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap blurred = FastBlurUtils.doBlur(bitmap, BLUR_RADIUS, true);
        return new BitmapDrawable(context.getResources(), blurred);
    }
}
