/*
 * Lays out and animates the keyguard's bottom strip: an info zone, three crystal-ball items and a
 * camera item. The constructor registers scrollCallback with UIController under TAG, and its
 * callbacks drive the view. Vertical drags fade the strip and push it down. Scroll positions first
 * grow it, then lift and fade it. Page offsets dim it, and show, refresh and reset events restore
 * it or raise guide hints. Callbacks assume onFinishInflate has already run, because the child
 * fields are only filled there, and item clicks pass a fast-click filter and a safe-mode check
 * before reaching the item.
 */
package com.pritevik.navi.keyguard.view;

import android.app.ActivityManagerNative;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.FloatRange;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.pritevik.navi.keyguard.util.AmigoKeyguardUtils;
import com.pritevik.navi.keyguard.view.util.AvoidFastClickListener;
import com.pritevik.navi.keyguard.view.util.CameraAffordanceHelper;
import com.pritevik.storylocker.config.ConfigPreferences;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.UiThreadUtil;
import com.pritevik.storylocker.thread.Worker;
import com.smart.system.keyguard.R;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class KeyguardBottomAreaView extends RelativeLayout {
    private static final String TAG = "KeyguardBottomAreaView";

    /**
     * The child views below are looked up by id in bindViews and stay null until onFinishInflate
     * runs.
     */
    private AmigoKeyguardInfoZone infoZone;
    private BottomAreaCrystalBall crystalBall1;
    private BottomAreaCrystalBall crystalBall2;
    private BottomAreaCrystalBall crystalBall3;
    private BottomAreaItem cameraItem;
    private View infoZoneLine;
    private ImageView guideImage;

    /**
     * Resting height in pixels. The constructor replaces the 96 default with the
     * bottom_area_view_height dimension, and both restoreLayoutHeight and the scroll growth
     * measure from it.
     */
    private int bottomAreaHeight = 96;
    /**
     * Last value seen by applyHorizontalOffset, so a repeated value skips the alpha recompute;
     * because it starts at 0, a first call with 0 changes nothing.
     */
    private int lastOffset = 0;

    /**
     * When false, dispatchTouchEvent swallows every event so neither this view nor its children
     * react. resetLayout sets it back to true.
     */
    private boolean touchable = true;
    /**
     * Cached camera check, read by showAllItems and resetToHome so they only reveal the camera
     * item when it was last found available.
     */
    private boolean cameraAvailable = true;
    /**
     * Taken from the last guide GIF load; when false, an info zone click is still recorded but the
     * guide image stays visible.
     */
    private boolean guideDismissable = true;

    public KeyguardBottomAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomAreaHeight = getResources().getDimensionPixelSize(R.dimen.bottom_area_view_height);
        // Field initializers run before this constructor body, so scrollCallback is already built
        // when it is registered here.
        UIController.getInstance().registerViewListener(TAG, scrollCallback);
    }

    /**
     * Maps 0..1 onto the drawable's 0..255 range by truncation, so 0.5 gives 127; does nothing
     * when the view has no background.
     */
    private void setBackgroundAlpha(@FloatRange(from = 0.0, to = 1.0f) float alpha) {
        Drawable background = getBackground();
        if (background != null) {
            background.setAlpha((int) (alpha * 255));
        }
    }

    /**
     * Stores the flag for later restores; GONE also frees the camera item's space in the
     * RelativeLayout.
     */
    private void setCameraAvailable(boolean available) {
        cameraAvailable = available;
        if (available) {
            cameraItem.setVisibility(View.VISIBLE);
        } else {
            cameraItem.setVisibility(View.GONE);
        }
    }

    private void setLayoutHeight(int height) {
        // The cast requires the parent to have given this view RelativeLayout params;
        // setLayoutParams then requests a new layout pass.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    private void setLunarEnable(boolean lunarEnable) {
        DebugLogUtil.d(TAG, "handleLunarCheckedChanged");
        infoZone.setLunarEnabled(lunarEnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super means the children never see the event and the
        // parent treats it as unhandled.
        return touchable && super.dispatchTouchEvent(event);
    }

    public BottomAreaCrystalBall getBottomAreaCrystalBall() {
        return crystalBall1;
    }

    public BottomAreaCrystalBall getBottomAreaCrystalBall2() {
        return crystalBall2;
    }

    public BottomAreaCrystalBall getBottomAreaCrystalBall3() {
        return crystalBall3;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be bound before listeners are attached, because bindClickListeners
        // dereferences the child fields.
        bindViews();
        bindClickListeners();
        // The setting is read off the UI thread, and only the result is posted back, since
        // setLunarEnable touches the info zone view.
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {
            @Override
            protected void runTask() {
                final boolean lunarEnable = SettingHelper.isLunarEnabled(getContext());
                DebugLogUtil.d(TAG, String.format("lunarEnable[%s]", lunarEnable));
                UiThreadUtil.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLunarEnable(lunarEnable);
                        DebugLogUtil.d(TAG, "run in onFinishInflate");
                    }
                });
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean nextHandle = super.onTouchEvent(event);
        // Claims every ACTION_DOWN even when super declined it, so the rest of the gesture keeps
        // arriving here and taps on empty parts of the strip do not reach views behind it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return nextHandle;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        DebugLogUtil.d(TAG, String.format("setTouchable(%s)", touchable));
    }

    private void bindViews() {
        infoZone = (AmigoKeyguardInfoZone) findViewById(R.id.amigo_infozone);
        crystalBall1 = (BottomAreaCrystalBall) findViewById(R.id.ball_view1);
        crystalBall2 = (BottomAreaCrystalBall) findViewById(R.id.ball_view2);
        crystalBall3 = (BottomAreaCrystalBall) findViewById(R.id.ball_view3);
        cameraItem = (BottomAreaItem) findViewById(R.id.bottom_area_item_camera);
        infoZoneLine = findViewById(R.id.amigo_infozone_line);
        guideImage = (ImageView) findViewById(R.id.infozone_guide);
    }

    /**
     * Undoes what a scroll or a blocked-touch phase leaves behind: back to the resting height and
     * accepting touches again.
     */
    private void resetLayout() {
        restoreLayoutHeight();
        setTouchable(true);
    }

    /**
     * Full visibility is restored only when the host reports its home position; elsewhere the
     * strip keeps its current fade.
     */
    private void showIfAtHome() {
        if (KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion()) {
            showAllItems();
        }
    }

    /**
     * True when device policy blocks the camera outright, or, on a secure keyguard, when the
     * current user's disabled keyguard features include the secure-camera flag. Returns false when
     * the policy service or host manager is missing, or when fetching the current user throws.
     */
    private boolean isCameraDisabled() {
        final DevicePolicyManager dpm = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && KeyguardViewHostManager.getInstance() != null) {
            try {
                boolean disabledBySimPolicy = false;
                if (KeyguardViewHostManager.getInstance().isSecure()) {
                    int userId = ActivityManagerNative.getDefault().getCurrentUser().id;
                    int disabledFlags = dpm.getKeyguardDisabledFeatures(null, userId);
                    final boolean disabledBecauseKeyguardSecure =
                            (disabledFlags & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) != 0;
                    disabledBySimPolicy = disabledBecauseKeyguardSecure;
                }
                // A null admin asks the policy manager for the combined setting across all admins.
                return disabledBySimPolicy || dpm.getCameraDisabled(null);
            } catch (RemoteException e) {
                DebugLogUtil.e(TAG, "Can't get userId", e);
            }
        }
        return false;
    }

    /**
     * The camera is offered only when a camera activity exists for the current secure state,
     * policy allows it and power-save mode is off. The check runs again on every wallpaper change.
     */
    private void updateCameraAvailability() {
        boolean available = AmigoKeyguardUtils.hasCameraActivity(getContext(), KeyguardViewHostManager.getInstance().isSecure())
                && !isCameraDisabled()
                && !KeyguardViewHostManager.getInstance().isPowerSaveMode();
        setCameraAvailable(available);
    }

    private void restoreLayoutHeight() {
        setLayoutHeight(this.bottomAreaHeight);
    }

    /**
     * Unlike resetToHome, this leaves translations and the per-item alpha as they are and only
     * undoes fades.
     */
    private void showAllItems() {
        this.setAlpha(1.0f);

        if (cameraAvailable) {
            cameraItem.setVisibility(View.VISIBLE);
        }

        infoZone.setAlpha(1.0f);
        infoZone.setVisibility(View.VISIBLE);
    }


    /**
     * Called from onFinishInflate after bindViews; any earlier call would hit null fields.
     */
    public void bindClickListeners() {
        infoZone.setOnClickListener(this.infoZoneClickListener);
        crystalBall3.setOnClickListener(this.crystalBall3ClickListener);
        crystalBall2.setOnClickListener(this.crystalBall2ClickListener);
        crystalBall1.setOnClickListener(this.crystalBall1ClickListener);
        // The guide image is shown only when the loaded drawable wraps a GifDrawable; a null or
        // other drawable leaves the guide untouched.
        infoZone.setOnCrystalBallLoadCompletedListener(new AmigoKeyguardInfoZone.CrystalBallLoadListener() {
            @Override
            public void onLoadCompleted(CrystalBallDrawable drawable, boolean dismissable) {
                DebugLogUtil.d(TAG, "onInfoZoneGuideLoadCompleted->");
                if (drawable != null && drawable.getDrawable() != null && drawable.getDrawable() instanceof GifDrawable) {
                    guideDismissable = dismissable;
                    // Caps the width at the info zone plus its separator line as measured at load
                    // time; before the first layout both widths are 0.
                    guideImage.setMaxWidth(infoZone.getWidth() + infoZoneLine.getWidth());
                    guideImage.setImageDrawable(drawable.getDrawable());
                    guideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    guideImage.setVisibility(View.VISIBLE);
                    DebugLogUtil.d(TAG, "maxWidth:" + infoZone.getWidth() + " mInfoZoneLine:" + infoZoneLine.getWidth());
                } else {
                    DebugLogUtil.d(TAG, "drawable.getDrawable() -> null");
                }
            }
        });
    }

    /**
     * Puts the strip, the items and the info zone back to full alpha with no offsets, but only
     * when the host is at its home position.
     */
    public void resetToHome() {
        if (KeyguardViewHostManager.getInstance().isAmigoHostYAtHomePostion()) {
            setAlpha(1.0f);
            setTranslationY(0);
            if (cameraAvailable) {
                cameraItem.setVisibility(View.VISIBLE);
            }
            setItemAlphaAndTranslation(1.0f, 0f);
            infoZone.setAlpha(1.0f);
            infoZone.setTranslationX(0);
            infoZone.setTranslationY(0);
            infoZone.setVisibility(View.VISIBLE);
            cameraItem.setTranslationX(0);
        }
    }

    /**
     * Items return to full alpha with no offset, then the whole strip fades and slides down as the
     * drag grows. Example: fraction 0.4 with a measured height of 200 gives alpha 0.4 and a 120
     * pixel downward shift.
     */
    private void applyVerticalDrag(int dragYDistance, int remainTouchPositionY) {
        float translationY = 0;
        setItemAlphaAndTranslation(1.0f, translationY);

        final float fraction = computeFadeRatio(dragYDistance);
        final float alpha = fraction;
        float translationYDistance = (1 - fraction) * getMeasuredHeight();

        this.setAlpha(alpha);
        this.setTranslationY(translationYDistance);
    }


    /**
     * Applies one alpha and vertical offset to the camera and all three balls; callers handle the
     * info zone separately.
     */
    private void setItemAlphaAndTranslation(float alpha, float translation) {
        cameraItem.setAlpha(alpha);
        cameraItem.setTranslationY(translation);
        crystalBall3.setAlpha(alpha);
        crystalBall3.setTranslationY(translation);
        crystalBall2.setAlpha(alpha);
        crystalBall2.setTranslationY(translation);
        crystalBall1.setAlpha(alpha);
        crystalBall1.setTranslationY(translation);
    }


    /**
     * Dims the strip toward the middle of a page swipe: alpha is 1 at offset 0 or at a full screen
     * width, and 0.2 at half width. Example: width 1080 and offset 270 give half 540 and d 270, so
     * alpha is 270*0.8/540+0.2 = 0.6. Negative offsets are mirrored through abs.
     */
    private void applyHorizontalOffset(int offset) {
        if (lastOffset != offset) {
            lastOffset = offset;
            final int width = DataCacheBase.getScreenWidth(getContext());
            final float half = width * 0.5f;
            final float d = Math.abs(Math.abs(offset) - half);
            final float alpha = d * 0.8f / half + 0.2f;
            this.setAlpha(alpha);
        }
    }


    /**
     * Two stages keyed on y against the grow amount G. Up to G the strip grows taller by y and its
     * items stretch; past G it stops growing, moves up by y-G and fades until the screen-height
     * seventh, after which it is fully transparent. The camera keeps full alpha throughout,
     * because setItemAlphaAndTranslation resets it.
     */
    private void applyScrollPosition(float y) {
        final float translationY = 0;
        setItemAlphaAndTranslation(1.0f, translationY);

        // Full screen height including the virtual key bar, divided by 7 and truncated; for 1960
        // pixels this gives 280.
        int secondStageHeight = (int) (DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext()) / 7f);
        if (y <= CameraAffordanceHelper.getGrowAmount()) {
            // The height grows only in this branch, so in the later stage it stays at the last
            // value set here.
            setLayoutHeight((int) (bottomAreaHeight + y));
            setTranslationY(0);
            // Scale runs linearly from 1 at y 0 to about 1.08 at y G; with G 100 and y 50 it is
            // 1.04. The camera also stretches horizontally, the other items only vertically.
            float scale = (y / CameraAffordanceHelper.getGrowAmount()) * 0.08000004f + 1;

            infoZone.setScaleY(scale);
            crystalBall3.setScaleY(scale);
            crystalBall2.setScaleY(scale);
            crystalBall1.setScaleY(scale);
            cameraItem.setScaleY(scale);
            cameraItem.setScaleX(scale);
            setBackgroundAlpha(1);
            infoZone.setAlpha(1);
            crystalBall3.setAlpha(1);
            crystalBall2.setAlpha(1);
            crystalBall1.setAlpha(1);
        } else {
            float translationDistance = y - CameraAffordanceHelper.getGrowAmount();
            setTranslationY(-translationDistance);
            if (y <= secondStageHeight) {
                // Linear fade over the range G..secondStageHeight. Example: G 100, stage 280 and y
                // 190 give a distance of 90 and alpha 1-90/180 = 0.5.
                float alphaAndScale = 1 - translationDistance / (secondStageHeight - CameraAffordanceHelper.getGrowAmount());
                setBackgroundAlpha(alphaAndScale);

                infoZone.setAlpha(alphaAndScale);
                crystalBall3.setAlpha(alphaAndScale);
                crystalBall2.setAlpha(alphaAndScale);
                crystalBall1.setAlpha(alphaAndScale);
            } else {
                setBackgroundAlpha(0);

                infoZone.setAlpha(0);
                crystalBall3.setAlpha(0);
                crystalBall2.setAlpha(0);
                crystalBall1.setAlpha(0);
            }
        }
    }

    /**
     * Ratio falls linearly from 1 with no drag to 0 at 15% of the full screen height and stays 0
     * beyond that. Example: a screen of 2000 gives a 300 threshold, so a 120 drag yields 1-0.4 =
     * 0.6. A negative distance yields a value above 1.
     */
    private float computeFadeRatio(int yDistance) {
        final int screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
        final float firstStageHeight = screenHeight * 0.15f;
        if (yDistance <= firstStageHeight) {
            final float altitude = yDistance / firstStageHeight;
            return 1 - altitude;
        } else {
            return 0;
        }
    }

    /**
     * 显示通知球引导信息
     */
    public void showCrystalGuides() {
        // Checks the three balls and then the info zone, in that order. An item is added only when
        // its view is visible, has a current publish with a crystal ball, and that ball has
        // non-empty guide text. Each item carries the publish id and the text in a Bundle under
        // crystal_id and guide_info. The list goes to Guide.updateItems in one call, even when it
        // is empty.
        ArrayList<Guide.Item> showItems = new ArrayList<Guide.Item>();
        if (crystalBall1 != null && crystalBall1.getVisibility() == View.VISIBLE
                && crystalBall1.getCurrentCrystalBallPublish() != null && crystalBall1.getCurrentCrystalBallPublish().getmCrystalBall() != null) {
            CrystalBallPublish info = crystalBall1.getCurrentCrystalBallPublish();
            String guideMsg = info.getmCrystalBall().getGuideInfo();
            if (!TextUtils.isEmpty(guideMsg)) {
                int crystalId = info.getmPublishId();
                Bundle data = new Bundle();
                data.putInt("crystal_id", crystalId);
                data.putString("guide_info", guideMsg);
                Guide.Item item = new Guide.Item(getContext(), Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_1, crystalBall1, data);
                showItems.add(item);
            }
        }
        if (crystalBall2 != null && crystalBall2.getVisibility() == View.VISIBLE
                && crystalBall2.getCurrentCrystalBallPublish() != null && crystalBall2.getCurrentCrystalBallPublish().getmCrystalBall() != null) {
            CrystalBallPublish info = crystalBall2.getCurrentCrystalBallPublish();
            String guideMsg = info.getmCrystalBall().getGuideInfo();
            if (!TextUtils.isEmpty(guideMsg)) {
                int crystalId = info.getmPublishId();
                Bundle data = new Bundle();
                data.putInt("crystal_id", crystalId);
                data.putString("guide_info", guideMsg);
                Guide.Item item = new Guide.Item(getContext(), Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_2, crystalBall2, data);
                showItems.add(item);
            }
        }
        if (crystalBall3 != null && crystalBall3.getVisibility() == View.VISIBLE
                && crystalBall3.getCurrentCrystalBallPublish() != null && crystalBall3.getCurrentCrystalBallPublish().getmCrystalBall() != null) {
            CrystalBallPublish info = crystalBall3.getCurrentCrystalBallPublish();
            String guideMsg = info.getmCrystalBall().getGuideInfo();
            if (!TextUtils.isEmpty(guideMsg)) {
                int crystalId = info.getmPublishId();
                Bundle data = new Bundle();
                data.putInt("crystal_id", crystalId);
                data.putString("guide_info", guideMsg);
                Guide.Item item = new Guide.Item(getContext(), Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_3, crystalBall3, data);
                showItems.add(item);
            }
        }
        if (infoZone != null && infoZone.getVisibility() == View.VISIBLE
                && infoZone.getCurrentCrystalBallPublish() != null && infoZone.getCurrentCrystalBallPublish().getmCrystalBall() != null) {
            CrystalBallPublish info = infoZone.getCurrentCrystalBallPublish();
            String guideMsg = info.getmCrystalBall().getGuideInfo();
            if (!TextUtils.isEmpty(guideMsg)) {
                int crystalId = info.getmPublishId();
                Bundle data = new Bundle();
                data.putInt("crystal_id", crystalId);
                data.putString("guide_info", guideMsg);
                Guide.Item item = new Guide.Item(getContext(), Guide.Item.Pos.BOTTOM_MENU_INFO_ZONE, infoZone, data);
                showItems.add(item);
            }
        }
        Guide.updateItems(showItems, true);
    }

    /**
     * The info zone only handles the click through the safe-mode callback, and its pending guide
     * is dismissed after checkSafeMode returns, whether or not the callback has already run.
     */
    private AvoidFastClickListener infoZoneClickListener = new AvoidFastClickListener(500) {
        @Override
        public void onFastClick(View v) {
            SafeModeManager.checkSafeMode(infoZone.getCurrentCrystalBallPublish(), new SafeModeManager.SafeModeCallback() {
                @Override
                public void call(boolean bundlePassed) {
                    infoZone.onInfoZoneClick(bundlePassed);
                }
            });
            Guide.dismissItemGuide(Guide.Item.Pos.BOTTOM_MENU_INFO_ZONE);

            // While the GIF guide is showing, the click is recorded: the ever-clicked flag is
            // written once, and the click time is stored as elapsed realtime since boot, which
            // restarts on reboot.
            if (guideImage.getVisibility() == View.VISIBLE) {
                if (!ConfigPreferences.getClickInfoZoneCrystalEver(getContext())) {
                    ConfigPreferences.setClickInfoZoneCrystalEver(getContext(), true);
                }
                ConfigPreferences.setClickInfoZoneCrystalTime(getContext(), SystemClock.elapsedRealtime());
                DebugLogUtil.d(TAG, "setClickInfoZoneCrystalTime" + SystemClock.elapsedRealtime());
                if (guideDismissable) {
                    guideImage.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Each ball follows the info zone's pattern: the safe-mode check wraps the ball's own click
     * handler, and the matching guide position is dismissed afterwards.
     */
    private AvoidFastClickListener crystalBall1ClickListener = new AvoidFastClickListener(500) {
        @Override
        public void onFastClick(View v) {
            SafeModeManager.checkSafeMode(crystalBall1.getCurrentCrystalBallPublish(), new SafeModeManager.SafeModeCallback() {
                @Override
                public void call(boolean bundlePassed) {
                    crystalBall1.onBallClick(bundlePassed);
                }
            });
            Guide.dismissItemGuide(Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_1);
        }
    };
    private AvoidFastClickListener crystalBall2ClickListener = new AvoidFastClickListener(500) {
        @Override
        public void onFastClick(View v) {
            SafeModeManager.checkSafeMode(crystalBall2.getCurrentCrystalBallPublish(), new SafeModeManager.SafeModeCallback() {
                @Override
                public void call(boolean bundlePassed) {
                    crystalBall2.onBallClick(bundlePassed);
                }
            });
            Guide.dismissItemGuide(Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_2);
        }
    };
    private AvoidFastClickListener crystalBall3ClickListener = new AvoidFastClickListener(500) {
        @Override
        public void onFastClick(View v) {
            SafeModeManager.checkSafeMode(crystalBall3.getCurrentCrystalBallPublish(), new SafeModeManager.SafeModeCallback() {
                @Override
                public void call(boolean bundlePassed) {
                    crystalBall3.onBallClick(bundlePassed);
                }
            });
            Guide.dismissItemGuide(Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_3);
        }
    };

    private AbstractWallpaperListener scrollCallback = new AbstractWallpaperListener() {

        @Override
        public void onOffsetChanged(float xOffset, float left) {
            applyScrollPosition(xOffset);
        }

        @Override
        public void onDragged(float dragOffsetY, float remainTouchPositionY) {
            // Both drag values are truncated to whole pixels before use.
            applyVerticalDrag((int) dragOffsetY, (int) remainTouchPositionY);
        }

        @Override
        public void onHide() {
            // Restores visibility only at the home position, while onRefresh below also clears
            // every offset.
            showIfAtHome();
        }

        @Override
        public void onRefresh() {
            resetToHome();
        }

        @Override
        public void onScrollEnd() {
            // In fullscreen mode the alpha left by earlier dimming is kept.
            if (!FullscreenController.isFullscreen()) {
                setAlpha(1);
            }
        }

        @Override
        public void onPositionSelected(int currentItemIndex) {
            if (!FullscreenController.isFullscreen()) {
                // Skipped in fullscreen; otherwise the value feeds the page-offset dimming, which
                // ignores repeats of the last value.
                applyHorizontalOffset(currentItemIndex);
            }
        }

        @Override
        public void onShow() {
            // Restores the resting height and re-enables touches, undoing the state left by
            // scrolling or setTouchable(false).
            resetLayout();
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
            DebugLogUtil.d(TAG, String.format("onLunarCheckedChanged isChecked[%s]", enabled));
            // Applied directly on the thread that delivers the callback, unlike the worker-thread
            // read in onFinishInflate.
            setLunarEnable(enabled);
        }

        @Override
        public void onWallpaperChanged(Wallpaper wallpaper) {
            // Re-runs the camera check, so policy, security and power-save changes take effect
            // when the wallpaper changes.
            updateCameraAvailability();
        }

        @Override
        public void onReset() {
            // A reset rebuilds the guide list from whatever items are visible at that moment.
            showCrystalGuides();
        }
    };
}
