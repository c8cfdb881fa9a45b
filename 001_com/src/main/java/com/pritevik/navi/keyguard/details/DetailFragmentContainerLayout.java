/*
 * Lays out its children together at a horizontal offset and animates that offset, so the detail
 * content slides in from the right and can be dragged back out. The shared offsetX is written by
 * the animators and by drags, and onLayout reads it after each requestLayout. When a touch is not
 * consumed by any child, the layout takes over the rest of the gesture as a drag. On release the
 * offset either snaps back to 0 or slides to the full width. When the slide-out ends or is
 * cancelled, backCallback is invoked. animState stops a second animation of the same kind from
 * starting while one runs.
 */
package com.pritevik.navi.keyguard.details;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pritevik.storylocker.debug.DebugLogUtil;

class DetailFragmentContainerLayout extends FrameLayout {
    private float touchDownX;
    private boolean isDragging = false;
    /**
     * Initial offset keeps the children off to the right until the first global layout replaces it
     * with the real width.
     */
    private float offsetX = 1280;
    private OnBackCallback backCallback;
    /**
     * Holds 0 when idle, or ENTER_ANIM or BACK_ANIM while that animation runs; each animate method
     * checks only for its own kind.
     */
    private int animState = 0;
    private static final int DURATION = 300;
    private static final int ENTER_ANIM = 0x01;
    private static final int BACK_ANIM = 0x02;

    public DetailFragmentContainerLayout(@NonNull Context context) {
        super(context);
        // The listener removes itself, so the enter animation runs only once, on the first layout
        // pass, when getWidth is known.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                offsetX = getWidth();
                animateEnter(offsetX);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //在滑动时事件都由自己消费，不交由子view
        if (isDragging) {
            handleTouch(ev);
            return true;
        } else {
            // The press point is recorded before children see the event, so later drag deltas are
            // measured from where the finger went down.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchDownX = ev.getX();
            }
            // A false result means nothing under the touch consumed it. From then on every event
            // goes to handleTouch until UP or CANCEL. Returning true in both branches keeps the
            // rest of the gesture coming to this view.
            if (!super.dispatchTouchEvent(ev)) {
                isDragging = true;
                handleTouch(ev);
            }
            return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offsetY = getPaddingTop();
        int count = getChildCount();
        // Truncated to int, and it shadows the field. Every child is placed at this x and at the
        // top padding with its measured size, so gravity and margins are not applied.
        int offsetX = (int) this.offsetX;
        for (int index = 0; index < count; index++) {
            View v = getChildAt(index);
            v.layout(offsetX, offsetY, offsetX + v.getMeasuredWidth(), offsetY + v.getMeasuredHeight());
        }
    }

    private void animateEnter(float startX) {
        if (animState == ENTER_ANIM) {
            DebugLogUtil.d("DetailFragmentContainerLayout", "enter anim already start");
            return;
        }
        // Animates from startX down to 0. Each update writes offsetX and requests a layout, which
        // moves the children.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, 0);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animVal = (float) valueAnimator.getAnimatedValue();
                offsetX = animVal;
                requestLayout();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animState = ENTER_ANIM;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animState = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animState = 0;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Duration scales with the distance left: with width 1080 and startX 270, 300*270/1080 =
        // 75 ms. At startX 0 the duration is 0, so nothing starts and animState is left unchanged.
        float duration = DURATION * startX / getWidth();
        if (duration > 0) {
            valueAnimator.setDuration((long) duration);
            valueAnimator.start();
        }
    }

    private void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                handleDrag(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only UP and CANCEL end the drag; a new DOWN is not handled here.
                settle();
                if (isDragging) {
                    isDragging = false;
                }
                break;
        }
    }

    private void settle() {
        // Integer quarter of the width: with width 1080 the threshold is 270. An offset of 200
        // snaps back in, and an offset of 300 slides out and triggers backCallback.
        if (this.offsetX < getWidth() / 4) {
            animateEnter(this.offsetX);
        } else {
            animateBack(this.offsetX);
        }
    }

    private void handleDrag(MotionEvent ev) {
        float moveX = ev.getX();
        // Adds the movement since the last reference point and clamps at 0, so children never move
        // left of the edge. For example, with touchDownX 100, offsetX 0 and the finger at 150,
        // offsetX becomes 50.
        float x = moveX - touchDownX + offsetX;
        if (x > 0) {
            offsetX = x;
        } else {
            offsetX = 0;
        }
        requestLayout();
        // The reference point stays fixed while pinned at 0. A finger that moved left of it must
        // return past it before the children follow again.
        if (offsetX > 0) {
            touchDownX = moveX;
        }
    }

    public void animateBack(float startX) {
        if (animState == BACK_ANIM) {
            DebugLogUtil.d("DetailFragmentContainerLayout", "back anim already start");
            return;
        }
        // Slides from startX to the full width. onBack fires on end and on cancel, so the owner is
        // told to leave even when the animation is interrupted.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, getWidth());
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animVal = (float) valueAnimator.getAnimatedValue();
                offsetX = animVal;
                requestLayout();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                DebugLogUtil.d("DetailFragmentContainerLayout", "back anim start");
                animState = BACK_ANIM;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLogUtil.d("DetailFragmentContainerLayout", "back anim end");
                animState = 0;
                if (backCallback != null) {
                    backCallback.onBack();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLogUtil.d("DetailFragmentContainerLayout", "back anim end");
                animState = 0;

                if (backCallback != null) {
                    backCallback.onBack();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Duration is proportional to the remaining distance: width 1080 and startX 540 give 150
        // ms. At startX equal to the width it is 0, so no animation runs and onBack is not called.
        float duration = DURATION * (getWidth() - startX) / getWidth();
        if (duration > 0) {
            valueAnimator.setDuration((long) duration);
            valueAnimator.start();
        }
    }

    public void setBackCallback(OnBackCallback callback) {
        backCallback = callback;
    }
}
