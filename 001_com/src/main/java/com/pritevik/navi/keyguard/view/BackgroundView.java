/*
 * Draws a bottom-anchored vertical gradient over the view's normal content and changes the view's
 * alpha as the lock-screen pages are dragged and scrolled. The gradient takes its color and its
 * top and bottom alphas from the current wallpaper's caption through the listener registered in
 * the constructor. Its height is set directly by setBackgroundHeight, or animated by
 * onIndexChanged and animateToBackgroundHeight on one shared ValueAnimator. The isAnimating flag
 * links these calls: onIndexChanged raises it so that height updates are only recorded, and
 * animateToBackgroundHeight later animates back to the recorded height.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.BitmapUtils;

public class BackgroundView extends View implements IndexListener {
    
    private Paint paint = new Paint();
    private Rect bounds = new Rect();
    private int backgroundHeight = 0;
    private int gradientHeight = 0;
    private int scrollOffset = 0;
    private ValueAnimator heightAnimator;
    private Animator alphaAnimator;
    private int baseColor;
    private boolean isDefaultColor = true;
    private boolean isAnimating = false;
    /**
     * Top and bottom colors of the gradient; both are rebuilt by updateGradient and the bottom one
     * also during height animations.
     */
    private int[] gradientColors = new int[]{0, 0xB227282A};
    /**
     * Alpha fractions (0 to 1) that produced gradientColors, kept so height animations can start
     * from the current bottom alpha.
     */
    private float[] gradientAlphas = new float[2];
    
    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UIController.getInstance().registerViewListener("BackgroundView", scrollListener);
    }
    
    /**
     * Falls back to a fully transparent top and a half-opaque bottom when there is no wallpaper or
     * no caption.
     */
    private float[] getTransparency() {
        Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        if (wallpaper == null) {
            return new float[]{0f, 0.5f};
        }
        Caption caption = wallpaper.getCaption();
        if (caption == null) {
            return new float[]{0f, 0.5f};
        }
        return caption.getTransparency();
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The gradient is drawn after the normal view content, so it lies on top of any
        // background.
        super.draw(canvas);
        drawGradient(canvas);
    }

    /**
     * The height is always stored as the target for animateToBackgroundHeight, but while an index
     * animation runs it is not applied, so the animation is not interrupted.
     */
    public void setBackgroundHeight(int height) {
        backgroundHeight = height;
        if (isAnimating) {
            return;
        }
        cancelHeightAnimator();
        setGradientHeight(height);
    }

    private void cancelAlphaAnimator() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }

    private void setGradientHeight(int height) {
        gradientHeight = height;
        invalidate();
    }

    private void cancelHeightAnimator() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
    }

    private void drawGradient(Canvas canvas) {
        // The rectangle runs from gradientHeight pixels above the bottom edge down to the bottom;
        // a height of zero gives an empty rectangle and nothing visible.
        bounds.set(0,  getHeight() - gradientHeight, getWidth(), getHeight());
        // A new shader is built on each draw so that changed colors and heights take effect after
        // invalidate().
        LinearGradient shader = new LinearGradient(0, bounds.top, 0, bounds.bottom, gradientColors, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(bounds, paint);
    }

    private void updateGradient(int backgroundColor, float[] alphas) {
        isDefaultColor = Caption.isDefaultBackgroundColor(backgroundColor, alphas[0], alphas[1]);
        baseColor = backgroundColor;
        // Fractions become 0-255 alpha by truncation, e.g. 0.5 gives 127.
        gradientColors[0] = BitmapUtils.blendAlpha(baseColor, (int) (alphas[0] * 255));
        gradientColors[1] = BitmapUtils.blendAlpha(baseColor, (int) (alphas[1] * 255));
        gradientAlphas[0] = alphas[0];
        gradientAlphas[1] = alphas[1];
        invalidate();
    }
    
    /**
     * Receives wallpaper and scroll events from UIController and turns them into gradient colors
     * and view alpha.
     */
    private AbstractWallpaperListener scrollListener = new AbstractWallpaperListener() {
        
        @Override
        public void onWallpaperChanged(Wallpaper wallpaper) {
            Caption caption = wallpaper.getCaption();
            if (caption != null) {
                updateGradient(caption.getBackgroundColorNew(), caption.getTransparency());
            }
        }

        @Override
        public void onOffsetChanged(float xOffset, float yOffset) {
            cancelAlphaAnimator();
            float alpha = computeAlphaForOffset(xOffset);
            setAlpha(alpha);
        }

        @Override
        public void onPositionSelected(int pos) {
            // Ignores repeats of the same position, and never fades when the caption uses the
            // default background color.
            if (scrollOffset == pos) {
                return;
            }
            if (isDefaultColor) {
                return;
            }
            cancelAlphaAnimator();
            scrollOffset = pos;
            // Alpha falls linearly to zero at half the screen width in either direction, e.g.
            // width 1080 and pos 270 or -270 give 1 - 270/540 = 0.5.
            float alpha = 1.0f - Math.abs(pos / (DataCacheBase.getScreenWidth(getContext()) * 0.5f));
            setAlpha(alpha);
        }

        @Override
        public void onShow() {
            cancelAlphaAnimator();
        }

        @Override
        public void onHide() {
            cancelAlphaAnimator();
            setAlpha(1.0f);
            scrollOffset = 0;
        }

        @Override
        public void onDragged(float xDistance, float yDistance) {
            cancelAlphaAnimator();
            float alpha = computeAlphaForOffset(xDistance);
            setAlpha(alpha);
        }

        @Override
        public void onScrollEnd() {
            cancelAlphaAnimator();
            // Fades back to full alpha over 600 ms only if a position had faded the view, the host
            // is at its home position and the color is not the default.
            if (scrollOffset != 0 && KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion() && !isDefaultColor) {
                fadeInAlpha(0, 600);
            }
            scrollOffset = 0;
        }

        @Override
        public void onRefresh() {
            if (KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion()) {
                setAlpha(1.0f);
            }
        }
        
    };
    
    /**
     * Alpha falls linearly over the first 15% of the screen height, e.g. height 2000 gives 300, so
     * an offset of 150 yields 0.5 and any offset over 300 yields 0.
     */
    private float computeAlphaForOffset(float xOffset) {
        float height = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
        float from = height * 0.15f;
        if (xOffset <= from) {
            return 1f - xOffset / from;
        }
        return 0f;
    }
    
    private void fadeInAlpha(long delay, long duration) {
        if (!KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion()) {
            return;
        }
        // Animates alpha from its current value to 1; the animator is kept so later scroll events
        // can cancel it.
        Animator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.start();
        alphaAnimator = animator;
    }

    @Override
    public void onIndexChanged(int index) {
        // Blocks setBackgroundHeight from applying heights until animateToBackgroundHeight clears
        // the flag.
        isAnimating = true;
        if (heightAnimator == null) {
            heightAnimator = new ValueAnimator();
        }
        final float startAlpha = gradientAlphas[1];
        // The bottom alpha only moves up, to at least 0.5: 0.3 animates to 0.5, while 0.7 stays at
        // 0.7.
        final float endAlpha = Math.max(0.5f, gradientAlphas[1]);
        // The animator is shared, so earlier listeners are removed to keep one listener per run.
        heightAnimator.removeAllUpdateListeners();
        // Starts from the current gradientHeight so the change is continuous, and animates toward
        // the value passed as index over 300 ms.
        heightAnimator.setIntValues(gradientHeight, index);
        heightAnimator.setDuration(300L);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = startAlpha + (endAlpha - startAlpha) * animation.getAnimatedFraction();
                gradientAlphas[1] = alpha;
                gradientColors[1] = BitmapUtils.blendAlpha(baseColor, (int) (alpha * 255));
                setGradientHeight((Integer) animation.getAnimatedValue());
            }
        });
        heightAnimator.start();
    }

    public void animateToBackgroundHeight() {
        if (heightAnimator == null) {
            heightAnimator = new ValueAnimator();
        }
        final float startAlpha = gradientAlphas[1];
        // The bottom alpha returns to the caption's value, or to 0.5 with no caption.
        final float endAlpha = getTransparency()[1];
        heightAnimator.removeAllUpdateListeners();
        // Targets the height last passed to setBackgroundHeight, including any received while
        // isAnimating was set.
        heightAnimator.setIntValues(gradientHeight, backgroundHeight);
        heightAnimator.setDuration(300L);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = startAlpha + (endAlpha - startAlpha) * animation.getAnimatedFraction();
                gradientAlphas[1] = alpha;
                gradientColors[1] = BitmapUtils.blendAlpha(baseColor, (int) (alpha * 255));
                setGradientHeight((Integer) animation.getAnimatedValue());
            }
        });
        heightAnimator.start();
        isAnimating = false;
    }
    


}
