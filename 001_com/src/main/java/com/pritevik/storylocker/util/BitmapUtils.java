package com.pritevik.storylocker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.ReuseImage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** Decoding, scaling and encoding of wallpaper images. */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    /** Longest side of a thumbnail, in pixels. */
    public static final int THUMBNAIL_SIZE = 240;

    public static boolean isEmptyOrRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (!isEmptyOrRecycled(bitmap)) {
            bitmap.recycle();
        }
    }

    public static Bitmap byteToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] toByteArray(Bitmap bitmap, int quality) {
        if (isEmptyOrRecycled(bitmap)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static Bitmap decodeFileOriginal(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes the stream, into the reusable bitmap where it fits. */
    public static Bitmap decodeFileDescriptor(FileInputStream in, ReuseImage reuseImage) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            if (reuseImage != null && !isEmptyOrRecycled(reuseImage.getBitmap())) {
                options.inBitmap = reuseImage.getBitmap();
                try {
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
                    reuseImage.setUsed(bitmap != null && bitmap == reuseImage.getBitmap());
                    if (bitmap != null) {
                        return bitmap;
                    }
                } catch (IllegalArgumentException e) {
                    DebugLogUtil.d(TAG, "bitmap not reusable: " + e);
                }
                in.getChannel().position(0);
                options.inBitmap = null;
            }
            return BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "decodeFileDescriptor", e);
            return null;
        }
    }

    /** A copy scaled so that its longest side is {@link #THUMBNAIL_SIZE}. */
    public static Bitmap createThumbnail(byte[] bytes) {
        Bitmap bitmap = byteToBitmap(bytes);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= THUMBNAIL_SIZE) {
            return bitmap;
        }
        float scale = THUMBNAIL_SIZE / (float) longest;
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }

    /** The centre of the bitmap, scaled to cover width x height. */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        if (isEmptyOrRecycled(bitmap) || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, Math.round(bitmap.getWidth() * scale)),
                Math.max(height, Math.round(bitmap.getHeight() * scale)), true);
        int x = (scaled.getWidth() - width) / 2;
        int y = (scaled.getHeight() - height) / 2;
        return Bitmap.createBitmap(scaled, x, y, width, height);
    }

    /** {@code top} drawn over {@code bottom}, at the bottom's size. */
    public static Bitmap overlayBitmaps(Bitmap bottom, Bitmap top) {
        if (isEmptyOrRecycled(bottom)) {
            return top;
        }
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        if (!isEmptyOrRecycled(top)) {
            canvas.drawBitmap(top, (bottom.getWidth() - top.getWidth()) / 2f, (bottom.getHeight() - top.getHeight()) / 2f, null);
        }
        return result;
    }

    /** The colour with its alpha replaced. */
    public static int blendAlpha(int color, int alpha) {
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Writes the image at {@code srcPath} to {@code dstPath} scaled down so that its width is at
     * most {@code resolution}, as JPEG of the given quality.
     */
    public static boolean transImage(String srcPath, String dstPath, int resolution, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        Bitmap out = bitmap;
        if (resolution > 0 && bitmap.getWidth() > resolution) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * resolution / (float) bitmap.getWidth()));
            out = Bitmap.createScaledBitmap(bitmap, resolution, height, true);
        }
        return FileUtils.writeByteArray(toByteArray(out, quality), dstPath);
    }

    /** The bitmap drawn over a background of the colour (for images with transparent parts). */
    public static Bitmap addBackground(Bitmap bitmap, int color) {
        if (isEmptyOrRecycled(bitmap)) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
