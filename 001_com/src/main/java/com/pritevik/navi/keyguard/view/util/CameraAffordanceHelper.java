/*
 * Drives a swipe-up camera shortcut on the keyguard from touch events on a CameraImageView. Once
 * the finger moves up past the paging touch slop, the touch listener accumulates the upward
 * distance into transition. updateTransition sends that value, together with the previous one, to
 * UIController as the scroll offset. On release, a drag that is long enough or fast enough
 * animates past the screen height and then launches the camera; otherwise the offset animates back
 * to zero. A tap without a drag plays a short bounce. The animating flag, set by the animator
 * listeners, makes the touch listener swallow events while any animation runs.
 */
package com.pritevik.navi.keyguard.view.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.statistics.youju.YouJuUtils;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.navi.keyguard.ui.LockedGuideUtil;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.view.CameraImageView;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.UiThreadUtil;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.ReflectionUtils;
import com.smart.system.keyguard.KeyguardConstant;
import com.smart.system.keyguard.R;

public class CameraAffordanceHelper {
    private final CameraImageView cameraView;
    /**
     * True from an animation's start until its uncancelled finish, or until cancelAnimation. While
     * it is true, every touch event is consumed and ignored.
     */
    private boolean animating = false;
    /**
     * Set on ACTION_DOWN and cleared in onTouchRelease; together with animating it decides
     * shouldIntercept.
     */
    private boolean pressed = false;
    private boolean beingDragged = false;
    /**
     * Current upward offset in pixels; drags clamp it at 0 or above.
     */
    private float transition = 0;
    /**
     * Raw Y of the last point used, or -1 between gestures.
     */
    private float lastY = -1;
    private int launchDistance = 0;
    private VelocityTracker velocityTracker;
    /**
     * 800 dp per second in pixels; at density 3 this is 2400 px/s.
     */
    private int flingVelocity = 0;
    /**
     * A quarter of the screen height including virtual keys; a release beyond this launches the
     * camera whatever the speed. For example, 2000 px gives 500.
     */
    private int midThreshold = 0;
    private Context context;
    private int touchSlop;
    private int openMinDistance;
    /**
     * Static, so shared by all instances. The default 45 is replaced by the hint_grow_amount
     * dimension when an instance is constructed, and it is also the peak of the click bounce.
     */
    private static int growAmount = 45;
    private Handler handler;
    // cubic ease-out
    private Interpolator decelerateInterpolator
            = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // For example, input 0.5 gives -0.125 + 1 = 0.875, so most of the distance is covered
            // early; 0 maps to 0 and 1 to 1.
            float retValue = input - 1.0f;
            return retValue * retValue * retValue + 1.0f;
        }
    };
    /**
     * The most recently started animator, cancelled by cancelAnimation when a new drag takes over.
     */
    private Animator currentAnimator;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consuming events during an animation keeps a new gesture from starting halfway
            // through it.
            if (animating) {
                return true;
            }

            // Before the user's storage is unlocked, it shows the framework
            // lockscreen_storage_locked string as a toast and consumes the event without tracking
            // anything.
            if (!DeviceUtils.isUserUnlocked(context)) {
                int toastId = ReflectionUtils.FrameworkResCache.getInternalStringId(
                    "lockscreen_storage_locked");
                KeyguardToast.show(context, toastId);
                return true;
            }

            int action = event.getActionMasked();
            float rawY = event.getRawY();
            float rawX = event.getRawX();
            // Moves the event to raw screen coordinates, so the velocity samples are not affected
            // by the view's own translation.
            event.setLocation(rawX, rawY);
            // A sample is added for every event that gets this far, so the tracker exists whenever
            // beingDragged is true.
            addVelocitySample(event);
            switch (action) {
                case MotionEvent.ACTION_UP:
                    DebugLogUtil
                            .d("AffordanceViewHelper",
                                    String.format("CameraImageView MotionEvent.ACTION_UP IsBeingDragged : %s, mTransition : %.2f", beingDragged, transition));
                    // A tap is a release with no drag and no offset, and it plays the click
                    // bounce. onTouchRelease then finds beingDragged false and only resets
                    // tracking.
                    if (!beingDragged && transition == 0) {
                        startClickAnimation();
                    }
                    onTouchRelease();
                    cameraView.requestDisallowInterceptTouchEvent(false);
                    return true;
                case MotionEvent.ACTION_DOWN:
                    boolean isAmigoHostYAtHomePostion = (KeyguardViewHostManager
                            .getInstance().isAmigoHostYAtHomePostion());
                    DebugLogUtil
                            .d("AffordanceViewHelper",
                                    String.format(
                                            "CameraImageView MotionEvent.ACTION_DOWN TranslationX : %.2f, TranslationY : %.2f, isAmigoHostYAtHomePostion : %s",
                                            v.getTranslationX(), v.getTranslationY(), isAmigoHostYAtHomePostion));
                    // A down on a translated view returns false without recording the press, so
                    // pressed and lastY stay unset.
                    if (v.getTranslationX() != 0 || v.getTranslationY() != 0) {
                        return false;
                    }
                    lastY = rawY;
                    pressed = true;
                    LockedGuideUtil.cancelPendingGuides();
                    // Stops parents from intercepting so the drag reaches this view; this is
                    // undone on ACTION_UP and ACTION_CANCEL.
                    cameraView.requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Positive when the finger moves up. Because lastY changes only while
                    // dragging, before the slop is crossed this measures the total distance from
                    // the down point.
                    float deltaY = lastY - rawY;
                    if (!beingDragged) {
                        // For example, a down at 1500 and a move to 1480 with slop 16 gives deltaY
                        // 20, which starts the drag and adds 4 px to transition.
                        if (deltaY > touchSlop) {
                            DebugLogUtil.d("AffordanceViewHelper", "BeingDragged");
                            beingDragged = true;
                            // Cancels any running animation, such as a disappear, and re-enables
                            // keyguard touch before the drag takes over.
                            cancelAnimation();
                            showPressedState();
                            deltaY -= touchSlop;
                            KeyguardViewHostManager.getInstance().hideKeyguardNotification();
                        }
                    }
                    if (beingDragged) {
                        lastY = rawY;
                        // Clamped at 0 so dragging back below the start point never makes the
                        // offset negative.
                        float newTransition = Math.max(transition + deltaY, 0);
                        updateTransition(newTransition);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    onTouchRelease();
                    cameraView.requestDisallowInterceptTouchEvent(false);
                    return true;
            }
            // Other actions, such as extra pointers, are not consumed.
            return false;
        }
    };
    /**
     * Returns the offset to zero and re-enables the keyguard touch that startLaunchCameraAnimation
     * disabled.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            updateTransition(0);
            KeyguardViewHostManager.getInstance().setTouchEnable(true);
        }
    };
    private CancelAwareAnimatorListener launchListener = new CancelAwareAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        // Runs only if the launch animation finished without being cancelled.
        @Override
        public void onAnimationFinished(Animator animation) {
            animating = false;
            hidePressedState();
            Runnable runnable = KeyguardViewHostManager.getInstance()
                    .getForceStopFaceUnlockRunnable();
            long delay = 0;
            // When a face-unlock stop runnable exists, it runs first and the launch is delayed by
            // 500 ms.
            if (runnable != null) {
                runnable.run();
                delay = 500;
            }
            handler.postDelayed(() -> finishLaunch(), delay);
        }

        // After the launch, the offset reset and touch re-enable are scheduled 2 seconds later.
        private void finishLaunch() {
            triggerCameraLaunch();
            handler.postDelayed(resetRunnable, 2000);
        }
    };
    /**
     * Runs only when the return-to-zero animation completes uncancelled.
     */
    private CancelAwareAnimatorListener disappearListener = new CancelAwareAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationFinished(Animator animation) {
            animating = false;
            updateTransition(0);
            hidePressedState();
        }
    };
    /**
     * Runs when the tap bounce completes uncancelled; it leaves the same state as the disappear
     * listener.
     */
    private CancelAwareAnimatorListener clickListener = new CancelAwareAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationFinished(Animator animation) {
            animating = false;
            updateTransition(0);
            hidePressedState();
        }
    };

    public CameraAffordanceHelper(Context context, CameraImageView cameraView) {
        this.context = context;
        this.cameraView = cameraView;
        Resources res = context.getResources();
        openMinDistance = res
                .getDimensionPixelSize(R.dimen.keyguard_affordance_open_min_distance);
        // Computed before loadGrowAmount runs below, so it adds the value growAmount held
        // beforehand; on first construction, a screen height of 2000 gives 2045.
        launchDistance = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(context) + growAmount;
        cameraView.setOnTouchListener(touchListener);
        // The paging slop is used as the distance that turns a press into a drag.
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        flingVelocity = Math.round(res.getDisplayMetrics().density * 800.0f);
        midThreshold = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(context) / 4;
        loadGrowAmount(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public static int getGrowAmount() {
        return growAmount;
    }

    /**
     * Returns false in every case.
     */
    public static boolean isCameraEnabled() {
        return false;
    }

    /**
     * The host's launch runnable takes precedence. Without it, the activity is started on the
     * worker pool, and on success with an insecure keyguard the keyguard is unlocked on the UI
     * thread.
     */
    private void triggerCameraLaunch() {
        Runnable runnable = KeyguardViewHostManager.getInstance()
                .getLaunchCameraRunnable();
        if (runnable != null) {
            runnable.run();
        } else {
            ImmediateAndQuickWorkerPool.getInstance().execute(new Worker("launchCamera") {
                @Override
                protected void runTask() {
                    boolean success = startCameraActivity();
                    if (success && !KeyguardViewHostManager.getInstance().isSecure()) {
                        UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KeyguardViewHostManager.getInstance().unlock();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Tints the icon with the current wallpaper caption's detail colour; with no current
     * wallpaper, only the selected state changes.
     */
    private void showPressedState() {
        cameraView.setSelected(true);
        Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        if (wallpaper != null) {
            Caption caption = wallpaper.getCaption();
            cameraView.applyColorTransition(caption.getDetailColorNew(), 1);
        }
    }

    private void hidePressedState() {
        cameraView.setSelected(false);
        cameraView.resetColor();
    }

    /**
     * Recycling returns the tracker to the pool, and nulling it makes addVelocitySample obtain a
     * fresh one for the next gesture.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean startCameraActivity() {
        // Posted to the main looper because this method runs on a worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                KeyguardViewHostManager.getInstance().interruptFaceRecog();
            }
        });
        YouJuUtils.onYouJuEvent("SCR_SLIDE_CAMERA");
        try {
            // The secure or insecure camera intent is chosen by whether the keyguard is secure.
            Intent intent = (KeyguardViewHostManager.getInstance().isSecure())
                    ? KeyguardConstant.SECURE_CAMERA_INTENT
                    : KeyguardConstant.INSECURE_CAMERA_INTENT;
            // Starts the activity for the current user with FLAG_ACTIVITY_NEW_TASK; a
            // RemoteException makes the method return false, so no unlock follows.
            ActivityManagerNative.getDefault().startActivityAsUser(null,
                    context.getBasePackageName(), intent,
                    intent.resolveTypeIfNeeded(context.getContentResolver()), null, null, 0,
                    Intent.FLAG_ACTIVITY_NEW_TASK, null,
                    null, UserHandle.CURRENT.getIdentifier());
            DebugLogUtil.d("AffordanceViewHelper",
                    "launchCamera successful:");
            return true;
        } catch (RemoteException e) {
            DebugLogUtil.d("AffordanceViewHelper",
                    "launchCamera fail:");
            e.printStackTrace();
            return false;
        }
    }

    private void startClickAnimation() {
        DebugLogUtil.d("AffordanceViewHelper",
                String.format("startClickAnimation  mTransition = %.2f", transition));
        // One reverse repeat with a 150 ms duration runs the offset from 0 up to growAmount and
        // back, about 300 ms in total; with growAmount 45 it peaks at 45 px.
        ValueAnimator animator = ValueAnimator.ofFloat(0, growAmount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                updateTransition(value);
            }
        });
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(150);
        animator.addListener(clickListener);
        animator.start();
        currentAnimator = animator;
        showPressedState();
    }

    private void startDisappearAnimation() {
        DebugLogUtil.d("AffordanceViewHelper",
                String.format("startDisappearAnimation  mTransition = %.2f", transition));
        // At zero no animator is created, so disappearListener never runs and the state is reset
        // directly.
        if (transition == 0) {
            updateTransition(0);
            hidePressedState();
            return;
        }
        final float startTransition = transition;
        ValueAnimator animator = ValueAnimator.ofFloat(startTransition, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                updateTransition(value);
            }
        });
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(300);
        animator.addListener(disappearListener);
        animator.start();
        currentAnimator = animator;
    }

    /**
     * Animates from the current offset to launchDistance over 300 ms with the ease-out curve.
     */
    private void startLaunchCameraAnimation() {
        DebugLogUtil.d("AffordanceViewHelper",
                "startLaunchCameraAnimation");
        // Keyguard touch stays disabled until resetRunnable or cancelAnimation re-enables it.
        KeyguardViewHostManager.getInstance().setTouchEnable(false);
        final float startTransition = transition;
        final float target = launchDistance;

        ValueAnimator animator = ValueAnimator.ofFloat(startTransition, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                updateTransition(value);
            }
        });
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(300);
        animator.addListener(launchListener);
        animator.start();
        currentAnimator = animator;
    }

    /**
     * Cancelling skips the listener's finish steps, which is why animating and touch are reset
     * here instead.
     */
    private void cancelAnimation() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        KeyguardViewHostManager.getInstance().setTouchEnable(true);
        animating = false;
    }

    private void setTransition(float translation) {
        transition = translation;
    }

    private static void loadGrowAmount(Context context) {
        growAmount = context.getResources().getDimensionPixelSize(R.dimen.hint_grow_amount);
    }

    /**
     * Removes any scheduled reset and runs it at once, so the offset and touch are restored
     * immediately.
     */
    public void cancelPendingReset() {
        handler.removeCallbacks(resetRunnable);
        resetRunnable.run();
    }

    /**
     * Ignores the event; it intercepts while an animation runs or a finger is down.
     */
    public boolean shouldIntercept(MotionEvent event) {
        return animating || pressed;
    }

    private void addVelocitySample(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    public void onTouchRelease() {
        if (beingDragged) {
            VelocityTracker vt = velocityTracker;
            // Units of 1000 give pixels per second, and an upward move is negative.
            vt.computeCurrentVelocity(1000);
            float velocity = vt.getYVelocity();
            // A fling needs speed above flingVelocity, an upward direction, and an offset beyond
            // openMinDistance.
            boolean fast = Math.abs(velocity) > flingVelocity && velocity < 0
                    && transition > openMinDistance;
            // For example, with midThreshold 500, flingVelocity 2400 and transition 300, a
            // velocity of -3000 launches but -1000 falls back to the disappear animation.
            if (transition > midThreshold || fast) {
                startLaunchCameraAnimation();
            } else {
                startDisappearAnimation();
            }
        }
        // Tracking state is cleared on every release, dragged or not.
        releaseVelocityTracker();
        beingDragged = false;
        pressed = false;
        lastY = -1f;
    }

    private void updateTransition(float transition) {
        // deltaX holds the previous offset, not a difference; UIController receives the new value
        // and the old one.
        float deltaX = this.transition;
        setTransition(transition);
        UIController.getInstance().notifyScrollOffset(this.transition,
                deltaX);
    }

    // Calls onAnimationFinished only when the animation ended without being cancelled.
    private static class CancelAwareAnimatorListener extends AnimatorListenerAdapter {

        /**
         * Android calls onAnimationCancel before onAnimationEnd when an animation is cancelled, so
         * this flag suppresses the finish step.
         */
        protected boolean cancelled = false;

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                onAnimationFinished(animation);
            }
            // Cleared after every end so the same listener instance can serve the next animation.
            cancelled = false;
        }

        /**
         * Each of the three listener instances in this class overrides this method.
         */
        public void onAnimationFinished(Animator animation) {
            throw null;
        }
    }
}
