/*
 * Draws a pulsing guide: a translucent white disc that swells and shrinks, plus a fainter ring
 * that spreads outward past the disc and thins as it goes. onSizeChanged derives the centre and
 * every radius from the view size. Two repeating 1200 ms animators write the shared radius and
 * stroke fields and invalidate, and dispatchDraw paints from those fields. New animators are
 * created on each attach and dropped on detach, while cancelAnimators and resumeAnimators stop and
 * restart them without discarding them.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.View;

public class FullscreenGuideView extends View {
    private Paint fillPaint;
    private Paint ringPaint;
    private float centerX;
    private float centerY;
    private float baseRadius;
    private float expandedRadius;
    private float outerRadius;
    private float ringWidth;
    private float ringRadius;
    private Path clipPath = new Path();
    private float circleRadius;
    private ValueAnimator ringAnimator;
    private ValueAnimator radiusAnimator;


    public FullscreenGuideView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(0xB2FFFFFF);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ringPaint = new Paint();
        ringPaint.setColor(0x7FFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        // ringWidth is still 0 here because onSizeChanged has not run yet; the ring animator sets
        // the real stroke width on every frame.
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    private void startAnimators() {
        ringAnimator = ValueAnimator.ofFloat(0F, 1F).setDuration(1200);
        ringAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ringAnimator.setRepeatMode(ValueAnimator.RESTART);
        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // The ring starts half its width inside baseRadius. With outerRadius 200 that is
                // 132 - 28 = 104, and at fraction 0.365 the scaled value is 0.5, giving ringRadius
                // 152 and a stroke of 28.
                float radius = baseRadius - ringWidth * 0.5f;
                if (value <= 0.73f) {
                    value = value / 0.73f;
                    ringRadius = radius + (outerRadius - radius) * value;
                    ringPaint.setStrokeWidth(ringWidth - ringWidth * value);
                } else {
                    // For the last 27% of each cycle the ring sits back at its start radius, and
                    // the stroke keeps its last, near-zero width until the next cycle widens it.
                    ringRadius = radius;
                }
                invalidate();
            }
        });
        ringAnimator.start();

        radiusAnimator = ValueAnimator.ofFloat(0F, 1F).setDuration(1200);
        radiusAnimator.setRepeatCount(ValueAnimator.INFINITE);
        radiusAnimator.setRepeatMode(ValueAnimator.RESTART);
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // A triangle wave: the disc grows from baseRadius to expandedRadius over the first
                // half and shrinks back over the second, 132 to 144 and back for outerRadius 200.
                if (value <= 0.5f) {
                    value = value / 0.5f;
                    circleRadius = baseRadius + (expandedRadius - baseRadius) * value;
                } else {
                    value = 1 - (value - 0.5f) / 0.5f;
                    circleRadius = baseRadius + (expandedRadius - baseRadius) * value;
                }
                invalidate();
            }
        });
        // The delay applies to the first run only, so the disc pulse stays 276 ms behind the ring.
        // circleRadius is 0 until then, so no disc is drawn.
        radiusAnimator.setStartDelay(276);
        radiusAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, circleRadius, fillPaint);
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, circleRadius, Path.Direction.CCW);
        // Clipping out the disc leaves the ring visible only outside it, so the ring seems to come
        // out of the disc's edge.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
        canvas.restore();
        super.dispatchDraw(canvas);
    }
    /**
     * Only started animators are cancelled and dropped. A null animator makes resumeAnimators do
     * nothing until the next attach.
     */
    public void releaseAnimators() {
        if (ringAnimator != null && ringAnimator.isRunning()) {
            ringAnimator.cancel();
            ringAnimator = null;
        }
        if (radiusAnimator != null && radiusAnimator.isStarted()) {
            radiusAnimator.cancel();
            radiusAnimator = null;
        }
    }

    /**
     * Unlike releaseAnimators, this keeps the animator objects, so resumeAnimators can start them
     * again from the beginning.
     */
    public void cancelAnimators() {
        if (ringAnimator != null) {
            ringAnimator.cancel();
        }
        if (radiusAnimator != null) {
            radiusAnimator.cancel();
        }
    }

    public void resumeAnimators() {
        if (ringAnimator != null) {
            ringAnimator.start();
        }
        if (radiusAnimator != null) {
            radiusAnimator.start();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // New animators are built on every attach, replacing any that were kept.
        startAnimators();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnimators();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 400x600 view gives outerRadius 200, expandedRadius 144, ringWidth 56, baseRadius 132
        // and centre (200, 300).
        outerRadius = Math.min(getWidth() * 0.5F, getHeight() * 0.5F);
        expandedRadius = outerRadius * 0.72F;
        ringWidth = outerRadius - expandedRadius;
        baseRadius = outerRadius * 0.66F;
        centerX = getWidth() * 0.5F;
        centerY = getHeight() * 0.5F;
    }
}
