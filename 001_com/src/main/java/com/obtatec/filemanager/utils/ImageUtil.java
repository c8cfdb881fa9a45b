package com.obtatec.filemanager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers for previews.
 */
public class ImageUtil {
    private static final int THUMBNAIL_SIZE = 512;

    /** The image at path scaled down by powers of two to about 512 pixels, or null. */
    public static Bitmap getAThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE
                || options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
