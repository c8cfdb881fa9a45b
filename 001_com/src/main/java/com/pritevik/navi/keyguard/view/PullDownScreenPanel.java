/*
 * Turns a downward, mostly vertical drag anywhere on the panel into a pull gesture.
 * onInterceptTouchEvent takes the gesture once it passes touchSlop. onTouchEvent then tints the
 * background with the pull offset and fades motionUpText in or out around distanceThreshold. On
 * release it decides from velocity or distance whether the pull triggers, reports through
 * ScreenPullDownCallback and animates the offset back to zero. Both touch methods share
 * downX/downY, gestureState and velocityTracker. Unlike PullDownPanel, it moves no child views and
 * has no ball hit test.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.system.keyguard.R;

import java.util.HashMap;
import java.util.Map;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 下拉面板：下拉距离或速度超过阈值时回调松手事件。
 */
public class PullDownScreenPanel extends RelativeLayout{

    /**
     * Shown by the layout; cancelAnimation hides it together with bubbleText.
     */
    private View handView;
    private TextView bubbleText;

    /**
     * 下拉回调接口。
     */
    public interface ScreenPullDownCallback {

        /** 开始下拉 */
        void onPullStart();

        /** 松开手指 */
        void onPullRelease(boolean goSplash, long duration);

    }

    private ScreenPullDownCallback callback;
    private float downX = 0;
    private float downY = 0;

    /**
     * Undecided, or a confirmed pull-down that lasts until the next ACTION_DOWN resets it.
     */
    private final int STATE_NONE = -1;
    private final int STATE_PULL_DOWN = 0;

    private int gestureState = STATE_NONE;
    private int touchSlop = 12;
    private int velocityThreshold = 0; // 滑动速度阈值
    /**
     * In dp until the constructor scales it; at density 3 it becomes 480 px.
     */
    private int distanceThreshold = 160; // 间距阈值
    private long touchDownTime; // 按下时间


    /**
     * Each caller key maps to its last requested visibility; see setVisibilityFor.
     */
    private HashMap<String, Boolean> visibilityMap = new HashMap<>();
    private int backgroundColor = Color.argb(0, 255, 255, 255);


    private boolean shown; // 当前面板是否显示（默认显示）

    /**
     * Cancelled by cancelAnimation, and also when a new pull starts while it is running.
     */
    private Animator cycleAnimator;

    private VelocityTracker velocityTracker = null;


    /**
     * Last value given to setOffset; ACTION_UP animates back from it.
     */
    private float offset;

    public PullDownScreenPanel(@NonNull Context context) {
        this(context, null);
    }

    public PullDownScreenPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownScreenPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Example at density 3: touchSlop becomes 36 px, distanceThreshold 480 px and
     * velocityThreshold 2400 px/s.
     */
    public PullDownScreenPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        touchSlop = (int) (touchSlop * density);
        distanceThreshold = (int) (distanceThreshold * density);
        velocityThreshold = Math.round(800.0f * 1.0f * density);
    }
    private void addTouchMovement(MotionEvent event) {
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Pixels per second, positive downward; 0 when no tracker is held.
     */
    private int computeVelocity() {
        int velocityY = 0;
        if(velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityY = (int)velocityTracker.getYVelocity();
        }
        return velocityY;
    }

    /**
     * Decides at most once per gesture: the move must be at least 45° from horizontal and go down
     * by more than touchSlop.
     */
    private void checkDirection(float curX, float curY) {
        if (gestureState != STATE_NONE) {
            return;
        }
        float dx = curX - downX;
        float dy = curY - downY;
        if (isVerticalAngle(dx, dy) && dy > touchSlop) {
            gestureState = STATE_PULL_DOWN;
        }
    }

    /**
     * Example: dx 10, dy 20 gives ≈ 63° (vertical), and dx 20, dy 10 gives ≈ 27° (not vertical).
     * dx 0 returns early, avoiding division by zero.
     */
    private boolean isVerticalAngle(float dx, float dy) {
        if (dx == 0) return true;
        double angle = Math.toDegrees(Math.atan(Math.abs(dy / dx)));
        return angle >= 45d;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Only acts when the requested visibility differs from shown. It fades over 200 ms and applies
     * VISIBLE or GONE when the fade ends.
     */
    private void updatePanelVisibility(boolean visible, boolean ani) {
        if (shown != visible) {
            shown = visible;
            if (ani) {
                motionUpText.setAlpha(visible ? 0f : 1f);
                motionUpText.animate()
                        .alpha(visible ? 1f : 0f)
                        .setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                motionUpText.setVisibility(visible ? View.VISIBLE : View.GONE);
                            }
                        })
                        .start();
            } else {
                motionUpText.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(com.smart.system.keyguard.R.layout.lwsv_pull_down_screen_crystal_ball, this, true);
        bubbleText = findViewById(R.id.bubble_text);
        handView = findViewById(com.smart.system.keyguard.R.id.hand);
        motionUpText = findViewById(com.smart.system.keyguard.R.id.motion_up_text);
    }

    /**
     * With needRevertColor false, the tint is left alone while the animation runs, and the end
     * listener resets it to alpha 0. No reference to this animator is kept, so it cannot be
     * cancelled from outside.
     */
    private void animateOffset(float from, float to, int duration, final boolean needRevertColor) {
        ValueAnimator bounceAnimator = new ValueAnimator();

        bounceAnimator.setFloatValues(from, to);
        bounceAnimator.setDuration(duration);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float) animation.getAnimatedValue();
                setOffset(offset, needRevertColor);
            }
        });
        if (!needRevertColor) {
            bounceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setOffset(0, true);
                }
            });
        }
        bounceAnimator.start();
    }

    /**
     * Hides the hand and the bubble text even when no cycle animation is held.
     */
    public void cancelAnimation() {
        Log.d("PullDownScreenPanel", "cancelCycleAnimator");
        handView.setVisibility(GONE);
        bubbleText.setVisibility(View.GONE);
        Animator animator = cycleAnimator;
        if (animator != null) {
            animator.cancel();
            cycleAnimator = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        super.dispatchDraw(canvas);
    }

    /**
     * Always false here, so interception depends only on super and on the gesture state.
     */
    public boolean isTouchInBall(MotionEvent ev) {
        return false;
    }

    public void setOffset(float offset, boolean needRevertColor) {
        this.offset = offset;
        if (needRevertColor) {
            // Example at distanceThreshold 480 px: an offset of 240 px gives 0.5 × 255 = 127, and
            // offsets from 384 px on cap at 204; negative offsets give 0.
            int colorAlpha = offset >= 0f ? (int) (Math.min(offset / distanceThreshold, 0.8f) * 255f) : 0;
            backgroundColor = Color.argb(colorAlpha, 255, 255, 255);
        }
        // Only the tint changes; no child view is translated.
        invalidate();
    }

    /**
     * Any key asking to hide hides the panel immediately. Showing waits until no key holds false,
     * and then the map is cleared, so each round of keys starts fresh.
     */
    public void setVisibilityFor(String key, boolean visibility) {
        visibilityMap.put(key, visibility);
        DebugLogUtil.d("PullDownScreenPanel", String.format("setVisibility visibility:%s", visibility));
        for (Map.Entry<String, Boolean> entry : visibilityMap.entrySet()) {
            DebugLogUtil.d("PullDownScreenPanel", String.format("setVisibility %s --> %s", entry.getKey(), entry.getValue()));
        }
        if (visibility) {
            if (visibilityMap.containsValue(false)) return;
            visibilityMap.clear();
        }
        super.setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once a pull is confirmed, which routes the rest of the gesture to
        // onTouchEvent.
        boolean handledBySuper = super.onInterceptTouchEvent(ev); // 子ViewGroup处理了的
        boolean handleByDefault = handledBySuper || isTouchInBall(ev); // 默认处理
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();

        addTouchMovement(ev); // 得到速度相关参数
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                downX = x;
                downY = y;
                gestureState = STATE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDirection(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return gestureState != STATE_NONE || handleByDefault;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handledBySuper = super.onTouchEvent(event);
        int action = event.getActionMasked();
        addTouchMovement(event); // 得到速度相关参数

        float curX = event.getX();
        float curY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                downX = curX;
                downY = curY;
                gestureState = STATE_NONE;

                break;
            case MotionEvent.ACTION_MOVE:
                int preState = gestureState;
                checkDirection(curX, curY);
                // Runs once per gesture, on the move that first confirms the pull: onPullStart
                // fires, then a running cycle animation is cancelled.
                if (preState == STATE_NONE && preState != gestureState) {
                    if (callback != null) {
                        callback.onPullStart();
                    }

                    // 如果循环动画正在运行，但此时又开始下拉的操作，则需要取消该动画。
                    Animator animator = cycleAnimator;
                    if (animator != null && animator.isRunning()) {
                        cancelAnimation();
                    }
                }
                if (gestureState == STATE_PULL_DOWN) {
                    // move offset
                    float offset = curY - downY;

                    // The offset is measured from the down point, so the first touchSlop pixels
                    // are included. The motion-up text shows from distanceThreshold onward.
                    setOffset(offset, true);
                    updatePanelVisibility(offset >= distanceThreshold, true); // move 更新
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean beOnClick = false;
                if (gestureState == STATE_PULL_DOWN) {
                    float velocity = computeVelocity(); // 得到滑动速度
                    // Triggers on a downward fling faster than velocityThreshold, or on a release
                    // at least distanceThreshold below the down point. Example at density 3: 600
                    // px at slow speed triggers, and 200 px at 2000 px/s does not.
                    boolean b_velocity = Math.abs(velocity) > velocityThreshold && velocity > 0f;
                    float offset = curY - downY; // 按下去滑动的距离
                    beOnClick = b_velocity || offset >= distanceThreshold;
                    long duration = System.currentTimeMillis() - touchDownTime;
                    if (callback != null) {
                        callback.onPullRelease(beOnClick, duration);
                    }
                    // Animates from the stored offset, truncated to whole pixels, back to 0 over
                    // 300 ms.
                    animateOffset((int) this.offset, 0, 300, !beOnClick);
                }
                recycleVelocityTracker();
                updatePanelVisibility(false, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                updatePanelVisibility(false, true);
                break;
        }
        // Keeps the stream while pulling or when super handled the event.
        return gestureState != STATE_NONE || handledBySuper;
    }

    /**
     * Changes the text only; its visibility is left as it is, and cancelAnimation is what hides
     * it.
     */
    public void setBubbleText(String str) {
        bubbleText.setText(str);
    }

    public void setOnViewPullDownCallback(ScreenPullDownCallback callback) {
        this.callback = callback;
    }

    public void setPullDownY(float y) {
        // 设置位置，不改变底色透明度
        setOffset(y, false);
    }

    /**
     * Faded in while the pull offset is at least distanceThreshold, and faded out on release or
     * cancel.
     */
    private View motionUpText;



}
