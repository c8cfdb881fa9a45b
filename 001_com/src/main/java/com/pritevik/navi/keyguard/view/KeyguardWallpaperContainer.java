/*
 * Backs the keyguard host with a FrameLayout that draws a blurred bitmap over its children and, on
 * a secure keyguard, a dark tint. Both follow a scroll distance that arrives through a listener
 * registered with UIController in the constructor. onScrollChanged decides whether the blur is
 * shown. updateBlurAlpha turns the distance into the paint alpha and into progress. dispatchDraw
 * then reads showBlur, blurBitmap, blurPaint and progress. setBlurBitmap supplies the bitmap and
 * its source rect, and showTransition lays a bitmap on top that fades out and is then recycled.
 */
package com.pritevik.navi.keyguard.view;

import com.pritevik.storylocker.data.DataCacheBase;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.ui.UIController;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * KeyguardViewHost背景容器
 */

public class KeyguardWallpaperContainer extends FrameLayout {
    private static final String TAG = "KeyguardWallpaperContainer";
    private static final int REVEAL_BG_ANIM_DURATION = 400;
    private Bitmap blurBitmap;
    private float touchOffset = Float.MAX_VALUE;
    private int screenHeight = 2560;
    /**
     * Interpolated fraction from 0 to 1 of the last positive scroll. dispatchDraw scales the
     * secure tint by it, so 0 leaves the tint fully transparent.
     */
    private float progress = 0;
    private Paint blurPaint = new Paint();
    private int screenWidth = 1920;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private boolean showBlur = false;
    /**
     * While true, scroll updates only set showBlur and skip recycling, alpha changes and redraw.
     */
    private boolean pendingBlur = false;
    /**
     * Largest tint alpha, reached when progress is 1.
     */
    private static final float DISMISS_ALPHA_ALPHA = 150;
    /**
     * Factor 2 makes the curve rise fast at first, so the blur and tint appear early in the drag.
     */
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2.0f);
    private LinearInterpolator linearInterpolator = new LinearInterpolator();
    private AccelerateInterpolator accelerateInterpolator
            = new AccelerateInterpolator();

    private BottomAreaListener scrollListener = new BottomAreaListener() {
        @Override
        public void onScrolled(float offset, float progress) {
            // Only the distance drives the blur; onScrollChanged takes the second value but does
            // not read it.
            onScrollChanged(offset, progress);
        }
    };

    public KeyguardWallpaperContainer(Context context) {
        this(context, null);
    }

    public KeyguardWallpaperContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyguardWallpaperContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These measured sizes replace the field defaults, and screenWidth becomes the distance
        // that maps to full blur.
        screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(this.getContext());
        screenWidth = DataCacheBase.getScreenWidth(context);
        UIController.getInstance().registerViewListener(TAG, scrollListener);
    }

    /**
     * Normalises the offset by the screen width and clamps it at 1. For example, width 1080 and
     * offset 540 give 0.5. The decelerate curve gives 1-(0.5)^4 = 0.9375, so the paint alpha is
     * 239 and progress is 0.9375. A negative offset matches neither branch and leaves alpha and
     * progress unchanged.
     */
    private void updateBlurAlpha(float offset, boolean accelerate) {
        float totalDistance = screenWidth;
        // Zero means the drag is back at rest, so the bitmap is released and the tint returns to
        // transparent.
        if (offset == 0) {
            recycleBlur();
            progress = 0;
        } else if (offset > 0) {
            blurBackground();
            float percent = Math.min(offset / totalDistance, 1.0f);
            float interpolation;
            if (accelerate) {
                interpolation = decelerateInterpolator.getInterpolation(percent);
            } else {
                interpolation = linearInterpolator.getInterpolation(percent);
            }
            int alpha = (int) (255.0f * interpolation);
            blurPaint.setAlpha(alpha);
            progress = interpolation;
        }
    }

    private void onScrollChanged(float dist, float offsetPercent) {
        boolean isSecure = KeyguardViewHostManager.getInstance().isSecure();

        // Returns before the fullscreen/secure checks and without a redraw.
        if (pendingBlur) {
            showBlur = true;
            return;
        }

        boolean isFullScreen = KeyguardViewHostManager.getInstance().isStatusFlagSet();
        // Blur is drawn only when the status flag is set or the keyguard is secure, and only for a
        // positive distance.
        showBlur = (isFullScreen || isSecure) && dist > 0;
        // Releases the bitmap at rest even when neither condition holds, before the early return
        // below.
        if (dist == 0) {
            recycleBlur();
        }
        if (!isFullScreen && !isSecure) {
            return; // 不显示blur
        }

        updateBlurAlpha(dist, true);
        // postInvalidate is used so the redraw can be requested from any thread; dispatchDraw then
        // picks up the new alpha and progress.
        this.postInvalidate();
    }


    private void recycleBlur() {
        if (blurBitmap != null) {
            DebugLogUtil.d(TAG, "top == 0 & recycle blur bitmap");
            BitmapUtils.recycleBitmap(blurBitmap);
            // Clearing the field makes dispatchDraw skip the blur until setBlurBitmap supplies a
            // new one.
            blurBitmap = null;
        }
    }

    private void blurBackground() {
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker("BlurBackground") {

        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the blur and the tint cover them.
        super.dispatchDraw(canvas);
        if (showBlur
                && blurBitmap != null) {
            canvas.drawBitmap(blurBitmap, srcRect, dstRect, blurPaint);
        }
        boolean isSecure = KeyguardViewHostManager.getInstance().isSecure();
        // The tint depends only on the secure state and progress, not on showBlur. At progress
        // 0.9375 its alpha is (int)(150*0.9375) = 140.
        if (isSecure) {
            // draw an semi transparent color over the whole screen
            int color = Color.argb((int) (DISMISS_ALPHA_ALPHA * progress), 0, 0, 0);
            canvas.drawColor(color);
        }
    }

    /**
     * Takes ownership of the bitmap: it is recycled when the fade ends, so the caller must not use
     * it afterwards. The ImageView is added last, so it sits above the other children while it
     * fades from 1 to 0 over 400 ms.
     */
    public void showTransition(final Bitmap bitmap, final Runnable onEnd) {
        final ImageView view = new ImageView(getContext());
        addView(view);
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.animate().alpha(0).setDuration(REVEAL_BG_ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // onEnd runs before the overlay is detached, so the caller can set up what lies
                // underneath while it is still covered.
                if (onEnd != null) {
                    onEnd.run();
                }
                // The image is cleared before recycling so the view never draws a recycled bitmap.
                view.setImageBitmap(null);
                removeView(view);
                BitmapUtils.recycleBitmap(bitmap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps the blur stretched to the full view whenever the size changes.
        dstRect.set(0, 0, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Maps the whole bitmap onto the whole view. A null bitmap leaves the rects as they were, and
     * dispatchDraw skips drawing. No invalidate is issued here, so the bitmap appears at the next
     * redraw.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        blurBitmap = bitmap;
        if (blurBitmap != null) {
            dstRect.set(0, 0, this.getWidth(), this.getHeight());
            srcRect.set(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
        }
    }
}
