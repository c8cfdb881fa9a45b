/*
 * Lays out and animates the keyguard's bottom strip: an info zone, three crystal balls and a
 * camera button. A shared scroll notifier drives the animation through the listener the
 * constructor registers: vertical scroll fades the strip and slides it down, a drag stretches it
 * and then lifts and fades it, and a horizontal swipe dims it. The child fields are looked up in
 * onFinishInflate before the click listeners are bound, so every callback that touches them relies
 * on inflation having finished. Clicks on the balls and the info zone go through a safe-mode check
 * before the item acts, and each click dismisses that item's guide.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.view;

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

import com.pritevik.storylocker.config.ConfigPreferences;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.thread.ImmediateAndQuickWorkerPool;
import com.pritevik.storylocker.thread.Worker;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardViewHostManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.FullscreenController;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.SafeModeManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.ScrollNotifier;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.guide.Guide;
import com.smart.system.keyguard.R;

import java.util.ArrayList;

import intent.IntentUtils;
import widget.CameraButtonController;
import widget.ClickDebounceListener;
import util.ScreenUtils;
import log.Logger;

public class KeyguardBottomAreaView extends RelativeLayout {
    //底部区域的高度，单位：像素
    private int bottomAreaHeight = 96;
    /**
     * Last horizontal offset applied; because it starts at 0, a first horizontal offset of 0 is
     * skipped as unchanged.
     */
    private int lastOffset = 0;
    /**
     * When false, dispatchTouchEvent drops every event before it reaches this view or its
     * children.
     */
    private boolean touchable = true;
    private boolean cameraAvailable = true;
    private boolean hideGuideOnClick = true;

    private AmigoKeyguardInfoZone infoZone;
    private BottomAreaCrystalBall crystalBall3;
    private BottomAreaCrystalBall crystalBall2;
    private BottomAreaCrystalBall crystalBall1;
    private BottomAreaItem cameraItem;

    private View infoZoneLine;
    private ImageView infoZoneGuide;

    /**
     * Built with 500 passed to the debounce listener. The click asks SafeModeManager about the
     * zone's current publish and lets the zone act on the answer, then dismisses the info-zone
     * guide item. The click-ever flag and the click time are stored only while the guide image is
     * visible.
     */
    private ClickDebounceListener infoZoneClickListener = new ClickDebounceListener(500)
    {
        @Override
        public void onDebouncedClick(View v)
        {
            SafeModeManager.checkSafeMode(infoZone.getCurrentCrystalBallPublish(), new SafeModeManager.SafeModeCallback() {
                @Override
                public void call(boolean isOpen)
                {
                    infoZone.onZoneClick(isOpen);
                }
            });
            Guide.dismissItemGuide(Guide.Item.Pos.BOTTOM_MENU_INFO_ZONE);
            if (infoZoneGuide.getVisibility() != View.VISIBLE)
            {
                return;
            }

            // The ever-clicked flag is written once, on the first click that finds it false; later
            // clicks leave it alone.
            if (!ConfigPreferences.getClickInfoZoneCrystalEver(getContext()))
            {
                ConfigPreferences.setClickInfoZoneCrystalEver(getContext(), true);
            }

            // elapsedRealtime counts from boot, so this stored time is only meaningful until the
            // next reboot.
            ConfigPreferences.setClickInfoZoneCrystalTime(getContext(), SystemClock.elapsedRealtime());
            DebugLogUtil.d("KeyguardBottomAreaView", "setClickInfoZoneCrystalTime"+SystemClock.elapsedRealtime());

            if (hideGuideOnClick)
            {
                infoZoneGuide.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The three ball listeners differ only in which ball and which guide position they use; each
     * lets the ball decide what to do once the safe-mode check reports isOpen.
     */
    private ClickDebounceListener crystalBall1ClickListener = new ClickDebounceListener(500)
    {
        @Override
        public void onDebouncedClick(View v)
        {
            SafeModeManager.checkSafeMode(crystalBall1.getCurrentCrystalBallPublish(), new SafeModeManager.SafeModeCallback() {
                @Override
                public void call(boolean isOpen)
                {
                    crystalBall1.onBallClick(isOpen);
                }
            });
            Guide.dismissItemGuide(Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_1);
        }
    };

    private ClickDebounceListener crystalBall2ClickListener = new ClickDebounceListener(500)
    {
        @Override
        public void onDebouncedClick(View v)
        {
            SafeModeManager.checkSafeMode(crystalBall2.getCurrentCrystalBallPublish(), new SafeModeManager.SafeModeCallback() {
                @Override
                public void call(boolean isOpen)
                {
                    crystalBall2.onBallClick(isOpen);
                }
            });
            Guide.dismissItemGuide(Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_2);
        }
    };

    private ClickDebounceListener crystalBall3ClickListener = new ClickDebounceListener(500)
    {
        @Override
        public void onDebouncedClick(View v)
        {
            SafeModeManager.checkSafeMode(crystalBall3.getCurrentCrystalBallPublish(), new SafeModeManager.SafeModeCallback() {
                @Override
                public void call(boolean isOpen)
                {
                    crystalBall3.onBallClick(isOpen);
                }
            });
            Guide.dismissItemGuide(Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_3);
        }
    };

    /**
     * Registered with ScrollNotifier in the constructor, so these callbacks can arrive at any time
     * after construction, while the handlers touch child fields that are set only in
     * onFinishInflate.
     */
    private BottomAreaListener listener = new BottomAreaListener() {
        @Override
        public void onShowGuide() {
            showGuideItems();
        }

        @Override
        public void onDragUp(float dragUpDistance, float scrollDistanceWithoutMargin) {
            applyDragProgress(dragUpDistance);
        }

        @Override
        public void onLunarCheckedChanged(boolean isChecked) {
            Logger.d("KeyguardBottomAreaView", String.format("onLunarCheckedChanged isChecked[%s]", isChecked));
            setLunarEnable(isChecked);
        }

        @Override
        public void onScroll(float scrollY, float softScrollY) {
            // Both distances are truncated to int here, so fractional scroll amounts are dropped.
            applyScrollAlpha((int) scrollY, (int) softScrollY);
        }

        @Override
        public void onHorizontalScroll(int offset) {
            //全面屏模式手势赞时背景透明度不修改
            if (FullscreenController.isFullscreenPraise())
            {
                return;
            }
            applyHorizontalOffset(offset);
        }

        @Override
        public void onWallpaperChanged(Wallpaper wallpaper) {
            // A wallpaper change can change isWallpaperVisible, so the camera button's visibility
            // is worked out again.
            updateCameraAvailability();
        }
    };

    public KeyguardBottomAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomAreaHeight = getResources().getDimensionPixelSize(R.dimen.bottom_area_view_height);
        // The key "KeyguardBottomAreaView" is the name this view is registered under with the
        // notifier.
        ScrollNotifier.getInstance().registerListener("KeyguardBottomAreaView", listener);

    }

    private void initViews() {
        infoZone = (AmigoKeyguardInfoZone) findViewById(R.id.amigo_infozone);
        crystalBall1 = (BottomAreaCrystalBall) findViewById(R.id.ball_view1);
        crystalBall2 = (BottomAreaCrystalBall) findViewById(R.id.ball_view2);
        crystalBall3 = (BottomAreaCrystalBall) findViewById(R.id.ball_view3);

        cameraItem = (BottomAreaItem) findViewById(R.id.bottom_area_item_camera);
        infoZoneLine = findViewById(R.id.amigo_infozone_line);

        infoZoneGuide = (ImageView)findViewById(R.id.infozone_guide);
    }

    /**
     * 根据receiveOffset计算底部区域的透明度。
     * <p/>
     * 底部区域由完全遮挡到完全不遮挡，receiveOffset取值范围是0~0.15*整体高度。
     */
    private float computeFadeAlpha(int receiveOffset) {
        // Example: a 2000 px screen gives a threshold of 300, so an offset of 150 returns 0.5, 300
        // returns 0, and anything above returns 0. A negative offset returns a value above 1.
        float offsetThreshold = ScreenUtils.getScreenHeightContainsVirtualKeyHeight(getContext()) * 0.15f;
        float currentOffset = receiveOffset;
        if (currentOffset <= offsetThreshold) {
            return 1.0f - currentOffset / offsetThreshold;
        }
        return 0.0f;
    }

    /**
     * 渐进拖动效果
     * <p/>
     * 当dragOffset小于buttonHeight时，底部区域放大缩小
     * 当dragOffset大于buttonHeight时，底部区域逐渐移出屏幕
     */
    private void applyDragProgress(float dragOffset) {
        // Earlier scroll or horizontal updates may have moved or faded the camera and balls, so
        // they are reset to full alpha and no offset first. The info zone is not part of this
        // reset.
        setItemsAlphaAndOffset(1.0f, 0);

        //能被拖起来的最大高度
        int thresholdHeight = (int) (ScreenUtils.getScreenHeightContainsVirtualKeyHeight(getContext()) / 7.0f);
        // Phase one, up to the camera controller's maximum stretch: the strip grows taller instead
        // of moving. Phase two: it slides up by the extra distance and fades until the drag
        // reaches thresholdHeight.
        if (dragOffset <= CameraButtonController.getMaxStretchHeight()) {
            //增加bottomButton内容区域的高度，延长背景
            setLayoutHeight((int) (bottomAreaHeight + dragOffset));
            setTranslationY(0);


            // Linear scale from 1.0 to 1.08 over the stretch. With a maximum stretch of 60 and a
            // drag of 30, the scale is 1.04. Only the camera item is also scaled on X.
            float scaleFactor = 1.0f + (dragOffset / CameraButtonController.getMaxStretchHeight()) * (1.08f - 1.0f);
            infoZone.setScaleY(scaleFactor);
            crystalBall3.setScaleY(scaleFactor);
            crystalBall2.setScaleY(scaleFactor);
            crystalBall1.setScaleY(scaleFactor);
            cameraItem.setScaleY(scaleFactor);
            cameraItem.setScaleX(scaleFactor);

            setBackgroundAlpha(1.0f);

            infoZone.setAlpha(1.0f);
            crystalBall3.setAlpha(1.0f);
            crystalBall2.setAlpha(1.0f);
            crystalBall1.setAlpha(1.0f);
        } else {
            // In this branch the layout height is not set again, so the strip keeps whatever
            // height it was given last.
            float offset = dragOffset - CameraButtonController.getMaxStretchHeight();
            setTranslationY(-offset);

            if (dragOffset <= thresholdHeight) {
                // The fade runs over the range from the maximum stretch to thresholdHeight. With a
                // maximum stretch of 60, a threshold of 300 and a drag of 180, offset is 120 and
                // alpha is 1 - 120/240 = 0.5. The camera item keeps the full alpha set at the top
                // of the method.
                float alpha = 1.0f - offset / (thresholdHeight - CameraButtonController.getMaxStretchHeight());
                setBackgroundAlpha(alpha);

                infoZone.setAlpha(alpha);
                crystalBall3.setAlpha(alpha);
                crystalBall2.setAlpha(alpha);
                crystalBall1.setAlpha(alpha);
            } else {
                setBackgroundAlpha(0.0f);

                infoZone.setAlpha(0.0f);
                crystalBall3.setAlpha(0.0f);
                crystalBall2.setAlpha(0.0f);
                crystalBall1.setAlpha(0.0f);
            }
        }

    }

    /**
     * 随滚动距离增大，该view逐渐隐藏
     */
    private void applyScrollAlpha(int scrollY, int softScrollY) {
        setItemsAlphaAndOffset(1.0f, 0.0f);

        float alphaFactor = computeFadeAlpha(scrollY);
        setAlpha(alphaFactor);
        // The strip slides down as it fades. With a measured height of 200 and alpha 0.5 it moves
        // 100 px, and at alpha 0 it moves its full height. The softScrollY argument is not used
        // here.
        setTranslationY(getMeasuredHeight() * (1.0f - alphaFactor));
    }

    private void applyHorizontalOffset(int offset) {
        // Repeated offsets are skipped so the alpha is not recomputed for a value that has not
        // changed.
        if (lastOffset == offset) {
            return;
        }
        lastOffset = offset;

        //透明度在0.2~1之间，水平偏移为半个屏幕宽度时最低
        float slideOffset = ScreenUtils.getScreenWidth(getContext()) * 0.5f;
        int absOffset = Math.abs(offset);
        // Distance from the half-width point, scaled to 0 to 0.8. On a 1080 px screen slideOffset
        // is 540: an offset of 0 or ±1080 gives alpha 1.0, and ±540 gives 0.2. Offsets beyond a
        // full width give values above 1.
        float alpha = (Math.abs(absOffset - slideOffset) * 0.8f) / slideOffset;
        setAlpha(0.2f + alpha);
    }

    /**
     * 返回远程安全管理中心的摄像头权限。
     * <p/>
     * Note
     * 1. Keyguard界面禁用摄像头时，不显示摄像头按钮；
     * 2. 当前禁用摄像头时，不显示摄像头按钮；
     *
     * @return true则禁用，false则不禁用。
     */
    private boolean isCameraDisabled() {
        DevicePolicyManager dpm =
                (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing policy service or host manager is treated as not disabled, so the camera stays
        // eligible.
        if (dpm == null) {
            return false;
        }

        if (KeyguardViewHostManager.getInstance() == null) {
            return false;
        }

        try {
            // The admin's secure-camera flag counts only when the keyguard is secure. It is read
            // for the current user through ActivityManagerNative, and that call is what can throw
            // RemoteException.
            boolean disabledByAdmin = KeyguardViewHostManager.getInstance().isKeyguardSecure()
                    && (dpm.getKeyguardDisabledFeatures(null, ActivityManagerNative.getDefault().getCurrentUser().id)
                    & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) != 0;
            return disabledByAdmin || dpm.getCameraDisabled(null);
        } catch (RemoteException e) {
            Logger.e("KeyguardBottomAreaView", "Can't get userId", e);
            // If the user id can't be read, the camera is reported as not disabled.
            return false;
        }
    }

    /**
     * 更新摄像按钮是否应该显示
     */
    private void updateCameraAvailability() {
        // The button shows only if a camera intent is available for the current secure state, no
        // policy disables it, and the wallpaper is not visible. Any one failing check hides it.
        setCameraAvailable(IntentUtils.isCameraAvailable(getContext(),
                KeyguardViewHostManager.getInstance().isKeyguardSecure()) && !isCameraDisabled() && !KeyguardViewHostManager.getInstance().isWallpaperVisible());
    }

    /**
     * 设置背景的透明度
     */
    private void setBackgroundAlpha(@FloatRange(from = 0, to = 1) float alpha) {
        Drawable drawable = getBackground();
        if (drawable != null) {
            // Scales 0 to 1 onto the Drawable's 0 to 255 range by truncation; 0.5 gives 127.
            // Without a background nothing changes.
            drawable.setAlpha((int) (alpha * 255));
        }
    }

    private void setCameraAvailable(boolean available) {
        cameraAvailable = available;
        if (cameraAvailable) {
            cameraItem.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the button takes up no layout space.
            cameraItem.setVisibility(View.GONE);
        }
    }

    private void setLayoutHeight(int height) {
        // This cast requires the parent to give RelativeLayout.LayoutParams; any other type throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    private void setLunarEnable(boolean isLunar) {
        Logger.d("KeyguardBottomAreaView", "handleLunarCheckedChanged");
        infoZone.setLunarEnabled(isLunar);
    }

    /**
     * 设置子项的透明度值。
     *
     * @param offset 锁屏往上拉的高度
     */
    private void setItemsAlphaAndOffset(float alpha, float offset) {
        cameraItem.setAlpha(alpha);
        cameraItem.setTranslationY(offset);

        crystalBall3.setAlpha(alpha);
        crystalBall3.setTranslationY(offset);

        crystalBall2.setAlpha(alpha);
        crystalBall2.setTranslationY(offset);

        crystalBall1.setAlpha(alpha);
        crystalBall1.setTranslationY(offset);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When untouchable the event is neither dispatched nor reported as handled, so it can go
        // on to views behind this one.
        return touchable && super.dispatchTouchEvent(event);
    }

    /**
     * Returns the first ball; all three getters return null until onFinishInflate has run.
     */
    public BottomAreaCrystalBall getBottomAreaCrystalBall()
    {
        return crystalBall1;
    }

    public BottomAreaCrystalBall getBottomAreaCrystalBall2()
    {
        return crystalBall2;
    }

    public BottomAreaCrystalBall getBottomAreaCrystalBall3()
    {
        return crystalBall3;
    }

    /**
     * 显示教程
     */
    public void showGuideItems()
    {
        // Items are added in a fixed order: ball 1, ball 2, ball 3, then the info zone. A view
        // qualifies only if it is visible, has a publish with a crystal ball, and that ball has
        // non-empty guide info. The list is passed to Guide.updateItems even when empty.
        ArrayList<Guide.Item> items = new ArrayList<>();

        //百宝箱
        if (crystalBall1 != null && crystalBall1.getVisibility() == View.VISIBLE
                && crystalBall1.getCurrentCrystalBallPublish() != null && crystalBall1.getCurrentCrystalBallPublish().getmCrystalBall() != null)
        {
            CrystalBallPublish publish = crystalBall1.getCurrentCrystalBallPublish();
            String guideInfo = publish.getmCrystalBall().getGuideInfo();
            if (!TextUtils.isEmpty(guideInfo))
            {
                int crystalId = publish.getmPublishId();
                // Each guide item carries its publish id under "crystal_id" and its text under
                // "guide_info".
                Bundle guideExtras = new Bundle();
                guideExtras.putInt("crystal_id", crystalId);
                guideExtras.putString("guide_info", guideInfo);
                items.add(new Guide.Item(getContext(), Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_1, crystalBall1, guideExtras));
            }
        }
        //百宝箱2
        if (crystalBall2 != null && crystalBall2.getVisibility() == View.VISIBLE
                && crystalBall2.getCurrentCrystalBallPublish() != null && crystalBall2.getCurrentCrystalBallPublish().getmCrystalBall() != null)
        {
            CrystalBallPublish publish = crystalBall2.getCurrentCrystalBallPublish();
            String guideInfo = publish.getmCrystalBall().getGuideInfo();
            if (!TextUtils.isEmpty(guideInfo))
            {
                int crystalId = publish.getmPublishId();
                Bundle guideExtras = new Bundle();
                guideExtras.putInt("crystal_id", crystalId);
                guideExtras.putString("guide_info", guideInfo);
                items.add(new Guide.Item(getContext(), Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_2, crystalBall2, guideExtras));
            }
        }
        //百宝箱3
        if (crystalBall3 != null && crystalBall3.getVisibility() == View.VISIBLE
                && crystalBall3.getCurrentCrystalBallPublish() != null && crystalBall3.getCurrentCrystalBallPublish().getmCrystalBall() != null)
        {
            CrystalBallPublish publish = crystalBall3.getCurrentCrystalBallPublish();
            String guideInfo = publish.getmCrystalBall().getGuideInfo();
            if (!TextUtils.isEmpty(guideInfo))
            {
                int crystalId = publish.getmPublishId();
                Bundle guideExtras = new Bundle();
                guideExtras.putInt("crystal_id", crystalId);
                guideExtras.putString("guide_info", guideInfo);
                items.add(new Guide.Item(getContext(), Guide.Item.Pos.BOTTOM_MENU_CRYSTALS_3, crystalBall3, guideExtras));
            }
        }
        //infozone
        if (infoZone != null && infoZone.getVisibility() == View.VISIBLE
                && infoZone.getCurrentCrystalBallPublish() != null && infoZone.getCurrentCrystalBallPublish().getmCrystalBall() != null)
        {
            CrystalBallPublish publish = infoZone.getCurrentCrystalBallPublish();
            String guideInfo = publish.getmCrystalBall().getGuideInfo();
            if (!TextUtils.isEmpty(guideInfo))
            {
                int crystalId = publish.getmPublishId();
                Bundle guideExtras = new Bundle();
                guideExtras.putInt("crystal_id", crystalId);
                guideExtras.putString("guide_info", guideInfo);
                items.add(new Guide.Item(getContext(), Guide.Item.Pos.BOTTOM_MENU_INFO_ZONE, infoZone, guideExtras));
            }
        }
        Guide.updateItems(items, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews has to run before bindClickListeners, which calls setOnClickListener on the
        // fields it fills.
        initViews();
        bindClickListeners();
        ImmediateAndQuickWorkerPool.getInstance().execute(new Worker() {

            @Override
            public void run() {
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean state = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Claiming ACTION_DOWN makes the rest of the gesture come to this view even where the
            // base class would not consume it, so touches on empty parts of the strip do not pass
            // through.
            return true;
        }
        return state;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        Logger.d("KeyguardBottomAreaView", String.format("setTouchable(%s)", touchable));
    }

    /**
     * 绑定点击事件
     */
    public  void bindClickListeners() {
        infoZone.setOnClickListener(infoZoneClickListener);
        crystalBall3.setOnClickListener(crystalBall3ClickListener);
        crystalBall2.setOnClickListener(crystalBall2ClickListener);
        crystalBall1.setOnClickListener(crystalBall1ClickListener);
        infoZone.setOnCrystalBallLoadCompletedListener(new AmigoKeyguardInfoZone.OnCrystalBallLoadCompletedListener() {
            @Override
            public void onResult(int count) {
            }
        });
    }

}
