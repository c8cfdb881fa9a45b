/*
 * Hosts a single AmigoKeyguardHostView and draws two touch-driven effects over it. Gesture moves
 * and releases from UIController set showPressureEffect, drawGradient and pressureOffset and
 * invalidate, and dispatchDraw then paints a huge radial gradient whose edge rises with the
 * gesture. A TouchPressureManager, once given through setTouchPressureTracker, sees touches first.
 * Its stage changes reach pressureStateListener, which prepares, attaches, expands or rolls back a
 * PressureEffectView and finally unlocks. When the tracker consumes an event, children get a
 * cancel. A locale or font-scale change rebuilds the host view.
 */
package com.pritevik.navi.keyguard;

import com.pritevik.storylocker.data.DataCacheBase;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.navi.keyguard.appactive.AppActivePresenter;
import com.pritevik.navi.keyguard.gnpush.Push;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.CaptionsLayoutManager;
import com.pritevik.navi.keyguard.ui.CaptionsManager;
import com.pritevik.navi.keyguard.ui.KeyguardUiState;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.navi.keyguard.view.GestureCallback;
import com.smart.system.provider.SmartSettings;

import com.pritevik.navi.keyguard.pressure.PressureState;
import com.pritevik.navi.keyguard.pressure.TouchPressureManager;
import com.pritevik.navi.keyguard.statistics.youju.YouJuUtils;
import com.pritevik.navi.keyguard.picturepage.widget.TouchStateListener;

/**
 * 承载 AmigoKeyguardHostView，并负责绘制按压效果。
 */
public class KeyguardViewHost extends FrameLayout {

    private static final String TAG = "JieouKeyguardViewHost";
    private static final String TAG_TOUCH_PRESSURE = "TouchPressure";

    // pressure states reported by TouchPressureManager
    private static final int ST_NORMAL = 0;
    /**
     * Compared against the int passed to pressureStateListener.onStage, which also remembers the
     * last one it received.
     */
    private static final int ST_PRESSED = 1;
    private static final int ST_PRESSING = 2;
    private static final int ST_FINISHED = 3;

    private Context context;
    private float controlCenterAreaHeight;  //Controller center area above bottom edge height;
    private AmigoKeyguardHostView hostView;
    private PressureEffectView pressureEffectView = null;
    private TouchPressureManager touchPressureTracker;
    /**
     * Replaced on every ACTION_DOWN that passes the controller-strip check. addMockKeyguardPage
     * applies it to the effect view, so the effect starts where the finger went down.
     */
    private KeyguardViewHost.TouchOrigin touchOrigin = null;

    /**
     * Float.MAX_VALUE means no gesture has set an offset yet, and dispatchDraw skips the gradient
     * while it holds.
     */
    private float pressureOffset = Float.MAX_VALUE;// for pressure effect.
    /**
     * These three defaults are overwritten in the constructor. displayDensityRatio ends up holding
     * the display's heightPixels and serves as the reference height when gesture distances are
     * scaled.
     */
    private int screenHeight = 2560;
    private int screenWidth = 1440;
    private int displayDensityRatio = 1920;


    private float centerX;
    private float centerY;
    private float gradientRadius;
    /**
     * ARGB colours: -1 is opaque white and 0xFFFFFF is white with zero alpha. The circle stays
     * opaque out to 82% of its radius and fades over the last 18%.
     */
    private int gradientColors[] = new int[]{-1, -1, 0xFFFFFF};
    private float gradientPositions[] = new float[]{0f, 0.82f, 1f};
    private boolean drawGradient;
    /**
     * showPressureEffect makes dispatchDraw paint the black backdrop and save a layer.
     * drawGradient, together with a real pressureOffset, makes it paint the circle.
     */
    private boolean showPressureEffect = false;
    private Paint gradientPaint = new Paint();
    /**
     * Only the first effect frame uses a software layer; later effect frames switch back to
     * hardware.
     */
    private boolean firstDraw = true;

    /**
     * Registered with UIController under the key "KeyguardViewHost" in the constructor. It
     * forwards move and release distances to onGestureMove and onGestureRelease.
     */
    private GestureCallback touchGestureListener = new GestureCallback() {
        @Override
        public void onMove(float distance, float velocity) {
            onGestureMove(distance);
        }

        @Override
        public void onRelease(float distance, float velocity) {
            onGestureRelease(distance, velocity);
        }
    };

    public KeyguardViewHost(Context context) {
        this(context, null);
    }

    public KeyguardViewHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyguardViewHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // hostView is created first so that later calls can reach it. removeHostView also
        // recreates it at once.
        createHostView(null);

        // Example: at density 3.0 the controller strip is the bottom 9 px of the display.
        controlCenterAreaHeight = context.getResources().getDisplayMetrics().density * 3;
        UIController.getInstance().registerViewListener("KeyguardViewHost", touchGestureListener);

        screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
        screenWidth = DataCacheBase.getScreenWidth(getContext());
        displayDensityRatio = context.getResources().getDisplayMetrics().heightPixels;

        // The gradient's X centre stays at mid-width, while dispatchDraw recomputes centerY from
        // pressureOffset on every frame.
        centerX = screenWidth / 2f;
        centerY = screenHeight / 2f;
        // A radius of twice the screen height makes the circle far wider than the screen, so only
        // a shallow arc of it crosses the view.
        gradientRadius = screenHeight * 2f;
        gradientPaint.setAntiAlias(true);
        // XOR clears pixels where both the circle and the existing content are opaque. Inside the
        // saved layer, the opaque part of the circle cuts through the content to the black drawn
        // underneath.
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        // Copied rather than referenced, so onConfigurationChanged compares against the values as
        // they were.
        lastConfiguration = new Configuration(context.getResources().getConfiguration());
    }

    public int getKeyguardPage() {
        return 0;
    }

    public boolean isFlagEnabled() {
        // True when bit 0x04 of the manager's status flags is set. onConfigurationChanged rebuilds
        // only when it is.
        return (KeyguardViewHostManager.getInstance().getStatusFlags() & 0x04) != 0;
    }

    /**
     * removeHostView leaves a fresh host view with no touch listener, so callers must set one
     * again. onConfigurationChanged does this right after calling this method.
     */
    public void reloadConfiguration() {
        DebugLogUtil.d(TAG, "onConfigurationChanged  mConfiguration:");
        CaptionsManager.getInstance().release();
        CaptionsLayoutManager.getInstance().release();
        KeyguardViewHostManager.getInstance().startNotImmediateWork();
        removeHostView();
        KeyguardViewHostManager.getInstance().restoreFingerPrint();
    }

    public void scrollHostToPage(int pageIndex) {
        hostView.scrollToKeyguardPage(pageIndex);
    }

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so it fires only while
     * this view is in a window.
     */
    private KeyguardStateListener screenStateCallback = new KeyguardStateListener() {
        @Override
        public void onShow(Bundle options) {
            DebugLogUtil.d(TAG, "mUpdateMonitorCallback...handleShow");
            KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().onKeyguardVisible();
            Guide.guideScrollUp();
            Guide.guideSlideAround();
            Guide.guideFullScreenClick();
            Push.registerPushRid(context);
            // apps installed while the screen was off are notified now
            AppActivePresenter.getInstance(context).queryAndShowNotification();
        }

        @Override
        public void onHide() {
            Guide.clearAllGuides();
        }

        @Override
        public void onPageChanged() {
            Guide.showGuidesOnPageChange();
            KeyguardUiState.update(context, KeyguardWallpaperManager.getCurrentWallpaper());
        }
    };

    /**
     * 在重新绘制子控件时候会执行此方法
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (showPressureEffect) {
            // The black fill goes beneath the saved layer, so anything the gradient clears shows
            // as black.
            canvas.drawColor(0xFF000000);
            canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            if (firstDraw) {
                this.firstDraw = false;
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } else {
            //return to normal.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        super.dispatchDraw(canvas);

        // Example with screenHeight 2560 (radius 5120): an offset of 700 puts centerY at 7680 -
        // 700 = 6980 and the circle's top at 1860 px, inside the screen. An offset of 0 puts the
        // top at 2560, the bottom edge, so a longer gesture raises the arc.
        if (drawGradient && pressureOffset != Float.MAX_VALUE) {
            centerY = screenHeight * 3 - pressureOffset;
            RadialGradient radialGradient = new RadialGradient(centerX, centerY, gradientRadius, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
            gradientPaint.setShader(radialGradient);
            canvas.drawCircle(centerX, centerY, gradientRadius, gradientPaint);
        }
    }

    /**
     * 控制中心区域的按下不处理；按压触摸时向子控件发送取消事件。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means neither this view nor its children receive the rest
        // of that gesture. A touch that starts in the controller strip is left to whatever lies
        // beneath.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && isControllerCenterArea(event)) {
            return false;
        }
        
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A down at or below the bottom menu's top interrupts pressure tracking, and the next
            // UP or CANCEL resumes it.
            if (isTouchAboveBottomMenu(event.getY()) && touchPressureTracker != null) {
                touchPressureTracker.interruptTracking();
            }

            touchOrigin = new TouchOrigin(event.getX(), event.getY());
        } else if ((event.getActionMasked() == MotionEvent.ACTION_UP)
                || (event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            if (touchPressureTracker != null) {
                touchPressureTracker.resumeTracking();
            }
        }

        // When the tracker consumes the event, children get a copy turned into ACTION_CANCEL,
        // which ends whatever they were tracking, and this view reports the event as handled.
        if (handleTouchPressure(event)) {
            dispatchCancelTouchEvent(event);
            return true;
        }

        // While a rollback animation runs, events the tracker did not take are refused.
        // startRollbackAnimation clears the flag after the animation's duration.
        if (rollingBack) {
            //may have rollback effect polling now.
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * The wallpaper is shown on the lock screen: the views that listen to the lock screen's state
     * (the crystal ball's animation) hear it.
     */
    public void onKeyguardShown() {
        KeyguardUpdateMonitor.getInstance().notifyKeyguardShown();
    }

    public AmigoKeyguardHostView getAmigoKeyguardHostView() {
        return hostView;
    }

    public void setKeyguardInteractive(boolean interactive) {
        if (hostView != null) {
            hostView.setPageEnabled(interactive);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        KeyguardUpdateMonitor.getInstance().registerCallback(screenStateCallback);
    }

    private Configuration lastConfiguration = null;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // True when the locale or the font scale differs from the last stored configuration. A
        // font-scale change alone, with the same locale, still counts.
        boolean lastLocaleChanged = lastConfiguration != null
                && !(newConfig.locale.equals(lastConfiguration.locale)
                && newConfig.fontScale == lastConfiguration.fontScale);

        // Nothing is rebuilt unless the 0x04 status flag is also set. The wallpaper manager's
        // touch listener is set again because reloadConfiguration replaced the host view.
        if (isFlagEnabled() && lastLocaleChanged) {
            DebugLogUtil.d("JieouKeyguardViewHost", "onConfigurationChanged");
            UIController.getInstance().refreshAllViews();
            reloadConfiguration();
            setOnViewTouchListener(KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().touchListener);
            Guide.resetGuideState();
        }

        // Stored on every change, so the next comparison uses this configuration even when nothing
        // was rebuilt.
        lastConfiguration = new Configuration(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardUpdateMonitor.getInstance().unregisterCallback(screenStateCallback);
    }

    public void setOnViewTouchListener(TouchStateListener listener) {
        hostView.setOnViewTouchListener(listener);
    }

    /**
     * Set the pressure tracker
     */
    public void setTouchPressureTracker(TouchPressureManager tracker) {
        // A null tracker turns off the pressure path: handleTouchPressure returns false and
        // addMockKeyguardPage does nothing.
        touchPressureTracker = tracker;
        if (touchPressureTracker != null) {
            DebugLogUtil.d(TAG_TOUCH_PRESSURE, "Start to listen pressure state change");
            touchPressureTracker.setStageListener(pressureStateListener);
        } else {
            DebugLogUtil.d(TAG_TOUCH_PRESSURE, "Can not listen pressure state, 'cause tracker NULL");
        }
    }

    public boolean isKeyguardShowing() {
        if (hostView != null) {
            // Showing here means the host view reports being at its top position. With no host
            // view the result is false.
            return hostView.isAtTop();
        }
        return false;
    }

    /**
     * Touches go on to the wallpaper list while the lock screen rests at its home position and
     * no pressure effect holds them.
     */
    public boolean isTouchForwardEnabled() {
        return isKeyguardShowing() && !showPressureEffect;
    }

    public boolean isBouncerShowing() {
        if (hostView != null) {
            return hostView.isAtMaxMoveY();
        }
        return false;
    }

    public int getHkCaptionsViewHeight() {
        return 0;
    }

    private boolean isTouchAboveBottomMenu(float rawEventY) {
        int bottomMenuTop = UIController.getInstance().getBottomAreaTop();

        DebugLogUtil.d(TAG, String.format("isTouchDownAboveBottomMenu: %d, %d", (int)rawEventY, bottomMenuTop));

        // Compares the event's view-relative Y with UIController's bottom-area top; a Y equal to
        // that top counts as on the menu.
        if (rawEventY >= bottomMenuTop) {
            return true;
        }
        return false;
    }

    /**
     * A down event near the bottom edge belongs to the controller center when lockscreen access is on.
     */
    private boolean isControllerCenterArea(MotionEvent event) {
        float pointerY = event.getY();
        int displayHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
        DebugLogUtil.d(TAG, new StringBuffer("isControllerCenterArea  displayHeight: ").append(displayHeight)
                .append("  pointerY: ").append(pointerY)
                .append(" mControlerCenterAreaHeight:").append(controlCenterAreaHeight).toString());
        // Example: on a 2560 px display with a 9 px strip, a down at y >= 2551 counts only if the
        // lockscreen_access setting is 1.
        return displayHeight - pointerY <= controlCenterAreaHeight && isLockscreenAccessEnabled();
    }

    private boolean isLockscreenAccessEnabled() {
        // A missing setting reads as 0 and is treated as off.
        return SmartSettings.getInt(context.getContentResolver(), "lockscreen_access", 0) == 1;
    }

    /**
     * Create host view, and attach to me.
     */
    private void createHostView(Bundle savedInstanceState) {
        // savedInstanceState is not used. Each call adds a new AmigoKeyguardHostView as a child.
        hostView = new AmigoKeyguardHostView(context);
        addView(hostView);
    }

    private void removeHostView() {
        // Clears the old host view's children before detaching it, then creates a replacement
        // straight away.
        hostView.removeAllViews();
        removeView(hostView);
        hostView = null;
        createHostView(null);
    }

    private void dispatchCancelTouchEvent(MotionEvent event) {
        DebugLogUtil.d(TAG_TOUCH_PRESSURE, "dispatchCancelTouchEvent");

        // The copy keeps the original coordinates and pointers; only the action becomes CANCEL.
        // Sending it to super bypasses this class's own touch handling.
        MotionEvent cancel = event.copy();
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
    }

    /**
     * Lets the pressure tracker consume the event while the keyguard is at top or tracking is active.
     *
     * @param event
     * @return
     */
    private boolean handleTouchPressure(MotionEvent event) {
        if (null == touchPressureTracker) {
            return false;
        }
        // The tracker sees events only while the keyguard rests at its top or while the tracker
        // already reports pressed. A press begun at the top therefore keeps being tracked after
        // the host moves.
        if (isKeyguardShowing() || touchPressureTracker.isPressed()) {
            return touchPressureTracker.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * A point coords(maybe a pivots) of 'pointers-start' pressure-touch.
     */
    private static class TouchOrigin {
        float startX = 0f;
        float startY = 0f;

        public TouchOrigin(float x, float y) {
            startX = x;
            startY = y;
        }

        public void applyTo(PressureEffectView peview) {
            if (peview != null) {
                peview.setDownPoint(startX, startY);
            }
        }
    }

    /**
     * Runs after the finish animation: unlocks, then clears the effect view.
     */
    private Runnable pressureFinishRunnable = new Runnable() {
        // Handed to animateExpand by finishPressureEffect. It asks the manager to unlock and, 100
        // ms later, removes the effect view, recycling it fully only when the device is not
        // secure.
        @Override
        public void run() {
            KeyguardViewHostManager.getInstance().unlock();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean clearSurface = !isSecurityState();
                    clearEffectView(clearSurface);
                }
            }, 100);
        }
    };

    /**
     * Used after a rollback. The effect view is detached but kept, with its bitmap, for the next
     * press.
     */
    private Runnable rollbackRunnable = new Runnable() {
        @Override
        public void run() {
            clearEffectView(false);
        }
    };

    private void onPressureReleased() {
        if (isPressureViewAttached()) {
            // On a secure device the host was scrolled toward the bouncer when pressing began, so
            // it is scrolled back before the rollback plays.
            boolean needScrollHost = isSecurityState();

            if (needScrollHost) {
                scrollToKeyguardHome();
            }

            rollbackPressureEffect(rollbackRunnable);
        }
    }

    /**
     * @return Is Pressure Visible
     */
    private boolean isPressureViewAttached() {
        // Attached means added as a direct child of this view. A view that was created but not yet
        // added counts as not visible.
        return pressureEffectView != null &&
                pressureEffectView.getParent() == this;
    }

    private void rollbackPressureEffect(Runnable runAfter) {
        if (null != pressureEffectView) {
            DebugLogUtil.d(TAG_TOUCH_PRESSURE, "KeyguardViewHost rollbackPressureEffect()");

            pressureEffectView.animateRollback(runAfter);

            startRollbackAnimation();
        }
    }

    /**
     * start a flag that one-finger-scrolling and some other tasks are not allowed in
     * host view, until the rollback animation is done.
     */
    boolean rollingBack = false;

    private void startRollbackAnimation() {
        rollingBack = true;
        // The flag is cleared by a delayed post lasting PressureEffectView's rollback duration.
        final long animDuration = PressureEffectView.getRollbackAnimDuration();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                rollingBack = false;
            }
        }, animDuration);
    }

    private void scrollToBouncerOrBlank() {
        DebugLogUtil.d(TAG_TOUCH_PRESSURE, "KeyguardViewHost scrollToBouncerOrBlank()");
        // Scrolls in the unlock direction after a 100 ms delay, not marked as a gesture.
        scrollHostViewTo(true, 100, false);
    }

    private void scrollToKeyguardHome() {
        DebugLogUtil.d(TAG_TOUCH_PRESSURE, "KeyguardViewHost scrollToKeyguardHome()");
        scrollHostToPage(100);
    }

    private void scrollHostViewTo(boolean isUnlock, int delay, boolean gesture) {
        hostView.scrollToUnlockOrSnapshotInterruptibly(isUnlock, delay, gesture);
    }

    private TouchPressureManager.StageListener pressureStateListener = new TouchPressureManager.StageListener() {
        // Lives inside the listener, so it holds the stage from the previous onStage call and lets
        // transitions be told apart.
        private int lastPressureState = ST_NORMAL;

        @Override
        public void onStage(int pressureState) {
            DebugLogUtil.d(TAG_TOUCH_PRESSURE, String.format("KeyguardViewHost pressure state changed: %s --> %s",
                    PressureState.describeState(lastPressureState), PressureState.describeState(pressureState)));

            // NORMAL to PRESSED prepares the effect view, and PRESSED to PRESSING attaches it,
            // scrolling toward the bouncer on a secure device. PRESSING to PRESSED or to NORMAL
            // rolls it back, and FINISHED expands it and unlocks. Any other move to PRESSED only
            // updates the state.
            if (pressureState == ST_PRESSED) {
                if (lastPressureState == ST_NORMAL) {
                    prepareMockKeyguardPage();
                } else if (lastPressureState == ST_PRESSING) {
                    onPressureReleased();
                }

                lastPressureState = ST_PRESSED;
            } else if (pressureState == ST_PRESSING) {
                addMockKeyguardPage();

                if (isSecurityState()) {
                    scrollToBouncerOrBlank();
                }

                lastPressureState = ST_PRESSING;
            } else if (pressureState == ST_FINISHED) {

                // Both statistics reports are sent on every FINISHED, whether or not an effect
                // view exists.
                finishPressureEffect(pressureFinishRunnable);
                recordCountEvent();
                recordYouJuEvent();

                lastPressureState = ST_FINISHED;
            } else if (pressureState == ST_NORMAL) {
                if (lastPressureState == ST_PRESSING) {
                    onPressureReleased();
                }

                lastPressureState = ST_NORMAL;
            }
        }

        /**
         * 上报友聚统计
         */
        private void recordYouJuEvent() {
            // On a secure device the password kind is reported, or nothing when passwordType
            // returns null. Otherwise FT_UNLOCK is reported.
            if (isSecurityState()) {
                String pwdType = passwordType();
                if (pwdType != null) {
                    YouJuUtils.onYouJuEvent(pwdType);
                }
            } else {
                YouJuUtils.onYouJuEvent("FT_UNLOCK");
            }
        }

        /**
         * 上报计数统计
         */
        private void recordCountEvent() {
            int eventId = isSecurityState()
                    ? 114
                    : 115;

            HKAgent.onEventCount(getContext(), eventId);
        }

        // get password type. Return null if is unknown type.
        private String passwordType() {
            KeyguardViewHostManager hostManager = KeyguardViewHostManager.getInstance();
            if (hostManager != null) {
                DebugLogUtil.d("DEBUG_PASSWORD_QUALITY", String.format("%s", Integer.toHexString(hostManager.getSecurityType())));
                // Maps the DevicePolicyManager quality: SOMETHING gives pattern, the two numeric
                // qualities give digit, and the three alphabetic or complex qualities give mixed.
                // Any other value, such as unspecified, returns null.
                switch (hostManager.getSecurityType()) {
                    case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                        return "FT_PATTERN";
                    case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                    case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                        return "FT_DIGIT";
                    case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                    case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                    case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                        return "FT_MIXED";
                }
            }
            return null;
        }
    };

    /**
     * Plays the expand animation and vibrates.
     */
    private void finishPressureEffect(Runnable finishRunnable) {
        if (null != pressureEffectView) {
            DebugLogUtil.d(TAG_TOUCH_PRESSURE, "KeyguardViewHost finishPressureEffect()");

            // With no effect view, none of the animation, the vibration or finishRunnable runs, so
            // no unlock happens from here.
            pressureEffectView.animateExpand(finishRunnable);

            DeviceUtils.amigoVibrate(getContext(), "LONGPRESS", 30L);
        }
    }

    private boolean isSecurityState() {
        KeyguardViewHostManager hostManager = KeyguardViewHostManager.getInstance();
        // No manager counts as not secure.
        return hostManager != null ? hostManager.isSecure() : false;
    }

    private void onGestureMove(float distance) {
        boolean secure = KeyguardViewHostManager.getInstance().isSecure();
        float referenceHeight = displayDensityRatio;
        // Secure with lockscreen access on: no backdrop and no gradient. Otherwise the offset is
        // the distance scaled to screen height, e.g. 2560 * 500 * 1.4 / 2560 = 700 for a distance
        // of 500 when both heights are 2560.
        if (secure && isLockscreenAccessEnabled()) {
            showPressureEffect = false;
            drawGradient = false;
        } else {
            showPressureEffect = true;
            drawGradient = true;
            pressureOffset = screenHeight * distance * 1.4f / referenceHeight;
        }
        // A zero distance hides the backdrop but leaves drawGradient as set above.
        if (distance == 0f) {
            showPressureEffect = false;
        }
        invalidate();
    }

    private void onGestureRelease(float distance, float velocity) {
        // Release always drops the black backdrop. The gradient stays only when neither occluded
        // nor secure, and then uses the release distance with the same scaling as a move.
        showPressureEffect = false;
        boolean secure = KeyguardViewHostManager.getInstance().isSecure();
        boolean occluded = KeyguardViewHostManager.getInstance().isOccluded();
        float referenceHeight = displayDensityRatio;
        drawGradient = !occluded && !secure;
        if (!occluded && !secure) {
            pressureOffset = distance * screenHeight * 1.4f / referenceHeight;
            postInvalidate();
        }
    }

    /**
     * Only add a wallpaper. So if user moves the finger away, we will not scroll to bouncer.
     */
    private void prepareMockKeyguardPage() {
        DebugLogUtil.d(TAG_TOUCH_PRESSURE, "KeyguardViewHost prepareMockKeyguardPage()");

        // Created once and reused across presses until clearEffectView recycles it.
        if (pressureEffectView == null) {
            pressureEffectView = new PressureEffectView(getContext());
        }

        // On a secure device this whole view, host view included, is drawn into a full-screen
        // ARGB_8888 bitmap that the effect view uses as its wallpaper. Otherwise no snapshot is
        // taken.
        if (isSecurityState()) {

            // secured: snapshot the current view as the wallpaper
            Bitmap wallpaperSnapshot = Bitmap.createBitmap(DataCacheBase.getScreenWidth(getContext()),
                    DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(wallpaperSnapshot);
            draw(canvas);
            pressureEffectView.setCurrentWallpaperBitmap(wallpaperSnapshot);
        }
    }

    private void addMockKeyguardPage() {
        DebugLogUtil.d(TAG_TOUCH_PRESSURE, "KeyguardViewHost addMockKeyguardPage()");
        if (touchPressureTracker == null) {
            return;
        }

        // The parent check stops a second add while the effect view is still attached.
        if (pressureEffectView != null && !isPressureViewAttached()) {
            pressureEffectView.setSecurityState(isSecurityState());

            // The tracker then feeds pressure values straight to the effect view.
            touchPressureTracker.setPressureListener(pressureEffectView);

            if (touchOrigin != null) {
                touchOrigin.applyTo(pressureEffectView);
            }

            FrameLayout.LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addView(pressureEffectView, flp);
        }
    }

    /**
     * @param recycle Is need to be clear(Release) ?
     */
    private void clearEffectView(boolean recycle) {
        DebugLogUtil.d(TAG_TOUCH_PRESSURE, "KeyguardViewHost clearEffectView() clearMore=" + recycle);
        // Detaches the effect view and stops its animation. With recycle, the snapshot is dropped
        // and the view discarded, so the next press builds a new one.
        if (isPressureViewAttached()) {
            removeView(pressureEffectView);
        }

        if (pressureEffectView != null) {
            pressureEffectView.clearAnimating();
            if (recycle) {
                pressureEffectView.setCurrentWallpaperBitmap(null);
                pressureEffectView = null;
            }
        }

        if (touchPressureTracker != null) {
            // Tracking resumes in every case, undoing an interrupt left by an earlier down on the
            // bottom menu.
            touchPressureTracker.resumeTracking();
        }
    }
}
