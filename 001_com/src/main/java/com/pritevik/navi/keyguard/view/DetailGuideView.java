/*
 * Draws a guide overlay that dims the whole view except a rounded highlight rectangle, outlines
 * that rectangle with a dashed border, and loops a tap hint inside it made of a hand, a caption
 * that lifts and three pulsing white circles. The host calls setClickLinkGuideStyle and then
 * updateHighlight. updateHighlight stores the rectangle, derives the circle centre, repositions
 * the child views and starts the loop. The animator update listeners write the radius fields and
 * call invalidate, and dispatchDraw reads those fields together with guideStyle. A touch that goes
 * down outside the rectangle is swallowed, one inside is not claimed, setVisibility pauses or
 * resumes the single live animator, and detaching cancels it.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.smart.system.keyguard.R;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 详情页引导动画
 */
public class DetailGuideView extends RelativeLayout {
    private static final String TAG = "DetailGuideView";
    private float firstCircleRadius = 0; // 最内部白色实心圆半径
    private float secondCircleRadius = 0;// 中间白色实心圆半径
    private float thirdCircleRadius = 0;// 外部白色空心圆半径

    /**
     * Base alpha of each circle's paint. The fade-out scales these toward 0, and its end listener
     * restores them so the next loop starts at full strength.
     */
    private int firstCircleAlpha = 127;
    private int secondCircleAlpha = 51;
    private int thirdCircleAlpha = 25;

    /**
     * Null until updateHighlight runs. dispatchDraw skips the dim and the border while it is null,
     * but onTouchEvent reads it without a check, so updateHighlight has to come before any touch.
     */
    private RectF highlightRect; // 需要高亮显示的区域

    /**
     * Not assigned in this class, so it stays 0 and the first circle expands from nothing.
     */
    private float firstCircleMinRadius;
    private float firstCircleMaxRadius;
    private float secondCircleMaxRadius;
    private float thirdCircleMinRadius; // 与secondCircleMaxRadius相等
    private float thirdCircleMaxRadius;
    private float circleStrokeWidth;
    /**
     * Circle centre, set by updateHighlight at 40% across and 40% down the highlight rectangle.
     */
    private float centerX;
    private float centerY;

    /**
     * Shared by the cleared hole and the dashed border so their corners match. initPaints reads it
     * from the same dimension as the dash on-length.
     */
    private int cornerRadius;
    private int brokenLineWidth;

    private Paint borderPaint; // 高亮区域边框
    private Paint firstCirclePaint; // 实心圆
    private Paint secondCirclePaint;
    private Paint thirdCirclePaint; // 空心圆
    private PorterDuffXfermode clearMode; // 用于挖空高亮显示的区域
    private Path highlightPath; // 边框路径
    private PathEffect dashEffect;

    private TextView clickLinkText;
    private TextView gotItText;
    private ImageView handImage;

    /**
     * Must be set through setClickLinkGuideStyle before the first draw, because dispatchDraw calls
     * isShowAgain on it without a null check.
     */
    private Guide.ClickLinkOptions guideStyle;
    /**
     * The one looping guide AnimatorSet. It is null before the first start and after
     * cancelAnimator, and startAnimator reuses it while it is running or paused.
     */
    private Animator currentAnimator;

    /**
     * Paints and dimensions are loaded here, before onFinishInflate binds the child views that the
     * animators target.
     */
    public DetailGuideView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initPaints();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);

        // Only ACTION_DOWN is filtered. A down outside the highlight returns true, so the overlay
        // consumes the gesture. A down inside returns false, so this view does not claim it. Later
        // actions return the RelativeLayout result.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 只有高亮区域允许响应事件
            float x = event.getX();
            float y = event.getY();
            if (!highlightRect.contains(x, y)) {
                DebugLogUtil.d("Guide", String.format("onTouchEvent !contains(%.2f, %.2f)", x, y));
                return true;
            } else {
                DebugLogUtil.d("Guide", String.format("onTouchEvent contains(%.2f, %.2f)", x, y));
                return false;
            }
        }
        return ret;
    }

    /**
     * Clearing the field after cancel makes the next startAnimator build a new set instead of
     * trying to resume the cancelled one.
     */
    private void cancelAnimator() {
        DebugLogUtil.d(TAG, "cancelAnimator");
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    /**
     * The first and second circles grow for 200 ms each, with the second starting 100 ms later.
     * The outer ring grows outward from secondCircleMaxRadius once the second circle finishes, so
     * the whole expand phase spans 500 ms (100 + 200 + 200).
     */
    private Animator createExpandAnimator() {
        AnimatorSet expandAnimator = new AnimatorSet();

        DecelerateInterpolator expandInterpolator = new DecelerateInterpolator();

        ValueAnimator expandFirstCircleAnimator = ValueAnimator.ofFloat(firstCircleMinRadius, firstCircleMaxRadius).setDuration(200);
        expandFirstCircleAnimator.setInterpolator(expandInterpolator);
        expandFirstCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstCircleRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator expandSecondCircleAnimator = ValueAnimator.ofFloat(0, secondCircleMaxRadius).setDuration(200);
        expandSecondCircleAnimator.setInterpolator(expandInterpolator);
        expandSecondCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                secondCircleRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        expandSecondCircleAnimator.setStartDelay(100); // 慢0.1s
        ValueAnimator expandThirdCircleAnimator = ValueAnimator.ofFloat(thirdCircleMinRadius, thirdCircleMaxRadius).setDuration(200);
        expandThirdCircleAnimator.setInterpolator(expandInterpolator);
        expandThirdCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thirdCircleRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        expandAnimator.play(expandFirstCircleAnimator).with(expandSecondCircleAnimator);
        expandAnimator.play(expandThirdCircleAnimator).after(expandSecondCircleAnimator);
        return expandAnimator;
    }

    /**
     * Uses the same timing as the expand phase (500 ms) while it shrinks the radii. Each paint's
     * alpha is its base times one minus the interpolated fraction, so the first circle at fraction
     * 0.5 gets (int)(127 * 0.5) = 63.
     */
    private Animator createFadeOutAnimator() {
        AnimatorSet fadeOutAnimator = new AnimatorSet();
        // 0.2s
        ValueAnimator fadeOutFirstCircleAnimator = ValueAnimator.ofFloat(firstCircleMaxRadius, 0).setDuration(200);
        fadeOutFirstCircleAnimator.setInterpolator(new DecelerateInterpolator());
        fadeOutFirstCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstCircleRadius = (float) animation.getAnimatedValue();
                int newAlppha = (int) (firstCircleAlpha * (1 - animation.getAnimatedFraction()));
                firstCirclePaint.setAlpha(newAlppha);
                invalidate();
            }
        });

        ValueAnimator fadeOutSecondCircleAnimator = ValueAnimator.ofFloat(secondCircleMaxRadius,
                0).setDuration(200);
        fadeOutSecondCircleAnimator.setInterpolator(new AccelerateInterpolator());
        fadeOutSecondCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                secondCircleRadius = (float) animation.getAnimatedValue();
                int newAlppha = (int) (secondCircleAlpha * (1 - animation.getAnimatedFraction()));
                secondCirclePaint.setAlpha(newAlppha);
                invalidate();
            }
        });
        fadeOutSecondCircleAnimator.setStartDelay(100); // 慢0.1s
        // The outer ring shrinks back to thirdCircleMinRadius, the radius at which dispatchDraw
        // stops drawing it.
        ValueAnimator fadeOutThirdCircleAnimator = ValueAnimator.ofFloat(thirdCircleMaxRadius, thirdCircleMinRadius).setDuration(200);
        fadeOutThirdCircleAnimator.setInterpolator(new AccelerateInterpolator());
        fadeOutThirdCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thirdCircleRadius = (float) animation.getAnimatedValue();
                int newAlppha = (int) (thirdCircleAlpha * (1 - animation.getAnimatedFraction()));
                thirdCirclePaint.setAlpha(newAlppha);
                invalidate();
            }
        });

        fadeOutAnimator.play(fadeOutFirstCircleAnimator).with(fadeOutSecondCircleAnimator);
        fadeOutAnimator.play(fadeOutThirdCircleAnimator).after(fadeOutSecondCircleAnimator);
        // Alphas are restored when the set ends, including after a cancel. The radii keep their
        // end values (0, 0 and thirdCircleMinRadius), which dispatchDraw treats as hidden.
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                firstCirclePaint.setAlpha(firstCircleAlpha);
                secondCirclePaint.setAlpha(secondCircleAlpha);
                thirdCirclePaint.setAlpha(thirdCircleAlpha);
            }
        });
        return fadeOutAnimator;
    }

    /**
     * One loop runs in three stages. First the hand fades in, drops from its offset and tilts,
     * over 300 ms. Then the expand set and the caption lift start together. Once the expand set
     * ends, the fade-out, the hand's reverse motion and the caption's return start together. That
     * comes to about 1300 ms per loop (300 + 500 + 500).
     */
    private Animator createGuideAnimator() {
        AnimatorSet guideAnimator = new AnimatorSet();

        // Both offsets are pixel sizes read from dimension resources; the hand drops from
        // handFormTY to 0, and the caption lifts by textFormTY.
        float handFormTY = getResources().getDimensionPixelSize(R.dimen.detail_guide_hand_form_ty);
        float textFormTY = getResources().getDimensionPixelSize(R.dimen.detail_guide_text_form_ty);
        PropertyValuesHolder handTransAlpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder handTransTY = PropertyValuesHolder.ofFloat("translationY", handFormTY, 0);
        // Tilts the hand about its top edge, because bindViews sets its pivotY to 0.
        PropertyValuesHolder handTransRT = PropertyValuesHolder.ofFloat("rotationX", 0, 30);
        PropertyValuesHolder handInverseAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder handInverseTY = PropertyValuesHolder.ofFloat("translationY", 0, handFormTY);
        PropertyValuesHolder handInverseRT = PropertyValuesHolder.ofFloat("rotationX", 30, 0);
        ObjectAnimator handTransAnimator = ObjectAnimator.ofPropertyValuesHolder(handImage, handTransAlpha,
                handTransTY, handTransRT).setDuration(300);
        ObjectAnimator handInverseAnimator = ObjectAnimator.ofPropertyValuesHolder(handImage, handInverseAlpha,
                handInverseTY, handInverseRT).setDuration(300);
        ObjectAnimator textTransAnimator = ObjectAnimator.ofFloat(clickLinkText, "translationY", 0, -textFormTY).setDuration(200);
        // With a single value the animator starts from the caption's current translationY, so the
        // caption returns to 0 from wherever the lift left it.
        ObjectAnimator textInverseAnimator = ObjectAnimator.ofFloat(clickLinkText, "translationY", 0).setDuration(200);
        Animator expandAnimator = createExpandAnimator();
        Animator fadeOutAnimator = createFadeOutAnimator();
        guideAnimator.play(handTransAnimator);
        guideAnimator.play(expandAnimator).after(handTransAnimator);
        guideAnimator.play(textTransAnimator).after(handTransAnimator);
        guideAnimator.play(fadeOutAnimator).with(handInverseAnimator).with(textInverseAnimator).after(expandAnimator);

        // 未被取消时循环播放
        guideAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    guideAnimator.start();
                }
                cancelled = false;
            }
        });
        return guideAnimator;
    }

    /**
     * Runs from onFinishInflate, so the three child ids must exist in the inflated layout.
     */
    private void bindViews() {
        clickLinkText = (TextView) findViewById(R.id.click_link_text);
        gotItText = (TextView) findViewById(R.id.I_got_it);
        handImage = (ImageView) findViewById(R.id.guide_hand);

        gotItText.setOnClickListener(gotItClickListener);
        handImage.setPivotY(0);
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        // CLEAR erases the destination pixels under whatever is drawn. dispatchDraw uses it to cut
        // the highlight hole out of the dim layer.
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        highlightPath = new Path();
        float firstDashPathValue = getResources().getDimensionPixelSize(R.dimen.detail_guide_intervals_on);
        float secondDashPathValue = getResources().getDimensionPixelSize(R.dimen.detail_guide_intervals_off);
        // The dash alternates an on-length and an off-length read from resources, starting at
        // phase 0.
        dashEffect = new DashPathEffect(new float[]{firstDashPathValue, secondDashPathValue}, 0);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.detail_guide_intervals_on);
        brokenLineWidth = getResources().getDimensionPixelSize(R.dimen.detail_guide_broken_line_width);

        circleStrokeWidth = getResources().getDimensionPixelSize(R.dimen.detail_guide_circle_stroke);
        firstCircleMaxRadius = getResources().getDimensionPixelSize(R.dimen.detail_guide_firstcircle_maxradius);
        secondCircleMaxRadius = getResources().getDimensionPixelSize(R.dimen.detail_guide_secondcircle_maxradius);
        thirdCircleMaxRadius = getResources().getDimensionPixelSize(R.dimen.detail_guide_thirdcircle_maxradius);
        // The outer ring starts where the second circle's maximum ends, so it appears to grow out
        // of it.
        thirdCircleMinRadius = secondCircleMaxRadius;


        // 第一个白色实心圆
        firstCirclePaint = new Paint();
        firstCirclePaint.setAntiAlias(true);
        firstCirclePaint.setStyle(Paint.Style.FILL);
        firstCirclePaint.setColor(Color.WHITE);
        firstCirclePaint.setAlpha(firstCircleAlpha);

        // 第二个白色实心圆
        secondCirclePaint = new Paint();
        secondCirclePaint.setAntiAlias(true);
        secondCirclePaint.setStyle(Paint.Style.FILL);
        secondCirclePaint.setColor(Color.WHITE);
        secondCirclePaint.setAlpha(secondCircleAlpha);

        // 第三个白色空心圆
        thirdCirclePaint = new Paint();
        thirdCirclePaint.setAntiAlias(true);
        thirdCirclePaint.setStyle(Paint.Style.STROKE);
        thirdCirclePaint.setStrokeWidth(circleStrokeWidth);
        thirdCirclePaint.setColor(Color.WHITE);
        thirdCirclePaint.setAlpha(thirdCircleAlpha);
    }

    /**
     * Only a running animator is paused; a null or stopped one is left alone.
     */
    private void pauseAnimator() {
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.pause();
        }
    }

    /**
     * Returns true when an animator is live, either resumed from a pause or already running. It
     * returns false when there is none or it has stopped, which tells startAnimator to build a new
     * one.
     */
    private boolean resumeAnimator() {
        if (currentAnimator != null) {
            if (currentAnimator.isPaused()) {
                currentAnimator.resume();
                return true;
            } else if (currentAnimator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeated updateHighlight calls therefore keep the current loop instead of stacking new ones.
     */
    private void startAnimator() {
        if (resumeAnimator()) {
            return;
        }
        currentAnimator = createGuideAnimator();
        currentAnimator.start();
    }

    /**
     * Drawing order is the dim layer with its hole, then the dashed border, then the circles, then
     * the children through super, so the text, hand and button sit on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (highlightRect != null) {
            // 绘制阴影区域
            // 半透明黑色背景，挖空高亮区域
            borderPaint.setStyle(Paint.Style.FILL);
            // The offscreen layer confines CLEAR to the dim fill. restoreToCount then composites
            // the dim, with its hole, onto the canvas.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(0xAA000000);
            borderPaint.setXfermode(clearMode);
            // The colour does not matter under CLEAR; only the rounded rect's shape is used.
            borderPaint.setColor(0xFFFF0000);
            canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, borderPaint);
            // The xfermode is removed before the border is stroked, so the border draws normally.
            borderPaint.setXfermode(null);
            canvas.restoreToCount(layer);

            // 绘制边框
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(brokenLineWidth);
            borderPaint.setColor(Color.WHITE);
            // The path is rebuilt on every draw because highlightRect can be replaced between
            // draws.
            highlightPath.reset();
            highlightPath.addRoundRect(highlightRect, cornerRadius, cornerRadius, Path.Direction.CCW);
            // 绘制虚线区域
            borderPaint.setPathEffect(dashEffect);
            canvas.drawPath(highlightPath, borderPaint);
            // The dash is removed so the next draw's fill of the dim hole is not affected by a
            // leftover path effect.
            borderPaint.setPathEffect(null);
        }

        // Circles are drawn only for the show-again style, the same flag that makes the hand
        // visible.
        if (guideStyle.isShowAgain()) {
            if (firstCircleRadius != 0) {
                // 绘制实心圆，从小变大并渐变消失
                canvas.drawCircle(centerX, centerY, firstCircleRadius, firstCirclePaint);
            }
            if (secondCircleRadius != 0) {
                //先变大后变小，然后渐变消失
                canvas.drawCircle(centerX, centerY, secondCircleRadius, secondCirclePaint);

            }
            // The ring is skipped while its radius equals thirdCircleMinRadius, which is where the
            // fade-out leaves it.
            if (thirdCircleRadius != thirdCircleMinRadius) {
                //先变大后变小，然后渐变消失
                canvas.drawCircle(centerX, centerY, thirdCircleRadius, thirdCirclePaint);

            }
        }
        // Children draw last so they appear above the dim and the circles.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.d(TAG, "onDetachedFromWindow");
        // Cancelling here stops the endless loop once the view leaves the window; a later
        // updateHighlight builds a new loop.
        cancelAnimator();
    }

    /**
     * 更新引导高亮区
     * @param highlightBounds
     */
    public void updateHighlight(RectF highlightBounds) {
        // The rectangle is kept by reference, so later changes the caller makes to it show on the
        // next draw. For example, left 100, width 200, top 1200 and height 100 give a centre of
        // (180, 1240).
        highlightRect = highlightBounds;
        centerX = highlightRect.left + highlightRect.width() * 0.4f;
        centerY = highlightRect.top + highlightRect.height() * 0.4f;
        LayoutParams layoutParams = (LayoutParams) clickLinkText.getLayoutParams();
        // The declared layout height is used as this view's height, so the margin arithmetic
        // expects an exact pixel value there.
        int defaultHeight = getLayoutParams().height;
        // The margin is the distance from the highlight's top to this view's bottom. For a view
        // aligned to the bottom, that puts its bottom edge level with the highlight's top: height
        // 1920 and top 1200 give 720.
        layoutParams.bottomMargin = defaultHeight - (int) highlightRect.top;
        clickLinkText.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) gotItText.getLayoutParams();
        layoutParams.bottomMargin = defaultHeight - (int) highlightRect.top;
        gotItText.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) handImage.getLayoutParams();
        // These margins centre the hand on centerX and put its top edge, the rotation pivot, at
        // centerY. With centerY 1240, hand height 90 and view height 1920, the bottom margin is
        // 590.
        layoutParams.leftMargin = (int) (centerX - layoutParams.width * 0.5f);
        layoutParams.bottomMargin = (int)(defaultHeight - centerY - layoutParams.height);
        handImage.setLayoutParams(layoutParams);

        // The animator is started or kept, and invalidate redraws the dim for the new rectangle.
        startAnimator();
        invalidate();
    }

    /**
     * 设置引导样式
     *
     * @param drawablesStyle
     */
    public void setClickLinkGuideStyle(Guide.ClickLinkOptions drawablesStyle) {
        // Child views are null until onFinishInflate. A call before that only stores the style and
        // skips the text and visibility updates.
        guideStyle = drawablesStyle;
        if (clickLinkText != null) {
            clickLinkText.setText(R.string.guide_click_link_text2);
        }
        if (gotItText != null) {
            // The got-it text is shown only for the notify style, and the hand only for the
            // show-again style.
            gotItText.setVisibility(guideStyle.isNotify() ? VISIBLE : GONE);
        }
        if (handImage != null) {
            handImage.setVisibility(guideStyle.isShowAgain() ? VISIBLE : GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding pauses the loop instead of cancelling it, so showing the view again continues
        // where it stopped. When no animator exists, both branches do nothing.
        super.setVisibility(visibility);
        DebugLogUtil.d(TAG, String.format("setVisibility(%d)", visibility));
        if (visibility != View.VISIBLE) {
            pauseAnimator();
        } else {
            resumeAnimator();
        }
    }

    /**
     * The tap is handed to Guide.onClickLinkClicked with this view's context.
     */
    private View.OnClickListener gotItClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Guide.onClickLinkClicked(getContext());
        }
    };
}
