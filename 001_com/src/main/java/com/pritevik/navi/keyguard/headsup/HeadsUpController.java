/*
 * Shows a Notification's RemoteViews content in an overlay window at the top of the screen, slides
 * it in, hides it after five seconds and lets the user swipe it away or tap it. Each stage runs as
 * a main-looper message: 1 inflates the content and adds the window, a global-layout callback then
 * posts 2 to slide in once sizes are known, 3 slides out, and 4 removes the window and calls the
 * DismissListener. Touch and click handling is attached only while the view rests fully shown. One
 * notification is held at a time, so callers show the next only after the dismissal callback, as
 * the queue does.
 */
package com.pritevik.navi.keyguard.headsup;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

/**
 * Custom HeadsUp 控制器，用于以窗口形式显示类似 heads-up notification 的通知视图。
 */
public class HeadsUpController {
    private static final String TAG = "CustomHeadsUpControl";

    /**
     * 横向拖拽像素超过这个值才视为拖拽。
     */
    private int padding;

    /**
     * Called after the window has been removed, or straight away if adding it failed; the queue
     * uses it as the signal to show the next notification.
     */
    public interface DismissListener {
        void onDismiss(Notification notification);
    }

    /**
     * The notification on screen: showView inflates its contentView, a tap fires its
     * contentIntent, and dismissal hands it back to the listener.
     */
    private Notification notification;
    private Context context;

    /**
     * {@link #hostView} 负责绘制边缘阴影以及容纳通知视图，
     * {@link #hostLayout} 负责定位 {@link #hostView} 并运行偏移动画。
     */
    private HeadsUpHostLayout hostLayout;
    private HeadsUpHostView hostView;

    private View contentView;
    private DismissListener listener;
    /**
     * Message 1 shows, 2 slides in, 3 slides out and 4 tears down; 3 is also sent delayed as the
     * auto-hide timer, which is why it is removed in several places.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showView();
                    break;

                case 2:
                    animateTopIn();
                    break;

                case 3:
                    animateTopOut();
                    break;
                case 4:
                    dismiss();
                    break;
            }
            return false;
        }
    });

    public HeadsUpController(
            @NonNull Context context,
            @Nullable DismissListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        // The host layout and window parameters are built once and reused for every notification;
        // only the content view inside hostView changes.
        this.hostLayout = (HeadsUpHostLayout) View.inflate(
                context, R.layout.heads_up_host_layout, null);
        this.hostView = (HeadsUpHostView) this.hostLayout.findViewById(R.id.heads_up_host_view);
        this.hostLayout.setHostView(this.hostView);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A system overlay with FLAG_SHOW_WHEN_LOCKED so it can appear above the lock screen;
        // FLAG_NOT_FOCUSABLE leaves key input with the windows below.
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        this.layoutParams.format = PixelFormat.TRANSPARENT;
        this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges while content is
        // offset above or beside it.
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        this.padding = context.getResources().getDimensionPixelOffset(R.dimen.custom_heads_up_padding);
    }

    public void show(@NonNull Notification notification) {
        DebugLogUtil.d(TAG, "show.");
        this.notification = notification;
        // Only records the notification and posts message 1, so the window work always happens on
        // the main looper.
        handler.obtainMessage(1).sendToTarget();
    }

    /**
     * 运行于 Handler 消息中。
     */
    private void showView() {
        DebugLogUtil.d(TAG, "handleShow.");
        try {
            // Registered before addView so the first layout after the window is attached starts
            // the slide-in with real heights; it removes itself so later layouts, such as during a
            // drag, don't restart it.
            this.hostView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                HeadsUpController.this.hostView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                HeadsUpController.this.handler.obtainMessage(2).sendToTarget();
                            } catch (IllegalStateException e) {
                                // If the observer is no longer alive, removal throws; the slide-in
                                // is skipped and the window is torn down through message 4
                                // instead.
                                HeadsUpController.this.handler.obtainMessage(4).sendToTarget();
                            }
                        }
                    }
            );
            this.contentView = this.notification.contentView.apply(this.context, this.hostView);
            this.hostView.addView(this.contentView);
            // Kept invisible until the slide-in starts, which first moves it above the screen, so
            // it never flashes at its resting place.
            this.hostView.setVisibility(View.INVISIBLE);
            getWindowManager().addView(this.hostLayout, this.layoutParams);
        } catch (IllegalStateException e) {
            // When adding the window throws IllegalStateException, the listener is told at once so
            // the queue is not left stuck on this id.
            this.listener.onDismiss(this.notification);
        }
    }

    /**
     * 运行于 Handler 消息中。
     */
    private void animateTopIn() {
        DebugLogUtil.d(TAG, String.format("handleAnimTopIn: mHostLayout: getH[%d], getMH[%d]",
                this.hostLayout.getHeight(), this.hostLayout.getMeasuredHeight()));
        DebugLogUtil.d(TAG, String.format("handleAnimTopIn: mHostView: getH[%d], getMH[%d]",
                this.hostView.getHeight(), this.hostView.getMeasuredHeight()));
        // Moves y from minus the view height to 0; for a 240 px tall view that is -240 to 0 over
        // 500 ms, and the bounce curve carries it about 11 px past 0 before settling.
        ValueAnimator anim = ValueAnimator.ofInt(-this.hostView.getHeight(), 0);
        anim.setDuration(500);
        anim.addUpdateListener(this.slideUpdateListener);
        anim.addListener(this.inListener);
        anim.setInterpolator(this.bounceInterpolator);
        anim.start();
    }

    /**
     * 运行于 Handler 消息中。
     */
    private void animateTopOut() {
        DebugLogUtil.d(TAG, String.format("handleAnimTopOut: mHostLayout: getH[%d], getMH[%d]",
                this.hostLayout.getHeight(), this.hostLayout.getMeasuredHeight()));
        DebugLogUtil.d(TAG, String.format("handleAnimTopOut: mHostView: getH[%d], getMH[%d]",
                this.hostView.getHeight(), this.hostView.getMeasuredHeight()));
        // Clears any other pending slide-out, such as the delayed auto-hide after a tap already
        // posted one, so the view does not slide out twice.
        this.handler.removeMessages(3);
        ValueAnimator anim = ValueAnimator.ofInt(0, -this.hostView.getHeight());
        anim.setDuration(500);
        anim.addUpdateListener(this.slideUpdateListener);
        anim.addListener(this.outListener);
        anim.start();
    }

    /**
     * 运行于 Handler 消息中。
     */
    private void dismiss() {
        // Detaching the content lets the next show add a fresh one to the reused hostView;
        // removeViewImmediate drops the window before the listener can start the next
        // notification.
        this.hostView.removeView(this.contentView);
        getWindowManager().removeViewImmediate(this.hostLayout);
        this.listener.onDismiss(this.notification);
    }

    private WindowManager.LayoutParams layoutParams;

    private WindowManager getWindowManager() {
        return (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    private ValueAnimator.AnimatorUpdateListener slideUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Slide animations move only vertically, with x held at 0.
            int k = (int) animation.getAnimatedValue();
            HeadsUpController.this.hostLayout.setOffset(0, k);
        }
    };

    private ValueAnimator.AnimatorUpdateListener dragUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Drag animations move only horizontally, with y held at 0.
            int x = (int) animation.getAnimatedValue();
            HeadsUpController.this.hostLayout.setOffset(x, 0);
        }
    };

    private Animator.AnimatorListener inListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            DebugLogUtil.d(TAG, "mInListener: onAnimationStart.");
            // Touch and click are disabled while moving so a drag can't start in mid-animation.
            HeadsUpController.this.hostView.setOnTouchListener(null);
            HeadsUpController.this.hostView.setOnClickListener(null);
            // Starts from just above the screen and only then becomes visible.
            HeadsUpController.this.hostLayout.setOffset(0, -HeadsUpController.this.hostView.getHeight());
            HeadsUpController.this.hostView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            DebugLogUtil.d(TAG, "mInListener: onAnimationEnd.");
            // This listener also ends the snap-back after a short drag, so the five-second
            // auto-hide restarts in that case as well.
            HeadsUpController.this.hostView.setOnTouchListener(HeadsUpController.this.touchListener);
            HeadsUpController.this.hostView.setOnClickListener(HeadsUpController.this.clickListener);
            HeadsUpController.this.handler.sendMessageDelayed(
                    HeadsUpController.this.handler.obtainMessage(3), 5000);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            DebugLogUtil.d(TAG, "mInListener: onAnimationCancel.");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            DebugLogUtil.d(TAG, "mInListener: onAnimationRepeat.");
        }
    };

    private Animator.AnimatorListener outListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            DebugLogUtil.d(TAG, "mOutListener: onAnimationStart.");
            HeadsUpController.this.hostView.setOnTouchListener(null);
            HeadsUpController.this.hostView.setOnClickListener(null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            DebugLogUtil.d(TAG, "mOutListener: onAnimationEnd.");
            // Hides the view and resets the offset so the reused layout starts at rest next time,
            // then posts teardown.
            HeadsUpController.this.hostView.setVisibility(View.INVISIBLE);
            HeadsUpController.this.hostLayout.setOffset(0, 0);
            HeadsUpController.this.handler.obtainMessage(4).sendToTarget();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            DebugLogUtil.d(TAG, "mOutListener: onAnimationCancel.");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            DebugLogUtil.d(TAG, "mOutListener: onAnimationRepeat.");
        }
    };

    private int touchDownX;
    private boolean dragged;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen X keeps the distance independent of the view itself moving under the
            // finger as it is offset.
            int x = (int) event.getRawX();
            int k = x - HeadsUpController.this.touchDownX;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing stops the auto-hide; it is rescheduled on release if no drag
                    // happened.
                    HeadsUpController.this.handler.removeMessages(3);
                    HeadsUpController.this.touchDownX = x;
                    HeadsUpController.this.dragged = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Once the finger passes padding, dragged stays true, so the view keeps
                    // following even if it comes back within the threshold; returning true keeps
                    // these moves from the view's own touch handling.
                    if (Math.abs(k) > padding || HeadsUpController.this.dragged) {
                        HeadsUpController.this.hostLayout.setOffset(k, 0);
                        HeadsUpController.this.dragged = true;
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A press without a drag restarts the five-second timer; returning false lets
                    // the view's own handling still turn it into a click.
                    if (!HeadsUpController.this.dragged) {
                        handler.sendMessageDelayed(
                                HeadsUpController.this.handler.obtainMessage(3), 5000);
                    } else if (Math.abs(k) > HeadsUpController.this.hostView.getWidth() / 5) {
                        ValueAnimator animator = ValueAnimator.ofInt(k, k * 6);
                        animator.setDuration(500);
                        animator.addUpdateListener(HeadsUpController.this.dragUpdateListener);
                        animator.addListener(HeadsUpController.this.outListener);
                        animator.start();
                    } else {
                        ValueAnimator animator = ValueAnimator.ofInt(k, 0);
                        animator.setDuration(500);
                        animator.addUpdateListener(HeadsUpController.this.dragUpdateListener);
                        animator.addListener(HeadsUpController.this.inListener);
                        animator.start();
                    }
                    break;

            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLogUtil.d(TAG, "mOnClickListener.");
            // A tap slides the view out right away and fires the content intent; any exception
            // from sending is only printed and the slide-out goes on.
            handler.obtainMessage(3).sendToTarget();
            try {
                notification.contentIntent.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private TimeInterpolator bounceInterpolator = new TimeInterpolator() {
        @Override
        public float getInterpolation(float input) {
            // Squares the input, then applies an overshoot curve that runs from 0 to 1. Input 0.5
            // gives 0.25 and then about 0.75, and input near 0.84 gives about 1.05, which is the
            // small bounce past the end.
            return overshootCurve(powerCurve(input));
        }

        float powerCurve(float input) {
            return (float) Math.pow(input, this.exponent);
        }

        float overshootCurve(float input) {
            float f = input - 1.0f;
            return f * f * (((this.tension + 1.0f) * f) + this.tension) + 1.0f;
        }

        float exponent = 2.0f;
        float tension = 1.2f;
    };

}
