/*
 * Shows the top-right keyguard controls: a wallpaper-update indicator (text plus icon), the music
 * player and the crystal ball, with a lock flag beside them. The update presenter drives the
 * indicator through the UpdateView callbacks, while UI-controller callbacks set visibility, fade
 * and translation as the user scrolls, drags or toggles fullscreen. The update indicator and the
 * music/ball pair are kept mutually exclusive: setWallpaperUpdateShowIfNeed and hideUpdate flip
 * between them, and refresh the music and ball from the current wallpaper whenever the indicator
 * goes away. Screen show/hide events, received only while attached, start or stop the indicator's
 * animations according to the presenter state.
 */
package com.pritevik.navi.keyguard.view;

import com.pritevik.storylocker.data.DataCacheBase;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.music.MusicPlayerLayout;
import com.pritevik.navi.keyguard.ui.FullscreenController;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.ui.update.UpdateContract.UpdateState;
import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.view.util.ViewUtils2;
import com.pritevik.navi.keyguard.KeyguardStateListener;
import com.pritevik.navi.keyguard.KeyguardUpdateMonitor;
import com.pritevik.navi.keyguard.ui.update.UpdateContract;
import com.pritevik.navi.keyguard.ui.update.WallpaperUpdatePresenter;

/**
 * 右上角控件
 */

public class KeyguardUpperRightView extends LinearLayout implements View.OnClickListener, UpdateContract.UpdateView {
    /**
     * Used as the log tag and as the key this view is registered under with UIController.
     */
    private static final String TAG = KeyguardUpperRightView.class.getSimpleName();

    /**
     * Owns the update state machine; every branch here reads its getState() instead of keeping a
     * local copy.
     */
    private WallpaperUpdatePresenter updateController;

    /**
     * Container of the update text and icon; toggling it shows or hides the whole indicator.
     */
    private LinearLayout parentLayout;
    private TextView updateTextView;
    private WallpaperUpdateView updateView;
    private MusicPlayerLayout musicPlayerLayout;
    private KeyguardCrystalBallView crystalBallView;
    private LockedFlagView lockedFlagView;

    /**
     * Registers with UIController and builds the presenter before inflation finishes, so the child
     * view fields stay null until onFinishInflate runs bindViews; presenter callbacks arriving
     * earlier would hit null views.
     */
    public KeyguardUpperRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UIController.getInstance().registerViewListener(TAG, wallpaperListener);
        UIController.getInstance().setUpperRightView(this);

        updateController = new WallpaperUpdatePresenter(getContext(), this);
    }

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so screen events reach
     * it only while attached.
     */
    private KeyguardStateListener screenListener = new KeyguardStateListener() {
        @Override
        public void onHide() {
            // On hide, both the pending "prepared" scale pulse and any download rotation are
            // stopped.
            pauseUpdate();
            resumeUpdate();
        }

        @Override
        public void onShow(Bundle extras) {
            // On show, restarts whichever animation matches the current update state.
            handleUpdatePrepared();
            handleDownloadState();
        }
    };

    private BottomAreaListener wallpaperListener = new BottomAreaListener() {
        @Override
        public void onOffsetChanged(int offset) {
            // In fullscreen the offset is ignored, so the controls keep their current alpha.
            if (!FullscreenController.isFullscreen()) {
                applyAlphaFraction(offset);
            }
        }

        @Override
        public void onFullscreenChanged(Wallpaper wallpaper, boolean reinitPlayer, boolean fromPraise) {
            if (reinitPlayer) {
                // 在全屏可见的时候，隐藏这些控件
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(float newScrollY, float oldScrollY) {
            onScrollChanged((int) newScrollY, (int) oldScrollY);
        }

        @Override
        public void onWallpaperChanged(Wallpaper newWallpaper) {
            // Image types 2 and 6 hide the whole view; every other type shows it.
            if (newWallpaper.getImageType() == 2 || newWallpaper.getImageType() == 6) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
            // With no update in progress the indicator is hidden and the music and ball are
            // refreshed; otherwise the indicator may take their place.
            if (updateController.getState() == UpdateState.NONE) {
                hideUpdate();
            } else {
                DebugLogUtil.d(TAG, String.format("wallpaper UpdateState[%s]", updateController.getState()));
                // 更新状态下需要隐藏音乐和小球
                setWallpaperUpdateShowIfNeed();
            }
            lockedFlagView.setLockedFlagVisible(newWallpaper.isLocked());
        }

        @Override
        public void onDrag(float newScrollY, float oldScrollY) {
            onVerticalScroll(newScrollY);
        }
    };

    /**
     * Fades and scales both the text and the icon in from 0 to 1 together over 300 ms; alpha is
     * set to 0 first so neither flashes at full opacity before the animator's first frame.
     */
    private void showUpdateAnimation() {
        updateTextView.setAlpha(0);
        updateView.setAlpha(0);

        // Pivot on the right edge at mid-height, so the text grows out from its right side, next
        // to the icon.
        updateTextView.setPivotX(ViewUtils2.measureWidth(updateTextView));
        updateTextView.setPivotY(ViewUtils2.measureHeight(updateTextView) * 0.5f);

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", 0, 1);

        ObjectAnimator textAnim = ObjectAnimator.ofPropertyValuesHolder(updateTextView, alpha, sx, sy).setDuration(300);
        ObjectAnimator imgAnim = ObjectAnimator.ofPropertyValuesHolder(updateView, alpha, sx, sy).setDuration(300);

        AnimatorSet set = new AnimatorSet();
        set.play(textAnim).with(imgAnim);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    private void handleUpdatePrepared() {
        // Only the PREPARE and STOP states get the attention-drawing scale pulse.
        if (updateController.getState() == UpdateState.PREPARE || updateController.getState() == UpdateState.STOP) {
            updateView.startScaleAnimation();
        }
    }

    /**
     * Fades both views out over 300 ms and runs endAction (which may be null) once the set ends;
     * hideUpdate must not run earlier or it would cut the animation short.
     */
    private void animateOut(final Runnable endAction) {
        updateTextView.setPivotX(ViewUtils2.measureWidth(updateTextView));
        updateTextView.setPivotY(ViewUtils2.measureHeight(updateTextView) * 0.5f);

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        // the text view is scale to 0x0
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
        // the image view here is scale to 0.85x0.85
        PropertyValuesHolder isx = PropertyValuesHolder.ofFloat("scaleX", 1, 0.85f);
        PropertyValuesHolder isy = PropertyValuesHolder.ofFloat("scaleY", 1, 0.85f);

        ObjectAnimator textAnim = ObjectAnimator.ofPropertyValuesHolder(updateTextView, alpha, sx, sy).setDuration(300);
        ObjectAnimator imgAnim = ObjectAnimator.ofPropertyValuesHolder(updateView, alpha, isx, isy).setDuration(300);

        AnimatorSet set = new AnimatorSet();
        set.play(textAnim).with(imgAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Once the fade-out ends, the icon and text are cleared and hideUpdate restores alpha and
     * scale, so the next showUpdate starts from a clean state.
     */
    private void finishUpdateAnimation() {
        animateOut(new Runnable() {
            @Override
            public void run() {
                // 这里需要悄悄把文字和图标蚕食掉
                updateView.setText(null);
                updateView.recycleIcon();
                // 置为隐藏
                hideUpdate();
            }
        });
    }

    private void handleDownloadState() {
        UpdateState state = updateController.getState();
        // The rotation marks active work: downloading, or a click made while in the PREPARE or
        // STOP state.
        if (state == UpdateState.DOWNLOADING
                || state == UpdateState.PREPARE_CLICK
                || state == UpdateState.STOP_CLICK) {
            updateView.startRotateAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        // The presenter handles the click first, so handleDownloadState reads the state that the
        // click produced.
        updateController.onUpdateClick();
        handleDownloadState();
    }

    private void pauseUpdate() {
        // The null checks cover calls made before inflation has bound the views.
        if (updateView != null) {
            updateView.stopScaleAnimation();
        }
    }

    private void resumeUpdate() {
        if (updateView != null) {
            updateView.cancelRotateAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KeyguardUpdateMonitor.getInstance().registerCallback(screenListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardUpdateMonitor.getInstance().unregisterCallback(screenListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Looks up the children by id; a layout without one of these ids leaves a null field that
     * later calls would dereference.
     */
    private void bindViews() {
        parentLayout = (LinearLayout) findViewById(R.id.wallpaper_update_parent);
        updateTextView = (TextView) findViewById(R.id.wallpaper_update_text);
        updateView = (WallpaperUpdateView) findViewById(R.id.wallpaper_update_view);
        updateView.setOnClickListener(this);
        musicPlayerLayout = (MusicPlayerLayout) findViewById(R.id.player_layout);
        crystalBallView = (KeyguardCrystalBallView) findViewById(R.id.crystals_ball_icon);
        lockedFlagView = (LockedFlagView) findViewById(R.id.locked_flag);
    }

    /**
     * Same fade and move as onScrollChanged, but driven by a drag position.
     */
    private void onVerticalScroll(float newScrollY) {
        /**
         * 固定从Y轴移动位置开始进行透明度的渐变处理
         */
        setAlpha(computeFadeAlpha((int)newScrollY));
        // The view moves up a quarter of the scroll distance, e.g. a scroll of 200 px gives a
        // translationY of -50.
        setTranslationY(-newScrollY * 1f / 4);
    }

    /**
     * Showing the update hides the music player and the ball; hiding it lets each of them refresh
     * against the current wallpaper, and with no wallpaper they keep their previous state.
     */
    private void setViewVisibility(boolean isShowUpdate) {
        if (isShowUpdate) {
            musicPlayerLayout.setVisibility(View.GONE);
            crystalBallView.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
        } else {
            parentLayout.setVisibility(View.GONE);
            Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
            if (wallpaper != null) {
                musicPlayerLayout.refreshPlayerLayout(wallpaper);
                crystalBallView.refreshCrystalBall(wallpaper);
            }
        }
    }

    private void onScrollChanged(int newScrollY, int oldScrollY) {
        /**
         * 固定从Y轴移动位置开始进行透明度的渐变处理
         */
        setAlpha(computeFadeAlpha(newScrollY));
        setTranslationY(-newScrollY * 1f / 4);
    }

    /**
     * The music layout derives its own alpha from the offset; the other children share one fade
     * factor, applied only to those that are visible.
     */
    private void applyAlphaFraction(int offset) {
        musicPlayerLayout.updateAlphaForOffset(offset);
        float alpha = ViewUtils2.calcFadeFactor(getContext(), offset);
        if (ViewUtils2.isVisibleView(parentLayout)) {
            parentLayout.setAlpha(alpha);
        }
        if (ViewUtils2.isVisibleView(crystalBallView)) {
            crystalBallView.setAlpha(alpha);
        }
        // 施加给小锁
        if (ViewUtils2.isVisibleView(lockedFlagView)) {
            lockedFlagView.setAlpha(alpha);
        }
    }

    /**
     * The default is to show the update; it gives way only when the ball's display priority is 1
     * and the ball can both show and is showing now. Any exception is logged and leaves the
     * default in place.
     */
    private boolean shouldShowUpdate() {
        boolean isShowUpdate = true;
        Context context = getContext();
        try {
            Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
            if (wallpaper != null) {
                CrystalsBallHelper crystalsBallHelper = CrystalsBallHelper.getInstance(context);
                int priority = crystalsBallHelper.getCrystalBallDisplayPriority(wallpaper.getCrystalBallHolder());
                DebugLogUtil.d(TAG, "isShowUpdate, priority: " + priority);
                boolean isShowCrystalBall = false;
                if (crystalBallView != null) {
                    boolean canShow = crystalBallView.shouldShowCrystalBall(wallpaper);
                    // The non-short-circuit & evaluates isBallShowing even when canShow is false.
                    isShowCrystalBall = canShow
                            & crystalBallView.isBallShowing();
                }
                DebugLogUtil.d(TAG, "isShowUpdate, isShowCrystalBall: " + isShowCrystalBall);
                if (priority == 1 && isShowCrystalBall) {
                    isShowUpdate = false;
                }
            }
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "isShowUpdate exception.", e);
        }
        return isShowUpdate;
    }

    /**
     * Alpha falls off linearly over the first seventh of the full screen height, e.g. with a 2100
     * px screen the threshold is 300, so a scroll of 150 gives 0.5, and 300 or more gives 0.
     */
    private float computeFadeAlpha(int scrollY) {
        float totalHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(getContext());
        float sy = 7f;
        float threshold = totalHeight / sy;

        if (scrollY <= threshold) {
            return 1 - (float)scrollY / threshold;
        }

        return 0;
    }

    /**
     * Undoes the alpha and scale left behind by animateOut and showUpdateAnimation.
     */
    private void resetViews() {
        updateView.setAlpha(1);
        updateView.setScaleX(1f);
        updateView.setScaleY(1f);

        updateTextView.setAlpha(1);
        updateTextView.setScaleX(1f);
        updateTextView.setScaleY(1f);
    }

    private void setTextFromResource(TextView view, int resId) {
        String text = getResources().getString(resId);
        applyText(view, text);
    }

    private void applyText(TextView target, String text) {
        target.setText(text);
    }

    @Override
    public void showUpdate(String text, Bitmap bitmap) {
        updateTextView.setText(text);
        updateView.showIcon(bitmap);
        setWallpaperUpdateShowIfNeed();
        showUpdateAnimation();
    }

    @Override
    public void setWallpaperUpdateShowIfNeed() {
        boolean isShowUpdate = shouldShowUpdate();
        DebugLogUtil.d(TAG, "setWallpaperUpdateShowIfNeed, isShowUpdate: " + isShowUpdate);
        setViewVisibility(isShowUpdate);
    }

    @Override
    public void hideUpdate() {
        parentLayout.setVisibility(View.GONE);
        updateView.stopScaleAnimation();
        resetViews();
        Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        if (wallpaper != null) {
            musicPlayerLayout.refreshPlayerLayout(wallpaper);
            crystalBallView.refreshCrystalBall(wallpaper);
        }
    }

    @Override
    public void onUpdateFinished(boolean completed) {
        if (completed) {
            setTextFromResource(updateTextView, R.string.update_complete);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishUpdateAnimation();
                }
            }, 500);
            // 重置进度信息
            updateView.stopProgress();
        } else {
            setTextFromResource(updateTextView, R.string.update_stop);
            updateView.reapplyIcon();
        }
    }

    @Override
    public void onUpdateProgress(float progress) {
        setWallpaperUpdateShowIfNeed();
        updateTextView.setText(R.string.update_doing);
        updateView.setProgress(progress);
        updateView.setRedDotScale(0);
        updateView.stopScaleAnimation();
    }

    @Override
    public void setUpdateIcon(Bitmap bitmap) {
        updateView.showIcon(bitmap);
    }

    @Override
    public void setUpdateText(String text) {
        updateTextView.setText(text);
    }
}
