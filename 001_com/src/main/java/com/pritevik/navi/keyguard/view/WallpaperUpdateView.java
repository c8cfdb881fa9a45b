/*
 * Draws a wallpaper-update indicator behind a centred TextView child. A red badge dot sits in the
 * top-right corner, and below it the view shows one of three states. While progress is set, it
 * draws a white stroke circle, the wait drawable, a translucent pie sector that grows with
 * progress, and a white dot that orbits at the rotate animator's angle. When a bitmap icon is set,
 * it draws that icon; otherwise it draws the wait drawable and circle with a prompt text.
 * setProgress enters the progress state and starts rotation, and stopProgress or showIcon leave
 * it. Scale and rotate animations start only while KeyguardViewHostManager reports the screen on
 * and the keyguard showing.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.storylocker.util.BitmapUtils;
import com.smart.system.keyguard.R;

public class WallpaperUpdateView extends FrameLayout {
    /**
     * Degrees of the progress sector, 0 to 360, set by setProgress; 0.25 gives 90.
     */
    private float sweepAngle = 0;
    /**
     * Multiplied by 255 for the wait drawable's alpha; at 1 it draws fully opaque.
     */
    private float iconAlpha = 1f;
    /**
     * Selects the progress branch in dispatchDraw; only setProgress sets it and only stopProgress
     * clears it.
     */
    private boolean inProgress = false;
    private Paint paint;
    private float redDotRadius;
    /**
     * Factor applied to redDotRadius; at 0 the red dot has zero radius, and showIcon sets it to 1.
     */
    private float redDotScale = 0f;
    /**
     * Half the side of the square the icon is drawn into (see drawIcon).
     */
    private float iconSize;
    private RectF iconBounds = new RectF();
    private Rect iconSrcRect = new Rect();
    private Bitmap icon;
    private float centerRadius ;
    private Animator scaleAnimator;
    /**
     * Current orbit angle of the white dot in degrees, driven from -90 to 270 by rotateAnimator.
     */
    private float startAngle = -90f;
    private ValueAnimator rotateAnimator;
    private Animator exitAnimator;
    /**
     * The default of 4 is replaced by a dimension in the constructor.
     */
    private float whiteDotRadius = 4;
    /**
     * Field initialisers run after the FrameLayout super constructor, so getResources() is usable
     * here.
     */
    private Drawable waitIcon = getResources().getDrawable(R.drawable.update_wall_icon);
    private TextView textView;
    private float strokeWidth;
    private float circleRadius;
    private int strokeAlpha;

    /**
     * The TextView fills the whole view and centres its text. Because super.dispatchDraw runs
     * last, the text is drawn over all custom drawing.
     */
    public WallpaperUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerRadius = getResources()
                .getDimensionPixelSize(R.dimen.update_center_radius);
        textView = new TextView(context);
        // looked up, but the value is not kept
        getResources().getDimensionPixelSize(R.dimen.update_center_strokewidth);
        redDotRadius = getResources().getDimensionPixelSize(R.dimen.update_reddot_radius);
        getResources().getDimensionPixelSize(R.dimen.update_ripple_maxstrokewidth);
        whiteDotRadius = getResources().getDimensionPixelSize(R.dimen.update_white_rot_radius);
        iconSize = getResources().getDimensionPixelSize(R.dimen.update_icon_size);
        paint = new Paint();
        paint.setAntiAlias(true);
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        addView(textView, lp);
    }


    /**
     * The icon goes into a square of side 2*iconSize centred on the view. For example, a 200x200
     * view with iconSize 40 gives bounds (60,60,140,140). A recycled bitmap is skipped because
     * drawing one throws.
     */
    private void drawIcon(Canvas canvas) {
        if (icon != null && !icon.isRecycled()) {
            float left = getWidth() * 0.5f - iconSize;
            float top = getHeight() * 0.5f - iconSize;
            // Truncating to int keeps the edges on whole pixels.
            left = (int) left;
            top = (int) top;
            float right = (int) (left + iconSize * 2.0f);
            float bottom = (int) (top + iconSize * 2.0f);
            iconBounds.set(left, top, right, bottom);
            // The source rectangle is the whole bitmap, so it is scaled to fill the square
            // whatever its aspect ratio.
            iconSrcRect.set(0, 0, icon.getWidth(), icon.getHeight());
            canvas.drawBitmap(icon, iconSrcRect, iconBounds, paint);
        }
    }


    /**
     * Fills a pie sector (useCenter true) in translucent yellow, starting at 12 o'clock and
     * sweeping clockwise by sweepAngle.
     */
    private void drawRing(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66FFD800);
        // Inset from the width alone, reused for top and bottom; a 200-wide square view with
        // centerRadius 60 gives the oval (40,40,160,160).
        float left = (getWidth() - 2 * centerRadius) * 0.5f;
        canvas.drawArc(new RectF(left, left, getWidth() - left, getHeight() - left), -90.0f,
                sweepAngle, true, paint);
    }

    /**
     * The centre sits at (width - r, r), so a full-size dot touches the top and right edges; with
     * width 200 and r 10 the centre is (190,10).
     */
    private void drawRedDot(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF0000);
        float curRadius = redDotRadius * redDotScale;
        canvas.drawCircle(getWidth() - redDotRadius, redDotRadius, curRadius, paint);
    }


    /**
     * Stroke width, radius and alpha come from the strokeWidth, circleRadius and strokeAlpha
     * fields.
     */
    private void drawStrokeCircle(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
        paint.setAlpha(strokeAlpha);
        canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, circleRadius, paint);
        // Restores opaque alpha on the shared Paint, because drawIcon uses it for drawBitmap
        // without setting a colour and would otherwise inherit the stroke alpha.
        paint.setAlpha(0xFF);
    }

    /**
     * With no icon it shows the update prompt at update_text_size. With an icon it clears the text
     * so nothing covers the bitmap, and this also replaces any progress percentage.
     */
    private void updateText() {
        if (isIconEmpty()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.update_text_size));
            textView.setText(R.string.update_txt);
        } else {
            textView.setText(null);
        }
    }

    private boolean isIconEmpty() {
        return icon == null;
    }

    /**
     * Custom drawing happens here rather than in onDraw because a ViewGroup skips onDraw by
     * default, while dispatchDraw always runs.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // The red dot is drawn first in every state.
        drawRedDot(canvas);
        if (inProgress) {
            drawStrokeCircle(canvas);
            drawWaitIcon(canvas);
            drawRing(canvas);
            drawWhiteDot(canvas);
        } else if (icon != null) {
            drawIcon(canvas);
        } else {
            drawWaitIcon(canvas);
            drawStrokeCircle(canvas);
        }
        // Called last so the TextView draws on top of the ring, icon and dots.
        super.dispatchDraw(canvas);
    }

    /**
     * Scale is reset to 1 even when no animator exists, since cancel leaves the view at its last
     * animated scale.
     */
    public void stopScaleAnimation() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        setScaleX(1f);
        setScaleY(1f);
    }


    public void endExitAnimation() {
        if (exitAnimator != null) {
            // Listeners are removed before end() so no end callbacks fire for this forced finish.
            exitAnimator.removeAllListeners();
            exitAnimator.end();
        }
    }


    public void cancelRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    public void setIcon(Bitmap value) {
        icon = value;
    }


    /**
     * Values outside 0 to 1 are ignored with no state change. For example, 0.25 sets a 90 degree
     * sweep and formats update_progress with 25.
     */
    public void setProgress(float progress) {
        if (progress >= 0.0f && progress <= 1.0f) {
            inProgress = true;
            sweepAngle = 360.0f * progress;
            textView.setText(getResources().getString(R.string.update_progress,(int)(progress * 100)));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.update_percent_text_size));
            invalidate();
            // Called on every update; a rotate animation that is already running is not restarted.
            startRotateAnimation();
        }
    }

    /**
     * Redraws only when the scale actually changes.
     */
    public void setRedDotScale(float amount) {
        if (redDotScale != amount) {
            redDotScale = amount;
            invalidate();
        }
    }

    public void setText(CharSequence value) {
        textView.setText(value);
    }


    /**
     * Does nothing unless progress is active. On leaving progress, it restores the prompt or blank
     * text through updateText and stops the rotation.
     */
    public void stopProgress() {
        if (inProgress) {
            inProgress = false;
            updateText();
            cancelRotateAnimation();
            invalidate();
        }
    }


    // Dot that travels along the progress circle at the current rotation angle.
    private void drawWhiteDot(Canvas canvas) {
        // Maps the angle to a point on a circle of radius centerRadius around the view centre. The
        // sine is negated here and then subtracted, so the net y is centreY + sin(angle)*r: -90
        // gives the top point, 0 the right one, and the dot moves clockwise like the ring.
        float y = (float) (-Math.sin(Math.toRadians(startAngle)) * centerRadius);
        float x = (float) (Math.cos(Math.toRadians(startAngle)) * centerRadius);
        x += getWidth() * 0.5f;
        y = getHeight() * 0.5f - y;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawCircle(x, y, whiteDotRadius, paint);
    }

    /**
     * The animator is built once and reused. Later calls only try to start it, and do so only
     * while the screen is on and the keyguard is showing; otherwise it stays idle.
     */
    public void startScaleAnimation() {
        if (scaleAnimator == null) {
            // Keyframes 1, 1.06, 1, 1.03, 1 over 1200 ms on a linear repeating loop give a double
            // pulse each cycle.
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 1.06f, 1.0f,
                    1.03f, 1.0f}).setDuration(1200);
            scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnimator.setRepeatMode(ValueAnimator.RESTART);
            scaleAnimator.setInterpolator(new LinearInterpolator());
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animator) {
                    float scale = (Float) animator.getAnimatedValue();
                    WallpaperUpdateView.this.setScaleX(scale);
                    WallpaperUpdateView.this.setScaleY(scale);
                }
            });
            this.scaleAnimator = scaleAnimator;
        }
        if (KeyguardViewHostManager.getInstance().isScreenOn()
                && KeyguardViewHostManager.getInstance().isShowing()) {
            if (!scaleAnimator.isRunning()) {
                scaleAnimator.start();
            }
        }

    }

    /**
     * Centres the drawable at its intrinsic size; the variables named width and height hold the
     * right and bottom edges.
     */
    private void drawWaitIcon(Canvas canvas) {
        int x = (int) ((getWidth() - waitIcon.getIntrinsicWidth()) * 0.5f);
        int y = (int) ((getHeight() - waitIcon.getIntrinsicHeight()) * 0.5f);
        int width = x + waitIcon.getIntrinsicWidth();
        int height = y + waitIcon.getIntrinsicHeight();
        waitIcon.setAlpha((int) (iconAlpha * 255));
        waitIcon.setBounds(x, y, width, height);
        waitIcon.draw(canvas);
    }

    /**
     * Nulling the field after recycling makes dispatchDraw fall back to the wait drawable and
     * keeps the recycled bitmap from being drawn.
     */
    public void recycleIcon() {
        BitmapUtils.recycleBitmap(icon);
        icon = null;
    }

    /**
     * Reruns the whole showIcon sequence with the current bitmap; after recycleIcon that bitmap is
     * null, so the prompt text is shown.
     */
    public void reapplyIcon() {
        showIcon(icon);
    }

    /**
     * Built once and reused, with the same screen-on and showing check as the scale animation.
     */
    public void startRotateAnimation() {
        if (rotateAnimator == null) {
            // Going from -90 to 270 is one full turn every 1200 ms; each frame stores the angle
            // and invalidates for drawWhiteDot.
            ValueAnimator rotateAnimator = ValueAnimator.ofFloat(new float[]{-90.0f,
                    270.0f}).setDuration(1200);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animator) {
                    startAngle = (Float) animator.getAnimatedValue();
                    invalidate();
                }
            });
            this.rotateAnimator = rotateAnimator;
        }
        if (KeyguardViewHostManager.getInstance().isScreenOn()
                && KeyguardViewHostManager.getInstance().isShowing()) {
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.start();
            }
        }

    }

    /**
     * The icon is stored before stopProgress so that stopProgress's own updateText sees it.
     * updateText runs again because stopProgress does nothing when progress was not active.
     */
    public void showIcon(Bitmap icon) {
        endExitAnimation();
        setIcon(icon);
        stopProgress();
        updateText();
        setRedDotScale(1.0f);
        startScaleAnimation();
        invalidate();
    }

}
