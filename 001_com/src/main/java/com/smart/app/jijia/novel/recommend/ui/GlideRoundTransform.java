/*
 * A Glide bitmap transformation that first scales the image with CenterInside and then redraws the
 * result with rounded corners. The radius is given in dp, converted to pixels when the transform
 * is built, and kept in a static field that roundCorners reads.
 */
package com.smart.app.jijia.novel.recommend.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.smart.app.jijia.novel.utils.DensityUtil;

import java.security.MessageDigest;

public class GlideRoundTransform extends CenterInside {

    private static float radius = 10.0f;

    public GlideRoundTransform(Context context) {
        // With no radius given, 10 dp is used.
        this(context, 10);
    }

    public GlideRoundTransform(Context context, int dp) {
        radius = DensityUtil.dpToPx(context, dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, bitmap);
    }

    private static Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        // A null source passes through as null.
        if (source == null) return null;

        // The output has the same size as the source, and ARGB_8888 gives it an alpha channel so
        // the cut corners can be transparent. A pooled bitmap is reused when one is available.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The rectangle covers exactly the bitmap, so CLAMP never repeats edge pixels. Each pixel
        // inside the rounded rectangle copies the matching source pixel, and pixels outside it are
        // not drawn.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
