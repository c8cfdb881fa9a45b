/*
 * Draws a vertical linear gradient band anchored to the bottom edge of this view, on top of what
 * the superclass draws, and changes the whole view's alpha from scroll and page callbacks of a
 * listener registered with BottomMenuHelper in the constructor. The band's drawn height
 * (currentHeight) and the alpha of its bottom color are driven by one reused ValueAnimator.
 * animateToHeight locks the height so setBackgroundHeight only records its target, and
 * animateToBackgroundHeight animates back to that recorded target and clears the lock.
 * gradientColors and transparencyRange are shared state written by both animators' callbacks and
 * by applyCaptionColors when the wallpaper changes.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.BitmapUtils;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardHelper;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.BottomMenuHelper;
import display.ScreenUtils;

public class BackgroundView extends View implements BackgroundController {
    private Paint paint = new Paint();
    private Rect gradientBounds = new Rect();
    private ValueAnimator gradientAnimator;
    /**
     * backgroundHeight is the target last given to setBackgroundHeight; currentHeight is the
     * height actually drawn, measured up from the bottom edge.
     */
    private int backgroundHeight = 0;
    private int currentHeight = 0;
    /**
     * Last horizontal page offset acted on; it only changes while a non-default caption color is
     * in use.
     */
    private int lastOffset = 0;
    /**
     * 当前渐变颜色Color数组
     */
    private int[] gradientColors;
    /**
     * 当前颜色透明度值取值范围，index=0为起始，index=1为结束位置透明度
     */
    private float[] transparencyRange;
    /**
     * 渐变色基础颜色
     */
    private int backgroundColor;
    private boolean isDefaultColor = true;
    /**
     * Set by animateToHeight and cleared by animateToBackgroundHeight; while set,
     * setBackgroundHeight stores the target without touching currentHeight.
     */
    private boolean heightLocked = false;
    private Animator fadeAnimator;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed default stops until applyCaptionColors replaces them; transparencyRange starts as
        // zeros, so an animation run before any caption arrives starts its alpha from 0.
        gradientColors = new int[]{0x00000000, 0xB227282A};
        transparencyRange = new float[2];
        BottomMenuHelper.getInstance().registerListener("BackgroundView", scrollListener);
    }

    /**
     * Falls back to {0.0, 0.5} when there is no current wallpaper or caption; callers read only
     * index 1, the end transparency.
     */
    private float[] getTransparency() {
        float transparency[] = new float[]{0.0f, 0.5f};

        Wallpaper wallpaper = KeyguardHelper.getCurrentWallpaper();
        if (wallpaper != null) {
            Caption caption = wallpaper.getCaption();
            if (caption != null) {
                transparency = caption.getTransparency();
            }
        }
        return transparency;
    }

    private void cancelGradientAnimator() {
        if (gradientAnimator != null) {
            gradientAnimator.cancel();
        }
    }

    private void drawGradient(Canvas canvas) {
        // Full-width rectangle from (height - currentHeight) to the bottom; for example, a 2000 px
        // tall view with currentHeight 600 gets top 1400.
        gradientBounds.set(0, getHeight() - currentHeight, getWidth(), getHeight());
        // A new shader is built on each draw because the bounds move; with null positions the
        // colors spread evenly, so gradientColors[0] sits at the band's top and gradientColors[1]
        // at the bottom.
        LinearGradient linearGradient = new LinearGradient(0, gradientBounds.top, 0, gradientBounds.bottom, gradientColors, null, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawRect(gradientBounds, paint);
    }

    private void cancelFadeAnimator() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    /**
     * Runs for 300 ms from currentHeight to the stored backgroundHeight, and the bottom alpha from
     * transparencyRange[1] to the current wallpaper's end transparency. The lock is cleared at
     * start, not on end, so a setBackgroundHeight call during the run cancels it and jumps
     * straight to the new height.
     */
    public void animateToBackgroundHeight() {
        if (gradientAnimator == null) {
            gradientAnimator = new ValueAnimator();
        }

        // This is the same array, not a copy; start is read here before any update callback writes
        // index 1.
        float[] lastTransparencyRange = transparencyRange;
        final float start = lastTransparencyRange[1];
        final float end = getTransparency()[1];
        gradientAnimator.setIntValues(currentHeight, backgroundHeight);
        gradientAnimator.setDuration(300);
        // the animator is reused, so drop listeners from earlier runs
        gradientAnimator.removeAllUpdateListeners();
        gradientAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            // For example, start 0.2, end 0.5 and progress 0.5 give alpha 0.35, and an alpha byte
            // of (int)(0.35 * 255) = 89.
            float alpha = start + (end - start) * progress;
            transparencyRange[1] = alpha;
            gradientColors[1] = BitmapUtils.blendAlpha(backgroundColor, (int) (alpha * 255));
            setCurrentHeight((Integer) animation.getAnimatedValue());
        });
        gradientAnimator.start();
        heightLocked = false;
    }

    /**
     * The target is always recorded. When unlocked it is applied at once, with any running
     * animation cancelled first so its callbacks can't overwrite the new height.
     */
    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
        if (!heightLocked) {
            cancelGradientAnimator();
            setCurrentHeight(backgroundHeight);
        }
    }

    private void setCurrentHeight(int heightValue) {
        currentHeight = heightValue;
        invalidate();
    }

    /**
     * Fades linearly over the first 15% of the screen height including virtual keys; for a 2000 px
     * screen the band is 300 px, so an offset of 150 gives 0.5, and offsets past 300 give 0.
     */
    private float alphaForOffset(float offset) {
        float heightPercent = 0.15f;
        float height = heightPercent * ScreenUtils.getScreenHeightContainsVirtualKeyHeight(getContext());
        if (offset <= height) {
            return 1.0f - (offset / height);
        } else {
            return 0.0f;
        }
    }

    private BottomAreaListener scrollListener = new BottomAreaListener() {

        @Override
        public void onScrollProgress(float totalOffsetY, float mOffsetY) {
            // Any fade animation is cancelled first so it cannot override the alpha set from the
            // scroll position.
            cancelFadeAnimator();
            float alpha = alphaForOffset(totalOffsetY);
            setAlpha(alpha);
        }

        @Override
        public void onScrollSettled(float offsetY, float mOffsetY) {
            cancelFadeAnimator();
            float alpha = alphaForOffset(offsetY);
            setAlpha(alpha);
        }

        @Override
        public void onPageSelected(int offsetX) {
            if (lastOffset != offsetX) {
                if (!isDefaultColor) {
                    cancelFadeAnimator();
                    lastOffset = offsetX;
                    // Alpha is 1 at offset 0 and 0 at half the screen width; for a width of 1080,
                    // offsetX 270 gives 1 - 270/540 = 0.5.
                    float alpha = 1 - Math.abs(offsetX / (ScreenUtils.getScreenWidth(getContext()) * 0.5f));
                    setAlpha(alpha);
                }
            }

        }

        @Override
        public void onWallpaperChanged(Wallpaper wallpaper) {
            // A caption-less wallpaper leaves the current colors in place.
            Caption caption = wallpaper.getCaption();
            if (caption != null) {
                applyCaptionColors(caption.getBackgroundColorNew(), caption.getTransparency());
            }
        }
    };

    /**
     * Expects a two-element array, [0] for the top stop and [1] for the bottom; each fraction is
     * scaled to 0-255 and truncated, so 0.5 becomes 127.
     */
    private void applyCaptionColors(int colorNew, float[] colorTransparency) {
        isDefaultColor = Caption.isDefaultBackgroundColor(colorNew, colorTransparency[0], colorTransparency[1]);
        backgroundColor = colorNew;
        gradientColors[0] = BitmapUtils.blendAlpha(backgroundColor, (int) (colorTransparency[0] * 255));
        gradientColors[1] = BitmapUtils.blendAlpha(backgroundColor, (int) (colorTransparency[1] * 255));
        transparencyRange[0] = colorTransparency[0];
        transparencyRange[1] = colorTransparency[1];

        invalidate();
    }

    @Override
    public void animateToHeight(int height) {
        heightLocked = true;
        if (gradientAnimator == null) {
            gradientAnimator = new ValueAnimator();
        }
        float[] lastTransparencyRange = transparencyRange;
        final float start = lastTransparencyRange[1];
        final float end = Math.max(0.5f, lastTransparencyRange[1]);
        gradientAnimator.setIntValues(currentHeight, height);
        gradientAnimator.setDuration(300);
        // the animator is reused, so drop listeners from earlier runs
        gradientAnimator.removeAllUpdateListeners();
        gradientAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            float alpha = start + (end - start) * progress;
            transparencyRange[1] = alpha;
            gradientColors[1] = BitmapUtils.blendAlpha(backgroundColor, (int) (alpha * 255));
            setCurrentHeight((Integer) animation.getAnimatedValue());
        });
        gradientAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super.draw so the gradient covers the view's own background.
        super.draw(canvas);
        drawGradient(canvas);
    }
}
