/*
 * Stateless static helpers for views: window bounds from location plus measured size,
 * unconstrained measuring, starting and stopping AnimationDrawable frames, shrinking text to fit a
 * width, fade-in, and a fade factor from a touch x position. The visibility, animation, child,
 * fade-in, text-width and setVisibilitySafe helpers check for null. The bounds, measure and
 * fitTextSize helpers use their view directly and throw on null.
 */
package com.pritevik.navi.keyguard.view.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.storylocker.data.DataCacheBase;

public class ViewUtils2
{
    private static final int MEASURE_SPEC_MODE_UNSPECIFIED = View.MeasureSpec.UNSPECIFIED;
    /**
     * With UNSPECIFIED mode the parent sets no limit, so the view measures to the size it wants
     * for itself.
     */
    private static final int MEASURE_SPEC_SIZE_UNSPECIFIED = View.MeasureSpec.UNSPECIFIED;

    /**
     * 将指定View在Window中的位置信息填充到Rect对象中，该方法应该在View初始化完成之后调用。
     */
    public static void fillWindowBounds(View view, Rect windowBounds) {
        int[] positions = new int[2];
        view.getLocationInWindow(positions);

        int left = positions[0];
        int top = positions[1];
        // Uses the measured size, not the laid-out size, so before a measure pass the rect has
        // zero width and height.
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        windowBounds.set(left, top, right, bottom);
    }

    /**
     * 获取指定View在Window中的位置信息，该方法应该在View初始化完成之后调用。
     */
    public static Rect getWindowBounds(View view) {
        Rect windowBounds = new Rect();
        fillWindowBounds(view, windowBounds);
        return windowBounds;
    }

    public static boolean isVisibleView(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static int measureHeight(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(MEASURE_SPEC_SIZE_UNSPECIFIED, MEASURE_SPEC_MODE_UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(MEASURE_SPEC_SIZE_UNSPECIFIED, MEASURE_SPEC_MODE_UNSPECIFIED);

        // This replaces the view's measured width and height from the last layout pass until the
        // next measure.
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    public static int measureWidth(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(MEASURE_SPEC_SIZE_UNSPECIFIED, MEASURE_SPEC_MODE_UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(MEASURE_SPEC_SIZE_UNSPECIFIED, MEASURE_SPEC_MODE_UNSPECIFIED);

        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth();
    }

    public static void stopAnimation(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }
    }

    public static void startAnimation(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }
    }

    public static void fitTextSize(TextView textView, String text, float textViewWidth, float fontSizeBase, float fontSizeMin) {
        float availableTextViewWidth = textViewWidth - textView.getPaddingLeft() - textView.getPaddingRight();

        // The text is measured with a new default Paint, not the TextView's own paint, so the
        // TextView's typeface and style are not applied to the fit.
        Paint paint = new Paint();
        float endSize = fontSizeMin;
        float startSize = fontSizeBase;
        // Binary search between fontSizeMin and fontSizeBase. Example: base 40, min 10 gives a
        // first test at 25; if the text fits, endSize becomes 25 and the next test is 32.5. The
        // loop stops once the gap is at most 0.5. endSize ends as the largest tested size that
        // fit, or fontSizeMin if none did, so the text can still overflow at the minimum.
        while (startSize - endSize > 0.5f) {
            float fontSize = (startSize + endSize) / 2.0f;
            paint.setTextSize(fontSize);
            if (paint.measureText(text) >= availableTextViewWidth) {
                startSize = fontSize;
            } else {
                endSize = fontSize;
            }
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, endSize);
        textView.setText(text);
    }

    public static boolean hasChildView(View parentView, View childView) {
        // indexOfChild looks only at direct children, so deeper descendants return false.
        return parentView instanceof ViewGroup && ((ViewGroup)parentView).indexOfChild(childView) != -1;
    }

    public static void fadeIn(View view) {
        if (view == null) {
            return;
        }

        ViewPropertyAnimator animator = view.animate();
        // Cancels any running animation, such as a fade-out, so it cannot override this one. The
        // fade then runs from the current alpha to 1 over 200 ms.
        animator.cancel();

        animator.alpha(1.0f).setDuration(200).start();
        view.setVisibility(View.VISIBLE);
    }

    public static float calcFadeFactor(Context context, int eventPointX) {
        float middleX = DataCacheBase.getScreenWidth(context) * 0.5f;
        float  eventPointXNear = Math.abs(eventPointX);

        if (eventPointXNear > middleX) {
            return 0.0f;
        }

        // Quadratic falloff: 1 at x = 0, 0 at the screen middle. Example: width 1080 gives middle
        // 540; x = 270 gives (270 - 540)² / 540² = 0.25. A negative x is mirrored by abs, and any
        // x past the middle gives 0.
        return (float)((Math.pow(eventPointXNear - middleX, 2)) / (Math.pow(middleX, 2)));
    }

    /**
     * 测量给定的文本在指定的TextView上应该占有的宽度。
     */
    public static float measureTextWidth(TextView textView, String text) {
        if (text == null || textView == null) {
            return 0.0f;
        } else {
            // Uses the TextView's own paint, so its current text size and typeface apply.
            return textView.getPaint().measureText(text);
        }
    }

    public static void setVisibilitySafe(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }
}
