/*
 * A download-style button built on RelativeLayout that centers one single-line TextView label and
 * changes it either at once or through a short fade. Animated changes run a fade-out, swap the
 * text when it ends, then fade back in, and keep the animators in fields so the next change can
 * end the previous fade-out first. setProgress stores progress values, which dispatchDraw turns
 * into a track, bars and a pressed tint beneath the label when customDraw is set; otherwise only
 * the children are drawn.
 */
package com.pritevik.navi.keyguard.appdownload.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.ColorUtils;

public class DownloadButton extends RelativeLayout {

    private TextView textView;
    private int maxProgress = 100;
    /**
     * -1 marks "no progress yet"; in the custom-draw branch any value not strictly between 0 and
     * maxProgress, this one included, paints a solid idle or pressed fill instead of bars.
     */
    private int progress = -1;
    private int secondProgress = -1;
    private Rect fullRect;
    private Rect progressRect;
    private Rect secondProgressRect;
    private boolean customDraw = false;

    private final int idleColor = ColorUtils.parseColor("#FFFFD800");
    private final int pressedOverlayColor = ColorUtils.parseColor("#22000000");

    //进度条底色
    private final int trackColor = ColorUtils.parseColor("#ffebebeb");
    private final int secondProgressColor = ColorUtils.parseColor("#75FFD800");
    private final int progressColor = ColorUtils.parseColor("#FFFFD800");
    private final int pressedColor = ColorUtils.parseColor("#ffE6C300");

    private Paint idlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint secondProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pressedOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownloadButton(Context context) {
        this(context,null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        customDraw = false;
        initPaints();
    }

    /**
     * Colors, the DARKEN mode and the three Rects are prepared only when customDraw is true, and
     * dispatchDraw's custom branch relies on them; the label is created either way.
     */
    private void initPaints() {
        if (customDraw) {
            idlePaint.setColor(idleColor);
            trackPaint.setColor(trackColor);
            progressPaint.setColor(secondProgressColor);
            secondProgressPaint.setColor(progressColor);
            pressedPaint.setColor(pressedColor);
            pressedOverlayPaint.setColor(pressedOverlayColor);

            // DARKEN keeps the darker of overlay and destination per channel, so the translucent
            // black tint shades the bars beneath instead of replacing them.
            pressedOverlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
            fullRect = new Rect();
            progressRect = new Rect();
            secondProgressRect = new Rect();
        }

        initTextView();
    }

    private void initTextView() {
        textView = new TextView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which switches the CENTER_IN_PARENT rule on.
        params.addRule(CENTER_IN_PARENT, -1);
        addView(textView, params);
        // The label string is looked up by name in the app's own package at runtime; getIdentifier
        // returns 0 when no such resource exists, and setText(0) then throws
        // Resources.NotFoundException.
        int stringId = getResources().getIdentifier("detail_page_download", "string",
                getContext().getPackageName());
        textView.setText(stringId);
        textView.setTextColor(ColorUtils.parseColor("#ff000000"));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Sized in density-independent pixels here, while setTextSize below uses TextView's
        // scaled-pixel default.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
    }

    private void setText(int stringId) {
        setTextWithAlphaAnimate(stringId);
    }

    private void setText(String text) {
        setTextWithAlphaAnimate(text);
    }

    private void setTextWithAlphaAnimate(int stringId) {
        setTextWithAlphaAnimate(getResources().getString(stringId));
    }

    /**
     * With eventAnim false the label is set at once and a running fade is not ended, so that
     * fade's end callback can later overwrite this text.
     */
    public void setTextById(int stringId, boolean eventAnim) {
        if (eventAnim) {
            setTextWithAlphaAnimate(stringId);
        } else {
            textView.setText(stringId);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (!customDraw) {
            super.dispatchDraw(canvas);
            return;
        }

        //整个区域矩形
        fullRect.set(0,0, getWidth(), getHeight());
        // Bar widths scale the view width by value / maxProgress in integer math: width 200,
        // progress 50, max 100 gives 100 px, and secondProgress 40 gives 80 px; a zero maxProgress
        // throws here.
        progressRect.set(0, 0, getWidth() * progress / maxProgress, getHeight());
        secondProgressRect.set(0, 0, getWidth() * secondProgress / maxProgress, getHeight());

        //进度在0和最大值之间
        if (progress > 0 && progress < maxProgress) {
            // Track first, then both bars over it, so later rectangles cover earlier ones where
            // they overlap.
            canvas.drawRect(fullRect, trackPaint);
            canvas.drawRect(progressRect, progressPaint);
            canvas.drawRect(secondProgressRect, secondProgressPaint);
            if (isPressed()) {
                canvas.drawRect(fullRect, pressedOverlayPaint);
            }
        } else {
            if (isPressed()) {
                canvas.drawRect(fullRect, pressedPaint);
            } else {
                canvas.drawRect(fullRect, idlePaint);
            }
        }

        // Children are drawn after the fills so the label stays on top of the background.
        super.dispatchDraw(canvas);
    }

    ObjectAnimator selfAnimator;
    ObjectAnimator textFadeOut;
    AnimatorSet animatorSet;

    private void setTextWithAlphaAnimate(String text) {
        DebugLogUtil.d("DownloadButton","text1: " + textView.getText() + " text2: " + text);
        // Returning on equal text keeps repeated calls with the current label from restarting the
        // fade.
        if (textView.getText().equals(text)) {
            return ;
        }

        // end() jumps a running fade-out to its final value and fires its onAnimationEnd, so the
        // earlier pending text is applied before the new sequence starts.
        if (textFadeOut != null) {
            textFadeOut.end();
        }
        if (selfAnimator != null) {
            selfAnimator.end();
        }

        animatorSet = new AnimatorSet();

        textFadeOut = ObjectAnimator.ofPropertyValuesHolder(textView);
        selfAnimator = ObjectAnimator.ofPropertyValuesHolder(DownloadButton.this);
        // Fades the label from full to 0.3 alpha over 120 ms; the text is swapped only when this
        // half finishes.
        PropertyValuesHolder alphaValues = PropertyValuesHolder.ofFloat("alpha",
                1.0f, 0.3f);
        textFadeOut.setValues(alphaValues);
        textFadeOut.setDuration(120);
        textFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //最终要设置的文本
                DebugLogUtil.d("DownloadButton","onAnimationEnd text: " + text);
                // The swap happens at lowest opacity, between the two halves, so the change is
                // hidden by the dimmed label.
                textView.setText(text);
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ObjectAnimator textFadeIn = ObjectAnimator.ofPropertyValuesHolder(textView);
        ObjectAnimator.ofPropertyValuesHolder(DownloadButton.this);
        PropertyValuesHolder alphaValues2 = PropertyValuesHolder.ofFloat("alpha",
                0.3f, 1.0f);
        textFadeIn.setValues(alphaValues2);
        textFadeIn.setDuration(120);
        // before() starts the fade-in only after the fade-out ends, giving 240 ms in total.
        animatorSet.play(textFadeOut).before(textFadeIn);
        animatorSet.start();
    }

    /**
     * 设置文本,可选择是否使用渐变动画
     */
    public void setTextAnimated(String text, boolean eventAnim) {
        if (eventAnim) {
            setText(text);
        } else {
            textView.setText(text);
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int getSecondProgress() {
        return secondProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Neither re-clamps the stored progress nor redraws; the new maximum takes effect on the next
     * setProgress and draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Pressed state only changes the custom-draw fills, so a redraw is queued only in that
        // mode.
        if (customDraw) {
            postInvalidate();
        }
    }

    /**
     * Clamps only from above: 150 with max 100 becomes 100 and secondProgress 100 - 100/5 = 80,
     * while 50 gives 40; negative values pass through unchanged.
     */
    public void setProgress(int progress) {
        if (!customDraw) {
            this.progress = Math.min(progress, maxProgress);
            this.secondProgress = this.progress - (this.progress / 5);
            DebugLogUtil.d("DownloadButton","setProgress progress: " + this.progress);
            postInvalidate();
        }
    }

    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }

    public void setTextFont(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels, so this size follows the user's font scale,
     * unlike the 11 dip set at creation.
     */
    public void setTextSize(float textSize) {
        textView.setTextSize(textSize);
    }
}
