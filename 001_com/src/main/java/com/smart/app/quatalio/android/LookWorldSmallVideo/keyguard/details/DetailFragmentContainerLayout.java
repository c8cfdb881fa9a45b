/*
 * Slides its children horizontally by one shared offset: on first layout they start one width off
 * to the right and animate in to zero. Touches no child handles become a drag that moves the
 * content right. On release the content returns to zero when it moved less than a quarter of the
 * width; otherwise it slides out to the full width and the back callback is told. animState keeps
 * a second start of the same animation from running.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import AppLog.Logger;

class DetailFragmentContainerLayout extends FrameLayout {
    private float lastX;
    private boolean isDragging = false;
    /**
     * Horizontal offset in pixels applied to every child: 0 shows the content in place, the view's
     * width puts it fully off to the right. 1280 holds only until the first layout replaces it
     * with the real width.
     */
    private float slideOffset = 1280;
    private static final int DURATION = 300;
    private static final int ANIM_NONE = 0;
    private static final int ANIM_SHOW = 1;
    private static final int ANIM_BACK = 2;
    /**
     * Set from the animators' start, end and cancel callbacks, so it only reflects animations that
     * actually started.
     */
    private int animState = ANIM_NONE;

    /**
     * Move events drag the content; up or cancel settles it and ends the drag so the next gesture
     * goes to the children again.
     */
    private void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                dragContent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag();
                if (isDragging) {
                    isDragging = false;
                }
                break;
        }
    }

    /**
     * The offset is clamped at 0, so the content never moves left of its rest position. lastX is
     * kept while clamped: with lastX 100, offset 10 and the finger at 80, the offset becomes 0 and
     * lastX stays 100. The finger at 105 then gives offset 5, so the finger must come back past
     * where the clamp began.
     */
    private void dragContent(MotionEvent event) {
        float curX = event.getX();
        float newOffset = slideOffset + (curX - lastX);
        if (newOffset > 0) {
            slideOffset = newOffset;
        } else {
            slideOffset = 0;
        }
        requestLayout();
        if (slideOffset > 0) {
            lastX = curX;
        }
    }

    /**
     * Threshold is a quarter of the width in integer division: at width 1080 it is 270, so a
     * release at 200 animates back in and one at 300 slides out.
     */
    private void finishDrag() {
        if (slideOffset < getWidth() / 4) {
            animateIn(slideOffset);
        } else {
            animateBack(slideOffset);
        }
    }

    /**
     * Duration scales with the distance left: from 540 on a 1080-wide view it is 540 * 300 / 1080
     * = 150 ms. At an offset of 0 the duration is 0 and the animator is never started.
     */
    private void animateIn(float fromX) {
        if (animState == ANIM_SHOW) {
            Logger.d(TAG, "enter anim already start");
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(fromX, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                slideOffset = offset;
                requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animState = ANIM_SHOW;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animState = ANIM_NONE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animState = ANIM_NONE;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        float duration = fromX * DURATION / getWidth();
        if (duration > 0) {
            animator.setDuration((long) duration);
            animator.start();
        }
    }

    /**
     * Once a drag has begun, every event goes to handleTouch and the children no longer see it. A
     * down always records lastX first. An event the children do not handle starts the drag with
     * that same event. Returning true keeps the rest of the gesture coming here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isDragging) {
            handleTouch(ev);
            return true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
        }
        boolean handleEvent = super.dispatchTouchEvent(ev);
        if (!handleEvent) {
            isDragging = true;
            handleTouch(ev);
        }
        return true;
    }

    private static final String TAG = "DetailFragmentContainerLayout";

    private ContainerListener backCallback;

    /**
     * The one-shot layout listener removes itself so it runs once; it needs the measured width to
     * place the content off-screen before sliding it in.
     */
    public DetailFragmentContainerLayout(@NonNull Context context) {
        super(context);
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                slideOffset = getWidth();
                animateIn(slideOffset);
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);

    }


    public void setBackCallback(ContainerListener backCallback) {
        this.backCallback = backCallback;
    }

    /**
     * Duration scales with the distance to the right edge: from 810 on a 1080-wide view it is 270
     * * 300 / 1080 = 75 ms. Both end and cancel notify backCallback. At an offset already equal to
     * the width nothing starts, so no callback is sent.
     */
    public void animateBack(float fromX) {
        if (animState == ANIM_BACK) {
            Logger.d(TAG, "back anim already start");
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(fromX, getWidth());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                slideOffset = offset;
                requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d(TAG, "back anim start");
                animState = ANIM_BACK;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.d(TAG, "back anim end");
                animState = ANIM_NONE;
                if (backCallback != null) {
                    backCallback.onBackAnimEnd();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.d(TAG, "back anim end");
                animState = ANIM_NONE;
                if (backCallback != null) {
                    backCallback.onBackAnimEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        float duration = (getWidth() - fromX) * DURATION / getWidth();
        if (duration > 0) {
            animator.setDuration((long) duration);
            animator.start();
        }
    }

    /**
     * Every child is placed at the offset and the top padding with its measured size; the left
     * padding and gravity are not applied.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingTop = getPaddingTop();
        int childrenCount = getChildCount();
        int offsetX = (int) slideOffset;
        for (int i = 0; i < childrenCount; i++) {
            View view = getChildAt(i);
            view.layout(offsetX, paddingTop, offsetX + view.getMeasuredWidth(),
                    paddingTop + view.getMeasuredHeight());
        }
    }

}
