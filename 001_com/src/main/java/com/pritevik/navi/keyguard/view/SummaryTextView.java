/*
 * Shows a wallpaper's caption as styled, clickable text and can fade the text out from a given
 * height. bindCaption builds the text with CaptionBuilder and installs HighlightLinkMovementMethod
 * so the spans respond to touch. setGradientValue puts a vertical shader on the text paint. The
 * animator listener removes that shader when an animation ends.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.navi.keyguard.details.assist.SourceLinkClickHelper;
import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.details.assist.WallpaperDetailLinkClickHelper;

public class SummaryTextView extends SpanTextView {
    private float gradientValue = 1f;
    /**
     * Height in pixels of the fade from opaque to clear; the constructor replaces the default with
     * a dimension resource.
     */
    private float strokeWidth = 10.0f;

    public SummaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStrokeWidth(context);
    }

    private void initStrokeWidth(Context context) {
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.summary_gradient_stroke_width);
    }

    public void bindCaption(Wallpaper wallpaper, SourceLinkClickHelper listener, WallpaperDetailLinkClickHelper notifier) {
        // A null wallpaper leaves the current text and movement method unchanged.
        if (wallpaper != null) {
            setText(new CaptionBuilder(getContext(), wallpaper, listener, notifier));
            setMovementMethod(HighlightLinkMovementMethod.getInstance());
            setHighlightColor(Color.TRANSPARENT);
        }
    }

    public float getGradientValue() {
        return gradientValue;
    }

    public void setGradientValue(float value) {
        // An unchanged value is ignored, so the first call with the starting value 1 builds no
        // shader.
        if (gradientValue != value) {
            gradientValue = value;
            // Example: a measured height of 200, a value of 0.5 and a stroke of 10 give a fade
            // from 100 to 110; CLAMP keeps text above 100 white and text below 110 fully clear.
            float start = getMeasuredHeight() * gradientValue;
            float end = start + strokeWidth;
            LinearGradient gradient = new LinearGradient(0, start, 0, end,
                    new int[]{Color.WHITE, Color.WHITE & 0x00FFFFFF}, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
            invalidate();
        }
    }

    /**
     * When an animation ends, it removes the shader so the text draws with its normal paint again.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            getPaint().setShader(null);
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    };

    /**
     * Returns the same marker that CaptionBuilder puts in front of the image source.
     */
    public String getCompany() {
        return " ©";
    }


    /**
     * Builds the caption text: the content with a highlight span that does nothing on click, then
     * " ©" and the image source, styled and made clickable when the caption allows it. A missing
     * caption leaves the builder empty.
     */
    public static class CaptionBuilder extends SpannableStringBuilder {

        public CaptionBuilder(final Context context, final Wallpaper wallpaper, final SourceLinkClickHelper listener, final WallpaperDetailLinkClickHelper notifier) {
            Caption caption = wallpaper.getCaption();
            if (caption == null) {
                return;
            }

            // Summary
            if (!TextUtils.isEmpty(caption.getContent())) {
                append(caption.getContent());
                // The span is set before the source is appended, so it covers only the content;
                // with an exclusive end it does not grow over the text appended after it.
                setSpan(new TouchHighlightSpan(Color.WHITE, 0xAAFFFFFF) {
                    @Override
                    public void onClick(View widget) {
                    }
                }, 0, length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // COPYRIGHT ©
            String source = caption.getImgSource();
            if (!TextUtils.isEmpty(source)) {
                append(" ©").append(source);
                int start = length();
                // Example: content "Sea" and source "ABC" give length 8, so sourceStart is 8 - 3 -
                // 1 = 4. The range covers "©ABC" and leaves out the leading space.
                int sourceStart = start - source.length() - 1;
                int sourceMode = caption.getImgSourceMode();
                setSpan(new TextAppearanceSpan(context, R.style.SourseTextAppearance), sourceStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The source becomes clickable in mode 1 only when there is a URL, and in mode 2
                // always; in other modes it is only styled.
                if ((sourceMode == 1 && !TextUtils.isEmpty(caption.getImgSourceUrl()))
                        || sourceMode == 2) {
                    // 加载点击事件
                    int pressedColor = context.getResources().getColor(R.color.img_source_pressed);
                    int unpressedColor = context.getResources().getColor(R.color.img_source_normal);
                    setSpan(new SourceLinkSpan(this, unpressedColor, pressedColor, listener, wallpaper),
                            sourceStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
