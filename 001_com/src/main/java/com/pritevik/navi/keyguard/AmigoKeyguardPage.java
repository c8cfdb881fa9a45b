/*
 * Hosts the lock screen page and decides where each system view added to it goes. addView either
 * keeps children on the page or sorts known carrier, battery, emergency and owner-info views into
 * a centered vertical top container. It remembers the notification and finger-tip views so they
 * can be shown or hidden later. Drag, scroll, fullscreen and progress events arrive through
 * progressListener, registered with UIController in the constructor. Those events drive
 * applyDragMoveY, which fades notifications and hides or restores the remembered views. The view
 * references and the static carrierOffset are filled during addView and read by every visibility
 * method afterward.
 */
package com.pritevik.navi.keyguard;

import com.pritevik.storylocker.data.DataCacheBase;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.view.util.ViewUtils2;

import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.navi.keyguard.details.assist.CrystallLinkClickHelper;
import com.pritevik.navi.keyguard.details.assist.SourceLinkClickHelper;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.CaptionsLayoutManager;
import com.pritevik.navi.keyguard.ui.CaptionsManager;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.navi.keyguard.ui.guide.KeyguardGuideController;
import com.pritevik.navi.keyguard.view.BackgroundView;
import com.pritevik.navi.keyguard.view.BottomAreaListener;
import com.pritevik.navi.keyguard.view.CaptionsLayout;
import com.pritevik.navi.keyguard.view.FingerPrintView;
import com.pritevik.navi.keyguard.view.IndicatorView;
import com.pritevik.navi.keyguard.view.KeygaurdMenuContainer;
import com.pritevik.navi.keyguard.view.KeyguardBottomAreaView;
import com.pritevik.navi.keyguard.view.KeyguardCrystalBallView;
import com.pritevik.navi.keyguard.view.VideoPlayerLayout;
import com.smart.system.keyguard.R;

import java.util.HashMap;

import com.pritevik.navi.keyguard.details.assist.KeyguardDetailLinkClickHelper;

import com.pritevik.navi.keyguard.ui.FullscreenAnimator;

import com.pritevik.storylocker.debug.DebugLogUtil;


/**
 * Implements the status listener so step counts can reach the page; it is registered only while
 * the page is attached to a window.
 */
public class AmigoKeyguardPage extends RelativeLayout implements KeyguardViewHostManager.StatusListener {
    /**
     * addView first tries to match children against these tags; carrier, battery and notification
     * views also have layout-based fallbacks when the tag is absent.
     */
    private static final String CARRIER_VIEW_TAG = "carrier_text_view";
    private static final String BATT_VIEW_TAG = "battery_info_view";
    private static final String EMERG_VIEW_TAG = "emergency_view";
    private static final String OWNER_INFO_VIEW_TAG = "owner_info_view";
    private static final String NOTI_VIEW_TAG = "noti_view_sys";
    private static final String FP_TIP_VIEW_TAG = "fp_tip_view";
    /**
     * When system UI notifications are supported, containerView, topContainer and notiView are
     * taken from the tagged container; otherwise topContainer is built here on demand.
     */
    private View containerView;
    private LinearLayout topContainer;

    private VideoPlayerLayout videoPlayerLayout;
    private BackgroundView backgroundView;
    private CaptionsLayout captionsLayout;
    private KeyguardBottomAreaView bottomAreaView;
    private FingerPrintView fingerPrintView;
    private KeygaurdMenuContainer menuContainer;
    /**
     * notiView is faded and shifted by updateNotiAlpha, and its children are cleared by
     * dismissNotifications.
     */
    private View notiView = null;
    private View fingerTipView = null;
    private IndicatorView indicatorView;

    /**
     * Measured height of the carrier view, shared by all instances because it is static; it stays
     * zero until a carrier view exists, and once nonzero it is not measured again.
     */
    private static int carrierOffset = 0;
    /**
     * Each of these references is set at most once by its tryAdd method, and a null reference
     * makes the matching visibility setter return without effect.
     */
    private View carrierView;
    private View batteryView;
    private View emergencyView;
    private View ownerInfoView;
    private TextView stepTextView;

    private ImageView safeModeShield;
    /**
     * Message 1 hides the indicator; onProgressBarUpdate removes any pending one and reposts it
     * 3000 ms later, so the indicator hides three seconds after the most recent update. For
     * example, updates at 0 s and 2 s hide it at 5 s.
     */
    private Handler indicatorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The indicator is created only on the first type 0 progress event, so the
                    // reference may still be null here.
                    if (indicatorView == null) return;
                    indicatorView.hide();
            }
        }
    };

    private OnClickListener shieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the shield toggles safe mode and then hides the shield and stops its
            // animation.
            if (v.getId() == R.id.safe_mode_shield) {
                SafeModeManager.getInstance().toggleSafeMode();
                setSafeModeShieldVisibility(false);
            }
        }
    };

    /**
     * Receives drag, fullscreen, scroll and progress events from UIController, which gets this
     * listener in the constructor.
     */
    private BottomAreaListener progressListener = new BottomAreaListener() {
        @Override
        public void onDragMoved(float moveX, float moveY) {
            AmigoKeyguardPage.this.onDragMove(moveX, moveY);
        }

        @Override
        public void onFullscreenChanged(Wallpaper wallpaper, boolean fullScreen, boolean isHide2Full) {
            // Entering fullscreen hides guides, notifications and the top-area views in one step.
            // Leaving fullscreen restores them only at home position, and it does not bring back
            // the fingerprint view or finger tip.
            if (wallpaper == null) return;
            if (fullScreen) {
                Guide.hideMostGuides();
                setSystemUINotiContainerVisibility(GONE);
                setCarrierVisibility(false);
                setTopContainerVisibility(false);
                setBatteryVisibility(false);
                setEmergencyVisibility(false);
                setFingerPrintVisibility(false);
                setStepCounterVisibility(false);
            } else {
                // Away from home position nothing is restored here; applyDragMoveY restores the
                // views once the offset returns to zero.
                if (KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion()) {
                    DebugLogUtil.d("AmigoKeyguardPage", "guideWhenExitFullscreen.");
                    Guide.showGuidesOnWake(getContext());
                    setSystemUINotiContainerVisibility(VISIBLE);
                    setCarrierVisibility(true);
                    setTopContainerVisibility(true);
                    setBatteryVisibility(true);
                    setEmergencyVisibility(true);
                    setStepCounterVisibility(true);
                }
            }
        }

        @Override
        public void onScrollMoved(float pagePosition, float pageProgress) {
            // Scroll values are truncated to int and reuse the drag path: the position is passed
            // as the new offset and the progress as the old one.
            applyDragMoveY((int) pagePosition, (int) pageProgress);
        }

        @Override
        public void onProgressBarMove(int type, int index, int currUrlIndex, int currDirectoryIndex, int count) {
            DebugLogUtil.d("AmigoKeyguardPage", String.format("onProgressBarMove type = %d, index = %d, begin = %d, end = %d, total = %d", type, index, currUrlIndex, currDirectoryIndex, count));
            // Type 0 shows or moves the indicator and restarts its auto-hide timer. Type 1 only
            // updates an indicator that already exists. Any other type is ignored.
            switch (type) {
                case 0:
                    onProgressBarUpdate(index, currUrlIndex, currDirectoryIndex, count);
                    break;
                case 1:
                    if (indicatorView == null) return;
                    indicatorView.update(index, currUrlIndex, currDirectoryIndex, count);
                    break;
                default:
            }
        }
    };

    public interface OnSizeChangedListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Keeps the bottom background as tall as the captions plus their bottom padding. For example,
     * h = 300 with padding 40 gives 340. When h is 0 the fixed bottom-area height is used instead.
     */
    private OnSizeChangedListener sizeChangedListener = new OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            int backgroundHeight = 0;
            if (h == 0) {
                backgroundHeight = getResources().getDimensionPixelSize(R.dimen.bottom_area_view_height);
            } else {
                backgroundHeight = getResources().getDimensionPixelSize(R.dimen.captions_paddingBottom) + h;
            }
            backgroundView.setBackgroundHeight(backgroundHeight);
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AmigoKeyguardPage(Context context) {
        this(context, null);
    }

    /**
     * Registers this page with the UI, guide, fullscreen and keyguard-state singletons before any
     * children exist; child views are looked up later, in onFinishInflate.
     */
    public AmigoKeyguardPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDefaults();

        UIController.getInstance().setKeyguardPage(this);
        UIController.getInstance().registerViewListener("AmigoKeyguardPage", progressListener);

        // Set page to guide and fullscreen domain.
        Guide.setCallback(new KeyguardGuideController(getContext(), this));
        Guide.loadPrefs(getContext());
        FullscreenController.setCallback(new FullscreenAnimator(getContext(), this));

        // Listen keyguard state.
        KeyguardUpdateMonitor.getInstance().registerCallback(keyguardListener);

        CaptionsManager.getInstance().init(context);
        CaptionsLayoutManager.getInstance().init(context);
    }

    @SuppressLint("NewApi")
    public void setupEmptyHook(boolean animating) {
    }

    public void initDefaults() {
        setupEmptyHook(false);
    }

    @Override
    public void onStatusChanged(boolean isDeviceSupported, int currentSteps) {
        // Relies on onFinishInflate having bound stepTextView; the listener is installed only in
        // onAttachedToWindow. Hiding the counter on unsupported devices also keeps
        // setStepCounterVisibility from touching it.
        Log.d("keyguard-step", "onStepsChanged enable:" + isDeviceSupported + ", steps:" + currentSteps);
        stepTextView.setText(String.valueOf(currentSteps));
        stepTextView.setVisibility(isDeviceSupported ? VISIBLE : GONE);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Overrides the two-argument addView, which inflation, addNotiView and
        // createFingerPrintView call; the three-argument form used by addIndicatorView skips this
        // routing.
        Object tag = child.getTag();

        // In this mode every child goes straight onto the page. Only the tagged container is
        // remembered, together with its top and notification subviews found by tag.
        if (KeyguardViewHostManager.getInstance().isSystemUiNotifications()) {
            DebugLogUtil.d("AmigoKeyguardPage", "add view, keyguard container is support.");
            if (tag instanceof String && "keyguard_container_view".equals(tag)) {
                containerView = child;
                topContainer = (LinearLayout) containerView.findViewWithTag("keyguard_container_view_top");
                notiView = containerView.findViewWithTag("keyguard_container_view_noti");
            }

            super.addView(child, params);
            return;
        }

        // A content view replaces any existing top container with one that uses the alternate
        // height and margin, then becomes that container's child.
        if (tag instanceof String && "content_view".equals(tag)) {
            if (topContainer != null) removeView(topContainer);
            createTopContainerNew();
            addToTopContainer(child, params);
            return;
        }

        // Otherwise a default top container is created for the first child, so every tryAdd method
        // below can add into it. The checks run in order and stop at the first match; a finger-tip
        // view is added inside its own check, so nothing more happens for it.
        if (topContainer == null) {
            createTopContainerDefault();
        }

        // Known system views are placed into the top container or tracked; anything else is added directly.
        if (tryAddCarrierView(child, params)) {
            return;
        } else if (tryAddEmergencyView(child)) {
            return;
        } else if (tryAddOwnerInfoView(child)) {
            return;
        } else if (tryAddSystemUINotiView(child, params)) {
            return;
        } else if (tryAddFingerTipView(child, params)) {
        } else {
            super.addView(child, params);
        }
    }

    /**
     * Touches are ignored unless the keyguard is at its home position.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the whole gesture for the page and all its children while the host
        // is away from home position.
        if (!KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onDragMove(float moveX, float moveY) {
        applyDragMoveY((int) moveX, (int) moveY);
    }

    /**
     * There are three cases. y == 0 means back at rest, so views are restored unless fullscreen. y
     * != 0 with oldY == 0 means the drag just left rest, so everything hides once. Any other move
     * only updates notification alpha. For example, (40,0) hides, (90,40) only fades
     * notifications, and (0,90) restores.
     */
    private void applyDragMoveY(int y, int oldY) {
        // Runs before the visibility switch so notification alpha follows every move, including
        // the ones that cross zero.
        updateNotiAlpha(y, oldY);
        if (y == 0) {
            DebugLogUtil.d("AmigoKeyguardPage", String.format("moveY == 0 ,isFullscreenPraise: %b", FullscreenController.isFullscreen()));
            if (!FullscreenController.isFullscreen()) {
                Guide.showGuidesOnResume(getContext());
                setSystemUINotiContainerVisibility(VISIBLE); // 显示 notification bar.
                setFingerIdentifyTipVisibility(true);
                setCarrierVisibility(true);
                setTopContainerVisibility(true);
                setBatteryVisibility(true);
                setEmergencyVisibility(true);
                setStepCounterVisibility(true);
            }
        } else if (oldY == 0) {
            DebugLogUtil.d("AmigoKeyguardPage", "oldMoveY == 0");
            Guide.hideAllGuides();
            setFingerIdentifyTipVisibility(false);
            setCarrierVisibility(false);
            setTopContainerVisibility(false);
            setBatteryVisibility(false);
            setEmergencyVisibility(false);
            // The progress bar and fingerprint view are hidden here but are not shown again on
            // return to zero; only progress events and setFingerPrintEnable make them visible.
            setProgressBarVisibility(false);
            setFingerPrintVisibility(false);
            setStepCounterVisibility(false);
        }
    }

    /**
     * Restarts the three-second auto-hide first. It then creates the indicator on first use, or
     * shows and moves the existing one. The first argument becomes the indicator's index in
     * addIndicatorView and is the value passed to moveIndicator.
     */
    private void onProgressBarUpdate(int type, int begin, int end, int total) {
        indicatorHandler.removeMessages(1);
        indicatorHandler.sendEmptyMessageDelayed(1, 3000);
        if (indicatorView == null) {
            addIndicatorView(getContext(), type, begin, end, total);
        } else {
            if (indicatorView.getVisibility() != VISIBLE) {
                indicatorView.show();
            }
            indicatorView.moveIndicator(type);
        }
    }

    private void createTopContainerNew() {
        int height = getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_height_new);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_margin_top_new);

        createTopContainer(height, topMargin);
    }

    private void createTopContainerDefault() {
        int height = getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_height);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_margin_top);

        createTopContainer(height, topMargin);
    }

    /**
     * Builds a vertical LinearLayout of fixed height that centers its children and sits
     * horizontally centered below the given top margin. It is added through super.addView so it
     * does not re-enter the routing in addView.
     */
    private void createTopContainer(int height, int topMargin) {
        topContainer = new LinearLayout(getContext());

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        params.setMargins(0, topMargin, 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topContainer.setLayoutParams(params);

        topContainer.setOrientation(LinearLayout.VERTICAL);
        topContainer.setGravity(Gravity.CENTER);
        super.addView(topContainer, params);
    }

    private void addToTopContainer(View child, ViewGroup.LayoutParams params) {
        // Uses the caller's params unchanged; topContainer is never null here because addView
        // creates it just before.
        topContainer.addView(child, params);
    }

    /**
     * Finds the carrier view, by tag or by its top margin, and adds it to the top container.
     */
    private View findCarrierView(View child, ViewGroup.LayoutParams params) {
        // Only a TextView or LinearLayout qualifies. Without the tag, a RelativeLayout child
        // matches when its top margin equals the status bar height plus the carrier margin, for
        // example 72 + 24 = 96 px.
        if (child instanceof TextView || child instanceof LinearLayout) {
            Object tag = child.getTag();
            if (tag instanceof String && CARRIER_VIEW_TAG.equals(tag)) {
                // The child's own params are dropped; it gets wrap-content params with the shared
                // bottom gap.
                addCarrierTextView(child);
                return child;
            } else if (params instanceof LayoutParams) {
                // Check top margin.
                LayoutParams relParams = (LayoutParams) params;
                int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_carrier_margin_top);
                if (relParams.topMargin == (DeviceUtils.getStatusBarHeight() + topMargin)) {
                    addCarrierTextView(child);
                    return child;
                }
            }
        }
        return null;
    }

    private void addCarrierTextView(View child) {
        // Carrier, battery and emergency views all use this same bottom gap, so they stack evenly
        // in the vertical top container.
        int gapBottom = getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_battery_emergency_gap);
        LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relParams.setMargins(0, 0, 0, gapBottom);
        topContainer.addView(child, relParams);
    }

    /**
     * Finds the battery view, by tag or by its top margin below the carrier view, and adds it to the top container.
     */
    private View tryAddBatteryView(View textView, ViewGroup.LayoutParams params, int carrierTextHeight) {
        // Only a TextView qualifies. The untagged fallback expects the battery directly below the
        // carrier. For example, status bar 72, carrier margin 24, gap 8 and carrier height 50
        // require a top margin of 154 px. While carrierTextHeight is still zero, the carrier
        // height is left out of the sum.
        if (textView instanceof TextView) {
            Object tag = textView.getTag();

            if (tag instanceof String && BATT_VIEW_TAG.equals(tag)) {
                addBatteryInfoView(textView);
                return textView;
            } else if (params instanceof LayoutParams) {
                // Check top margin.
                LayoutParams relParams = (LayoutParams) params;
                int carrierMarginTop = getContext().getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_carrier_margin_top);
                int carrierBatteryGap = getContext().getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_carrier_battery_gap);

                if (relParams.topMargin == (DeviceUtils.getStatusBarHeight() + carrierMarginTop + carrierBatteryGap + carrierTextHeight)) {
                    addBatteryInfoView(textView);
                    return textView;
                }
            }
        }
        return null;
    }

    private void addBatteryInfoView(View textView) {
        int gapBottom = getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_battery_emergency_gap);
        LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relParams.setMargins(0, 0, 0, gapBottom);
        topContainer.addView(textView, relParams);
    }

    private boolean tryAddOwnerInfoView(View childView) {
        // Only the first tagged owner-info TextView is taken. It goes into the top container
        // without a bottom gap, and any later one falls through to the next checks.
        if (ownerInfoView == null && childView instanceof TextView) {
            Object tag = childView.getTag();
            if (tag instanceof String && OWNER_INFO_VIEW_TAG.equals(tag)) {
                LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                topContainer.addView(childView, relParams);
                ownerInfoView = childView;
                return true;
            }
        }
        return false;
    }

    private boolean tryAddSystemUINotiView(View child, ViewGroup.LayoutParams params) {
        // Matches a LinearLayout by tag or by a height equal to the notification dimension. It is
        // added to the page rather than the top container, so updateNotiAlpha can fade and shift
        // it on its own. This check does not require notiView to be null, so a later match
        // replaces the reference.
        if (child instanceof LinearLayout) {
            Object tag = child.getTag();
            if (tag instanceof String && NOTI_VIEW_TAG.equals(tag)) {
                notiView = child;
                super.addView(child, params);
                return true;
            } else if (params != null) {
                int h = params.height;
                int notiViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.kg_systemui_layout_notification_height);
                DebugLogUtil.d("AmigoKeyguardPage", String.format("findSystemUINotiView realHeight=%d givenHeight=%d", h, notiViewHeight));
                if (h == notiViewHeight) {
                    notiView = child;
                    super.addView(child, params);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tryAddCarrierView(View child, ViewGroup.LayoutParams params) {
        // The carrier is looked for only until one is found; a child taken as carrier ends the
        // call without a battery check.
        if (carrierView == null) {
            carrierView = findCarrierView(child, params);
            if (carrierView != null) {
                return true;
            }
        }

        // The carrier view's height is needed to recognize the battery view by its top margin.
        if (batteryView == null && carrierView != null && carrierOffset == 0) {
            // The carrier is measured once, after it is found and before the battery is found; the
            // static value then serves every later battery check.
            carrierOffset = ViewUtils2.measureHeight(carrierView);
        }

        // Until a battery view is found, each later child is tested against the expected battery
        // position.
        if (batteryView == null) {
            batteryView = tryAddBatteryView(child, params, carrierOffset);
            if (batteryView != null) {
                return true;
            }
        }

        // False means the child is neither carrier nor battery, and addView moves on to the
        // emergency check.
        return false;
    }

    private boolean tryAddFingerTipView(View view, ViewGroup.LayoutParams params) {
        // Matched by tag only and added straight to the page with the caller's params; only the
        // first match is kept.
        if (fingerTipView == null && view != null) {
            Object tag = view.getTag();
            if (tag instanceof String && FP_TIP_VIEW_TAG.equals(tag)) {
                fingerTipView = view;
                super.addView(fingerTipView, params);
                return true;
            }
        }
        return false;
    }

    private boolean tryAddEmergencyView(View textView) {
        // Only the first tagged emergency TextView moves into the top container, with the shared
        // bottom gap; setEmergencyVisibility depends on this reference.
        if (emergencyView == null && textView instanceof TextView) {
            Object tag = textView.getTag();

            if (tag instanceof String && EMERG_VIEW_TAG.equals(tag)) {
                DebugLogUtil.d("AmigoKeyguardPage", "findAndAddEmergencyView...");

                int gapBottom = getResources().getDimensionPixelSize(R.dimen.kg_maincell_layout_battery_emergency_gap);
                LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                relParams.setMargins(0, 0, 0, gapBottom);
                topContainer.addView(textView, relParams);
                emergencyView = textView;
                return true;
            }
        }
        return false;
    }

    public BackgroundView getBackgroundView() {
        return backgroundView;
    }

    public CaptionsLayout getCaptionsLayout() {
        return captionsLayout;
    }

    public KeyguardBottomAreaView getmBottomArea() {
        return bottomAreaView;
    }

    public KeygaurdMenuContainer getmKeyguardMenuContainer() {
        return menuContainer;
    }

    public void setmKeyguardMenuContainer(KeygaurdMenuContainer menuContainer) {
        this.menuContainer = menuContainer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Step updates reach the page only between attach and detach, since detaching clears the
        // listener again.
        KeyguardViewHostManager.getInstance().setStatusListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardViewHostManager.getInstance().setStatusListener(null);
    }

    /**
     * Looks up children of the inflated layout; this must run before initListeners, which uses
     * captionsLayout directly.
     */
    private void bindViews() {
        backgroundView = findViewById(R.id.bottom_background);
        captionsLayout = findViewById(R.id.captions_layout);
        bottomAreaView = findViewById(R.id.keyguard_bottom_area);
        videoPlayerLayout = findViewById(R.id.video_player_layout);

        stepTextView = findViewById(R.id.text_step);
    }

    public void initListeners() {
        // Lets the bottom background follow the captions height through sizeChangedListener.
        captionsLayout.setOnSizeChangedListener(sizeChangedListener);

        KeyguardDetailLinkClickHelper detailClickHelper = KeyguardDetailLinkClickHelper.getInstance(getContext());
        captionsLayout.setDetailLinkClickHelper(detailClickHelper);

        SourceLinkClickHelper sourceClickHelper = new SourceLinkClickHelper(getContext());
        captionsLayout.setSourceClickHelper(sourceClickHelper);

        CrystallLinkClickHelper ballClickHelper = new CrystallLinkClickHelper(getContext());
        // The crystal ball view and the safe-mode shield must both exist in the inflated layout,
        // because they are used right after lookup.
        KeyguardCrystalBallView ballView = (KeyguardCrystalBallView) findViewById(R.id.crystals_ball_icon);
        ballView.setCrystalLinkClickHelper(ballClickHelper);

        safeModeShield = (ImageView) findViewById(R.id.safe_mode_shield);
        safeModeShield.setOnClickListener(shieldClickListener);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to come before listener wiring, which reads the bound views.
        bindViews();
        initListeners();
    }

    /**
     * On a visible notification view, alpha falls linearly to 0 over the first 20% of screen
     * height, and the view moves up by a quarter of the offset. For example, with a 2000 px screen
     * the threshold is 400. moveY 100 gives alpha 0.75 and translation -25; moveY 500 gives alpha
     * 0 and -125.
     */
    private void updateNotiAlpha(int moveY, int oldMoveY) {
        // Change notification alpha.
        if (notiView == null) return;
        if (notiView.getVisibility() == VISIBLE) {
            float marginThreshold = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext()) * 0.2F;
            float alphaValue = 0;
            if ((float) moveY <= marginThreshold) {
                alphaValue = 1.0f - (float) moveY / marginThreshold;
            }
            notiView.setAlpha(alphaValue);
            notiView.setTranslationY(-moveY * 0.25f);
        } else if (moveY == 0) {
            // A hidden notification view is reset only when the offset is back at zero, so it
            // reappears opaque and in place.
            notiView.setAlpha(1f);
            notiView.setTranslationY(0f);
        }
    }

    /**
     * Registered with KeyguardUpdateMonitor in the constructor; it overrides no methods here.
     */
    private KeyguardStateListener keyguardListener = new KeyguardStateListener() {
    };

    /**
     * Uses the three-argument addView at index 0, which skips the routing in addView; bringToFront
     * then draws the indicator above the other children despite that index.
     */
    private void addIndicatorView(Context context, int index, int begin, int end, int total) {
        indicatorView = new IndicatorView(context, index, begin, end, total);
        int height = getResources().getDimensionPixelSize(R.dimen.bottom_wallpaper_progressbar_height);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addView(indicatorView, 0, layoutParams);
        indicatorView.bringToFront();
        indicatorView.show();
        DebugLogUtil.d("AmigoKeyguardPage", "add wallpaper ProgressBar.");
    }

    private void removeFingerPrintView() {
        // Clearing the reference makes the next enable build a fresh view.
        if (fingerPrintView != null) {
            removeView(fingerPrintView);
            fingerPrintView = null;
        }
    }

    private void createFingerPrintView() {
        // Built only while no view exists: hidden, centered at the bottom with a margin, and added
        // through the routing addView. Its unlock callback dismisses the keyguard with animation
        // and hides the view.
        if (fingerPrintView == null) {
            fingerPrintView = new FingerPrintView(getContext());
            fingerPrintView.setVisibility(GONE);
            int size = getResources().getDimensionPixelSize(R.dimen.fingerprint_view_size);

            LayoutParams params = new LayoutParams(size, size);
            params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            params.addRule(CENTER_HORIZONTAL, TRUE);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fingerprint_view_margin_bottom);
            addView(fingerPrintView, params);
            fingerPrintView.setOnFingerPrintListener(new FingerPrintView.UnlockListener() {
                @Override
                public void unlock() {
                    KeyguardViewHostManager.getInstance().dismissWithAnim(null, true);
                    setFingerPrintVisibility(false);
                }
            });
        }
    }

    public void setFingerPrintEnable(boolean enable) {
        // The view is made visible only when enabling while the default state is enabled and the
        // page is at home position; otherwise it is created but left hidden.
        boolean isScreenOn = KeyguardViewHostManager.getInstance().isDefaultEnabled();
        boolean isAtHomePosition = KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion();
        DebugLogUtil.d("AmigoKeyguardPage", "setFingerPrintEnable enable:" + enable + ", isScreenOn:" + isScreenOn + ", isAtHomePosition:" + isAtHomePosition);
        if (enable) {
            createFingerPrintView();

            if (isScreenOn && isAtHomePosition) {
                fingerPrintView.setVisibility(VISIBLE);
            }
        } else {
            removeFingerPrintView();
        }
    }

    /**
     * Changes alpha over 200 ms and never changes visibility. Showing is skipped in fullscreen,
     * and hiding runs only while the container is VISIBLE. Cancelling first keeps an opposite fade
     * still in progress from overriding the new one.
     */
    public void setTopContainerVisibility(boolean visible) {
        if (topContainer == null) {
            DebugLogUtil.d("AmigoKeyguardPage", "setTopContainerVisibility mTopContainer == null");
            return;
        }
        if (visible) {
            if (!FullscreenController.isFullscreen()) {
                topContainer.animate().cancel();
                topContainer.animate().alpha(1f).setDuration(200).start();
            }
        } else {
            if (topContainer.getVisibility() == VISIBLE) {
                topContainer.animate().cancel();
                topContainer.animate().alpha(0f).setDuration(200).start();
            }
        }
    }

    private void setFingerPrintVisibility(boolean visible) {
        if (fingerPrintView != null) {
            fingerPrintView.setVisible(visible);
        }
    }

    private void setMenuRedDotShow(boolean show) {
        // The flag is set only when showing is requested and the map has at least one entry; an
        // empty map always clears it.
        if (show && !menuRedDots.isEmpty()) {
            menuRedDotShown = true;
        } else {
            menuRedDotShown = false;
        }
        DebugLogUtil.d("AmigoKeyguardPage", "setMenuRedDotShow = " + menuRedDotShown);
    }

    private HashMap<Object, Long> menuRedDots = new HashMap<>();
    private boolean menuRedDotShown = false;

    public boolean isMenuRedDotShown() {
        return menuRedDotShown;
    }

    private void setSystemUINotiContainerVisibility(int visible) {
        if (notiView != null) {
            notiView.setVisibility(visible);
        }
    }

    /**
     * Showing sets alpha to 1 at once, while hiding fades over 200 ms; both cancel a running fade
     * so the last call wins. The carrier and emergency setters follow the same pattern.
     */
    private void setBatteryVisibility(boolean visible) {
        if (batteryView == null) return;
        if (visible) {
            if (!FullscreenController.isFullscreen()) {
                batteryView.animate().cancel();
                batteryView.setAlpha(1f);
            }
        } else {
            if (batteryView.getVisibility() == VISIBLE) {
                batteryView.animate().cancel();
                batteryView.animate().alpha(0f).setDuration(200).start();
            }
        }
    }

    private void setEmergencyVisibility(boolean visible) {
        if (emergencyView == null) return;
        if (visible) {
            if (!FullscreenController.isFullscreen()) {
                emergencyView.animate().cancel();
                emergencyView.setAlpha(1f);
                emergencyView.setClickable(true);
            }
        } else {
            if (emergencyView.getVisibility() == VISIBLE) {
                emergencyView.animate().cancel();
                emergencyView.animate().alpha(0f).setDuration(200).start();
                // Clickability follows the fade, so the faded emergency view does not take taps
                // until it is shown again.
                emergencyView.setClickable(false);
            }
        }
    }

    private void setCarrierVisibility(boolean visible) {
        if (carrierView == null) return;
        if (visible) {
            if (!FullscreenController.isFullscreen()) {
                carrierView.animate().cancel();
                carrierView.setAlpha(1f);
            }
        } else {
            if (carrierView.getVisibility() == VISIBLE) {
                carrierView.animate().cancel();
                carrierView.animate().alpha(0f).setDuration(200).start();
            }
        }
    }

    private void setFingerIdentifyTipVisibility(boolean visible) {
        // The finger tip switches alpha at once, with no animation and no fullscreen check.
        if (fingerTipView == null) return;
        if (visible) {
            fingerTipView.setAlpha(1f);
        } else {
            fingerTipView.setAlpha(0f);
        }
    }

    public void addNotiView(View view, ViewGroup.LayoutParams params) {
        // Takes effect only when no notification view is known yet, and the view then passes
        // through the routing in addView.
        if (notiView == null) {
            notiView = view;
            addView(view, params);
        }
    }

    public void dismissNotifications(boolean withAnimator) {
        // notiView must be a ViewGroup here; nothing happens when it is missing or has no
        // children.
        if (notiView == null || ((ViewGroup) notiView).getChildCount() == 0) {
            DebugLogUtil.d("AmigoKeyguardPage", "mNotiView is null or has no child.");
            return;
        }
        // The animated path fades out over 400 ms, then on end or cancel removes the children and
        // restores alpha to 1 so later notifications show. The plain path removes the children at
        // once.
        if (withAnimator) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(notiView, "alpha", 1.0f, 0.0f);
            anim.setDuration(400);
            anim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    ((ViewGroup) notiView).removeAllViews();
                    notiView.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    ((ViewGroup) notiView).removeAllViews();
                    notiView.setAlpha(1.0f);
                }
            });
            anim.start();
        } else {
            ((ViewGroup) notiView).removeAllViews();
        }

        DebugLogUtil.d("AmigoKeyguardPage", "dismissNotifications end. withAmimator:" + withAnimator);
    }

    public void setPlayingState(boolean isPlaying) {
        // Both video calls are dropped when the video layout was not in the inflated layout.
        if (videoPlayerLayout != null) {
            videoPlayerLayout.setPlayingState(isPlaying);
        }
    }

    public void setSilentMode(boolean silentMode) {
        if (videoPlayerLayout != null) {
            videoPlayerLayout.setSilentMode(silentMode);
        }
    }

    private void setProgressBarVisibility(boolean visible) {
        if (indicatorView == null) return;

        if (visible) {
            indicatorView.show();
        } else {
            indicatorView.hide();
        }
    }

    private void setStepCounterVisibility(boolean visible) {
        // Acts only while the counter is VISIBLE, which onStatusChanged sets only for supported
        // devices; it shows at once and hides with a 200 ms fade.
        if (stepTextView != null && stepTextView.getVisibility() == VISIBLE) {
            if (visible) {
                if (!FullscreenController.isFullscreen()) {
                    stepTextView.animate().cancel();
                    stepTextView.setAlpha(1f);
                }
            } else {
                if (stepTextView.getVisibility() == VISIBLE) {
                    stepTextView.animate().cancel();
                    stepTextView.animate().alpha(0f).setDuration(200).start();
                }
            }
        }
    }

    private void setSafeModeShieldVisibility(boolean visible) {
        // Showing also needs SafeModeManager to allow the float, and it starts the shield
        // animation; hiding always stops the animation. safeModeShield is set in initListeners,
        // which must run first.
        if (visible) {
            if (SafeModeManager.getInstance().shouldShowFloat()) {
                safeModeShield.setVisibility(VISIBLE);
                ViewUtils2.startAnimation(safeModeShield);
            }
        } else {
            safeModeShield.setVisibility(GONE);
            ViewUtils2.stopAnimation(safeModeShield);
        }
    }
}
