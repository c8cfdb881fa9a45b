/*
 * A transparent overlay that draws a radial-gradient circle on the lock screen, centred on the
 * touch point, whose radius follows touch pressure delivered through onPressure. Every change to
 * centre or radius has to be followed by updateShader, because the RadialGradient captures those
 * values when it is built. In security state, onDraw punches the circle into a screen-sized copy
 * of the wallpaper instead of drawing it straight onto the view. animateExpand and animateRollback
 * take over the radius and set animating, which blocks pressure updates until clearAnimating is
 * called.
 */
package com.pritevik.navi.keyguard;

import com.pritevik.storylocker.data.DataCacheBase;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.pritevik.storylocker.debug.DebugLogUtil;

import com.pritevik.navi.keyguard.pressure.PressureState;
import com.pritevik.navi.keyguard.pressure.TouchPressureManager;


public class PressureEffectView extends FrameLayout implements TouchPressureManager.PressureListener {
    private float centerX = 0;
    private float centerY = 0;
    private float radius = 0;
    /**
     * The gradient is opaque from the centre out to 65% of the radius, then fades to fully
     * transparent at the edge.
     */
    private float[] gradientStops = {0, 0.65f, 1};
    private int[] gradientColors = {0xffffffff, 0xffffffff, 0x00ffffff};
    private Paint circlePaint;
    private Paint maskPaint;
    /**
     * These map raw pressure so that the light threshold gives 0; see radiusForPressure for a
     * worked example.
     */
    private float pressureScale = 1, pressureOffset = 0;
    private float maxRadius = 1000, minRadius = 1;
    /**
     * Only setCurrentWallpaperBitmap replaces this field, and it recycles the old bitmap only when
     * given null. getEffectBitmap fills it lazily when it is empty.
     */
    private Bitmap wallpaperBitmap;
    /**
     * This canvas is re-pointed at a fresh wallpaper copy on every security-state draw.
     */
    private Canvas maskCanvas = new Canvas();
    private Shader gradientShader = null;
    private boolean securityState = false;
    private boolean animating = false;

    public PressureEffectView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        initGeometry();
        initCirclePaint();
        initMaskPaint();
    }

    private void initGeometry() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // The short side is taken as x and the long side as y, so the start point is the middle of
        // a portrait screen whatever the current orientation.
        float cx = ((float) Math.min(w, h)) * 0.5f;
        float cy = ((float) Math.max(w, h)) * 0.5f;
        centerX = cx;
        centerY = cy;
        radius = minRadius;

        float max = PressureState.getHeavyThreshold();
        float min = PressureState.getLightThreshold();
        float scale = max - min;
        // This gives p = max * (pressure - min) / (max - min). It is 0 at the light threshold and
        // equals the heavy threshold value at the heavy threshold.
        pressureScale = max / scale;
        pressureOffset = -pressureScale * min;
    }

    private void initCirclePaint() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);

        // With XOR, the opaque part of the gradient cancels opaque pixels underneath, so the
        // circle erases rather than paints; the faded edge erases only partly.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        circlePaint.setXfermode(mode);
        updateShader();
    }

    private void initMaskPaint() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);

        // SRC_ATOP draws the masked wallpaper only where the view's canvas already has content.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        maskPaint.setXfermode(mode);
    }

    private Bitmap getCurrentWallpaperBitmap() {
        return KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getCurrentWallpaperBitmap();
    }

    private Bitmap getEffectBitmap() {
        if (wallpaperBitmap == null) {
            DebugLogUtil.d("TouchPressure", "EffectView read bitmap, BAD!!!");
            wallpaperBitmap = getCurrentWallpaperBitmap();
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
        // The copy is mutable so maskCanvas can draw into it. A new copy is made on every draw, so
        // the stored wallpaper itself is never modified.
        Bitmap srcBitmap = wallpaperBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return Bitmap.createScaledBitmap(srcBitmap, w, h, false);
    }

    private void updateShader() {
        Shader shader = gradientShader = new RadialGradient(centerX, centerY, radius,
                gradientColors, gradientStops, Shader.TileMode.CLAMP);
        circlePaint.setShader(shader);
    }

    /**
     * Pressures below the light threshold give radius minRadius. Example with thresholds 0.2 and
     * 1.0: scale 1.25 and offset -0.25, so pressure 0.6 gives p = 0.5 and radius 1 + 0.5 * 1000 =
     * 501. This method does not clamp to maxRadius.
     */
    private float radiusForPressure(float pressure) {
        float p = Math.max(0, pressure * pressureScale + pressureOffset);
        return minRadius + p * maxRadius;
    }

    /**
     * Clamps into [minRadius, maxRadius]; for example, 1500 becomes 1000 and 0 becomes 1.
     */
    private void setRadius(float radius) {
        this.radius = Math.max(minRadius, Math.min(radius, maxRadius));
    }

    @Override
    public void onPressure(float pressure, MotionEvent event) {
        if (animating)
            return; // never updated when animating

        // The result is stored as is, without passing through setRadius.
        radius = radiusForPressure(pressure);
        centerX = event.getX();
        centerY = event.getY();
        updateShader();
        if (isAttachedToWindow()) {
            invalidate();
        }
    }

    public void animateExpand(Runnable endAction) {
        final float startRadius = radius;
        final float endRadius = maxRadius;
        // The update listener below sets radius and rebuilds the shader itself on each frame.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "radius", startRadius, endRadius);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // getAnimatedFraction is already accelerated, so this linear blend follows the
                // interpolator. From 200 to 1000 at fraction 0.5, the radius is 600.
                radius = startRadius + (endRadius - startRadius) * fraction;
                updateShader();
                if (isAttachedToWindow()) {
                    invalidate();
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // endAction runs 100 ms after the circle reaches full size.
                postDelayed(endAction, 100);
            }
        });
        // animating stays true after the animation ends; only clearAnimating resets it.
        animating = true;
        anim.start();
    }

    public void clearAnimating() {
        animating = false;
    }

    public static int getRollbackAnimDuration() {
        return 200; // ms
    }

    public void animateRollback(Runnable endAction) {
        final float startRadius = radius;
        final float endRadius = minRadius;
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "radius", startRadius, endRadius);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(getRollbackAnimDuration());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                radius = startRadius + (endRadius - startRadius) * fraction;
                updateShader();
                if (isAttachedToWindow()) {
                    invalidate();
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Unlike the expand animation, endAction runs immediately, and animating is
                // likewise left true.
                endAction.run();
            }
        });
        animating = true;
        anim.start();
    }

    public void setDownPoint(float x, float y) {
        DebugLogUtil.d("TouchPressure", String.format("setDownPoint x=%.0f, y=%.0f", x, y));
        centerX = x;
        centerY = y;
        updateShader();
        // This invalidates even when the view is not attached.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (securityState) {
            Bitmap bitmap = getEffectBitmap();
            maskCanvas.setBitmap(bitmap);
            maskCanvas.drawCircle(centerX, centerY, radius, circlePaint);
            canvas.drawBitmap(bitmap, 0, 0, maskPaint);
        } else {
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
        }
    }

    public void setCurrentWallpaperBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                wallpaperBitmap.recycle();
            }
        }
        wallpaperBitmap = bitmap;
    }

    public void setSecurityState(boolean state) {
        securityState = state;
    }
}
