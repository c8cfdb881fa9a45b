/*
 * Turns a vertical drag over the panel into a pull on the crystal ball. onInterceptTouchEvent
 * records the down point and takes the gesture once a downward, mostly vertical move passes
 * touchSlop. onTouchEvent then moves the colour line and the ball view with the finger, tints the
 * background and fades the motion-up text in or out. On release it decides from velocity or
 * distance whether the pull triggers, and reports through ViewPullDownCallback. It then animates
 * the offset back to zero. Both touch methods share downX/downY, gestureState and velocityTracker,
 * and setVisibilityFor lets several keyed callers jointly decide whether the panel is shown.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritevik.storylocker.widget.CrystalBallView;
import com.smart.system.keyguard.R;

import java.util.HashMap;
import java.util.Map;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 下拉水晶球视图。
 */
public class PullDownPanel extends FrameLayout implements View.OnClickListener {

    private ViewPullDownCallback callback;
    private float downX = 0;
    private float downY = 0;

    /**
     * The only two gesture states: undecided, and a confirmed pull-down that lasts until the next
     * ACTION_DOWN resets it.
     */
    private final int STATE_NONE = -1;
    private final int STATE_PULL_DOWN = 0;

    private int gestureState = STATE_NONE;
    /**
     * touchSlop and distanceThreshold start in dp units and are converted to pixels in the
     * constructor; velocityThreshold is computed there.
     */
    private int touchSlop = 12;
    private int velocityThreshold = 0; // 滑动速度阈值
    private int distanceThreshold = 200; // 间距阈值
    /**
     * Absolute value of the colour line's top margin, read in initViews; setOffset never
     * translates the views further down than this.
     */
    private int ballMargin;
    private long touchDownTime; // 水晶球按下时间

    private ValueAnimator bounceAnimator;
    private ValueAnimator cancelAnimator;
    private View bubbleView;

    private View colourLine;
    private View pullDownView;
    private View motionUpText;

    /**
     * Each caller key maps to its last requested visibility; see setVisibilityFor.
     */
    private HashMap<String, Boolean> visibilityMap = new HashMap<>();
    /**
     * Fully transparent white at first; setOffset raises its alpha as the pull grows, and
     * dispatchDraw paints it.
     */
    private int backgroundColor = Color.argb(0, 255, 255, 255);
    private BaseKeyguardCrystalBallView crystalBallView;


    /** 水晶球当前的偏移量，该值超过 distanceThreshold 就会抬起并触发事件 */
    private float pullOffset;

    private boolean foreground = true;

    /**
     * Whether motionUpText is meant to be visible, so updatePanelVisibility only animates on a
     * real change.
     */
    private boolean shown; // 当前面板是否显示（默认显示）

    private float density;

    private TextView bubbleText;

    /**
     * Set on ACTION_DOWN by isTouchInBall and cleared on ACTION_UP or ACTION_CANCEL in
     * onTouchEvent.
     */
    private boolean touchOnBall;

    public PullDownPanel(@NonNull Context context) {
        this(context, null);
    }

    public PullDownPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullDownPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Example at density 3: touchSlop 12 becomes 36 px, distanceThreshold 200 becomes 600 px and
     * velocityThreshold becomes 2400 px/s.
     */
    public PullDownPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        touchSlop = (int) (touchSlop * density);
        distanceThreshold = (int) (distanceThreshold * density);
        velocityThreshold = Math.round(800.0f * 1.0f * density);
        this.density = density;

    }

    private VelocityTracker velocityTracker = null;

    private void addTouchMovement(MotionEvent event) {
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Units of 1000 give pixels per second; positive Y means downward. Returns 0 when the tracker
     * has already been recycled.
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
     * Decides at most once per gesture. The pull starts only when the move is at least 45° from
     * horizontal and goes down by more than touchSlop; an upward move never qualifies.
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
     * Example: dx 10, dy 20 gives atan(2) ≈ 63° and counts as vertical; dx 20, dy 10 gives ≈ 27°
     * and does not. dx 0 is treated as vertical so the division is never by zero.
     */
    private boolean isVerticalAngle(float dx, float dy) {
        if (dx == 0) return true;
        double angle = Math.toDegrees(Math.atan(Math.abs(dy / dx)));
        return angle >= 45d;
    }

    /**
     * Compares raw screen coordinates against the view's on-screen position and measured size;
     * edges count as inside.
     */
    private boolean isPointInView(View v, float xInScreen, float yInScreen) {
        if (v == null) return false;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        return yInScreen >= y && yInScreen <= y + h && xInScreen >= x && xInScreen <= x + w;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Fades motionUpText over 200 ms from the opposite alpha, and sets VISIBLE or GONE only when
     * the fade ends. Repeated calls with the same value do nothing.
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
                .inflate(R.layout.lwsv_pull_down_crystal_ball, this, true);
        bubbleText = findViewById(R.id.bubble_text);
        crystalBallView = findViewById(R.id.image_ball);
        bubbleView = findViewById(R.id.bubble_view);
        colourLine = findViewById(R.id.colour_line);
        pullDownView = findViewById(R.id.pull_down_view);
        motionUpText = findViewById(R.id.motion_up_text);

        Button buttonClose = findViewById(R.id.button_close);
        buttonClose.setOnClickListener(this);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) colourLine.getLayoutParams();
        ViewGroup.MarginLayoutParams crystalLp = (ViewGroup.MarginLayoutParams) crystalBallView.getLayoutParams();
        // The colour line's top margin may be negative, so its absolute value is the cap used for
        // the pull translation.
        ballMargin = Math.abs(lp.topMargin);

        crystalBallView.setOnDrawableChangedListener(new CrystalBallView.OnDrawableChangedListener() {
            @Override
            public void onDrawableChanged(Drawable newDrawable) {
                // When the ball's drawable changes, the bubble text colour is re-read from config
                // entry 1. That string must be in a form Color.parseColor accepts, or the call
                // throws; a null config or an empty entry leaves the colour unchanged.
                String[] config = CustomThemeConfig.readCustomIconDrawableConfig(getContext(), "KEYGUARD_PULL_MORE");
                DebugLogUtil.d("KeyguardCrystalBallView", "onDrawableChanged config:" + config);
                if (config != null) {
                    if(!TextUtils.isEmpty(config[1])) {
                        bubbleText.setTextColor(Color.parseColor(config[1]));
                    }
                }
            }
        });
    }

    /**
     * Animates the offset from `from` to `to` through setOffset. When needRevertColor is false (a
     * triggered pull), the tint stays as it was during the animation. An end listener then calls
     * setOffset(0, true), which clears the tint to alpha 0.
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
        // The field keeps the most recently started animator; cancelAnimation acts on
        // cancelAnimator, not on this one.
        this.bounceAnimator = bounceAnimator;
    }

    public void cancelAnimation() {
        ValueAnimator animator = cancelAnimator;
        if (animator != null) {
            animator.cancel();
            cancelAnimator = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The tint is painted before the children, so it lies behind them.
        canvas.drawColor(backgroundColor);
        super.dispatchDraw(canvas);
    }

    /**
     * Only ACTION_DOWN runs the hit test; every later event returns the cached result until
     * onTouchEvent clears it on up or cancel.
     */
    public boolean isTouchInBall(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchOnBall = isPointInView(crystalBallView, ev.getRawX(), ev.getRawY());
            DebugLogUtil.d("PullDownCrystalBall", "interceptTouchEvent mIsTouchPointInBall :" + touchOnBall);
        }
        return touchOnBall;
    }

    public void setOffset(float offset, boolean needRevertColor) {
        this.pullOffset = offset;
        if (needRevertColor) {
            // Alpha grows linearly up to 80% of distanceThreshold. Example at density 3: an offset
            // of 300 px gives 0.5 × 255 = 127, and any offset at or past 480 px caps at 204. A
            // negative offset gives 0.
            int colorAlpha = offset >= 0f ? (int) (Math.min(offset / distanceThreshold, 0.8f) * 255f) : 0;
            backgroundColor = Color.argb(colorAlpha, 255, 255, 255);
        }
        // pullOffset keeps the raw value, while the translation is capped at ballMargin. Only the
        // upper end is capped, so a negative offset moves the views upward.
        offset = Math.min(ballMargin, pullOffset);
        colourLine.setTranslationY(offset);
        pullDownView.setTranslationY(offset);
        invalidate();
    }

    /**
     * Any key asking to hide hides the panel at once. A show request only takes effect when no key
     * holds false, and then the map is cleared. Example: a=false, then b=true stays GONE; a=true
     * then shows the panel and empties the map.
     */
    public void setVisibilityFor(String key, boolean visibility) {
        visibilityMap.put(key, visibility);
        DebugLogUtil.d("PullDownCrystalBall", String.format("setVisibility visibility:%s", visibility));
        for (Map.Entry<String, Boolean> entry : visibilityMap.entrySet()) {
            DebugLogUtil.d("PullDownCrystalBall", String.format("setVisibility %s --> %s", entry.getKey(), entry.getValue()));
        }
        if (visibility) {
            if (visibilityMap.containsValue(false)) return;
            visibilityMap.clear();
        }
        super.setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The panel takes the stream when super intercepts, when the down lands on the ball, or
        // once checkDirection confirms a pull. After that, later events arrive in onTouchEvent.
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
        // Returns true once a pull is confirmed, so child views stop receiving the gesture.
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

                // A touch that started on the ball restores full opacity at once.
                if (touchOnBall) {
                    setForeground(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int preState = gestureState;
                checkDirection(curX, curY);
                // True only on the first move that turns an undecided gesture into a pull.
                // Callbacks run in order: onPullStart, then onPullCancel if cancelAnimator was
                // running, then onPullReset after the bubble is hidden.
                if (preState == STATE_NONE && preState != gestureState) {
                    if (callback != null) {
                        callback.onPullStart();
                    }

                    // 如果动画正在运行，但此时又开始下拉的操作，则需要取消该动画。
                    ValueAnimator animator = cancelAnimator;
                    if (animator != null && animator.isRunning()) {
                        cancelAnimation();
                        if (callback != null) {
                            callback.onPullCancel();
                        }
                    }
                    setBubbleText(null);
                    if (callback != null) {
                        callback.onPullReset();
                    }
                }
                if (gestureState == STATE_PULL_DOWN) {
                    // move offset
                    float offset = curY - downY;
                    setOffset(offset, true);
                    updatePanelVisibility(offset >= distanceThreshold, true); // move 更新

                }
                break;
            case MotionEvent.ACTION_UP:
                boolean beOnClick = false;
                if (gestureState == STATE_PULL_DOWN) {
                    float velocity = computeVelocity(); // 得到滑动速度
                    // A fling triggers only when it is downward and faster than velocityThreshold.
                    // Otherwise the offset at release must reach distanceThreshold. Example at
                    // density 3: 2500 px/s triggers even at 100 px.
                    boolean b_velocity = Math.abs(velocity) > velocityThreshold && velocity > 0f;
                    float offset = curY - downY; // 按下去滑动的距离
                    beOnClick = b_velocity || offset >= distanceThreshold;
                    // Milliseconds from the ACTION_DOWN to this release, passed to onPullRelease.
                    long duration = System.currentTimeMillis() - touchDownTime;
                    if (callback != null) {
                        callback.onPullRelease(beOnClick, duration);
                    }
                    // The start value is truncated to whole pixels. A triggered pull animates back
                    // without changing the tint and then clears it; an untriggered pull fades the
                    // tint back with the offset.
                    animateOffset((int) pullOffset, 0, 300, !beOnClick);
                }
                recycleVelocityTracker();
                updatePanelVisibility(false, true);
                // Clearing the flag here is needed because isTouchInBall only refreshes it on the
                // next ACTION_DOWN.
                touchOnBall = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                updatePanelVisibility(false, true);
                touchOnBall = false;
                break;
        }
        // Keeps receiving the stream while pulling, while the touch began on the ball, or when
        // super handled the event.
        return gestureState != STATE_NONE || touchOnBall || handledBySuper;
    }

    public void setBubbleText(String str) {
        if (TextUtils.isEmpty(str)) {
            bubbleView.setVisibility(View.GONE);
        } else {
            bubbleText.setText(str);
            bubbleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeated calls with the same value return early. Hiding fades alpha to 0.2 over 200 ms,
     * while showing jumps straight to 1.
     */
    public void setForeground(boolean foreground) {
        DebugLogUtil.d("PullDownCrystalBall", "setForeground last foreground:" + this.foreground + ", foreground:" + foreground);

        if (this.foreground == foreground) {
            return;
        }
        this.foreground = foreground;
        if (foreground) {
            setAlpha(1f);
        } else {
            animate().alpha(0.2f).setDuration(200).start();
        }
    }

    public void setOnViewPullDownCallback(ViewPullDownCallback callback) {
        this.callback = callback;
    }

    /**
     * The translation is still capped at ballMargin; only the tint is left as it is.
     */
    public void setPullDownY(float y) {
        // 设置位置，不改变底色透明度
        setOffset(y, false);
    }

    @Override
    public void onClick(View v) {
    }

    public interface ViewPullDownCallback {
        // 开始下拉
        void onPullStart();

        // 松开手指
        void onPullRelease(boolean goSplash, long duration);

        // 取消
        void onPullCancel();

        // 复位
        void onPullReset();
    }
}
