/*
 * Shows a crystal ball icon for the current wallpaper and opens the ball's link on click. refresh
 * stores the wallpaper, takes the holder's primary ball from the shared helper, attaches a
 * music-stop listener and then either hides the view or picks an icon cache path. refreshDrawable
 * prefers an unpacked zip cache directory and otherwise uses the icon URL's cache file, and skips
 * reloading when that path matches iconPath. The main-thread handler applies a drawable only when
 * its bundled path still equals iconPath; a null drawable clears the ball and the path. The ball
 * is hidden while music plays, while its link state is NONE, DOWNLOAD or INSTALL, or when the
 * launch checker refuses to open it.
 */
package com.smart.app.jijia.android.LookWorldSmallVideo.keyguard.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.storylocker.appdownload.AppDownloadConstant;
import com.pritevik.storylocker.crystalsball.CrystalBallDrawable;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Caption;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.Music;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.thread.Worker;
import com.pritevik.storylocker.thread.WorkerPool;
import com.smart.app.jijia.android.LookWorldSmallVideo.keyguard.details.assist.CrystallLinkClickHelper;
import com.smart.app.jijia.android.LookWorldSmallVideo.keyguard.ui.SafeModeManager;

import java.io.File;

import base.AppLog;
import base.UpdateMonitorCallback;
import launch.AppLaunchChecker;
import music.MusicPlayer;

public class KeyguardCrystalBallView extends BaseKeyguardCrystalBallView {
    private final static String TAG = KeyguardCrystalBallView.class.getSimpleName();

    private Wallpaper wallpaper;
    private CrystallLinkClickHelper linkClickHelper;

    /**
     * Path of the icon currently shown or loading; it starts empty and is reset to empty when
     * loading fails, so the next refresh always reloads.
     */
    private String iconPath = "";
    private CrystalBall crystalBall;

    private WorkerPool workerPool2;

    public KeyguardCrystalBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clicks are ignored until refresh and setLinkClickHelper have both supplied their values;
        // otherwise the link opens after the safe-mode check, and the click is reported along with
        // that check's serviceInit flag.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (crystalBall == null || linkClickHelper == null || wallpaper == null) {
                    return;
                }
                SafeModeManager.checkSafeMode(crystalBall, new SafeModeManager.SafeModeCallback() {
                    @Override
                    public void call(boolean serviceInit) {
                        linkClickHelper.onCrystalBallClick(getContext(), crystalBall, wallpaper);
                        linkClickHelper.reportClick(wallpaper, serviceInit);
                    }
                });
            }
        });
        workerPool2 = new WorkerPool(1);
    }

    /**
     * True when the wallpaper carries its own music, or when the player's current track is in the
     * PLAYER state; the wallpaper must not be null.
     */
    private boolean hasMusicPlaying(Wallpaper wallpaper) {
        MusicPlayer musicPlayer = MusicPlayer.getInstance(getContext());
        return wallpaper.getMusic() != null || (musicPlayer.getCurrentMusic() != null && musicPlayer.getCurrentMusic().getmState() == Music.State.PLAYER);
    }

    /**
     * Hidden when the launch checker says the ball's app or detail page cannot be opened; any
     * exception is printed and counts as not hidden.
     */
    private boolean isHiddenForInstantApp(Context context, CrystalBall ball) {
        try {
            if (!AppLaunchChecker.getInstance().canOpen(context, ball.getAppOpen(), ball.getDetailOpenType())) {
                DebugLogUtil.d(TAG,"isNeedHideInInstantAppType, crystalBall: " + ball.getTitle());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null argument falls back to the current ball. Link states NONE, DOWNLOAD and INSTALL count
     * as inactive; every other state is active.
     */
    private Boolean isLinkInactive(CrystalBall crystalsBall) {
        if (crystalsBall == null) {
            crystalsBall = crystalBall;
        }
        if (crystalsBall.getLinkState() == Caption.LinkState.NONE) {
            return true;
        }
        if (crystalsBall.getLinkState() == Caption.LinkState.DOWNLOAD) {
            return true;
        }
        if (crystalsBall.getLinkState() == Caption.LinkState.INSTALL) {
            return true;
        }
        return false;
    }

    /**
     * Cache entries are keyed by a file name derived from the URL, e.g. the app icon cache
     * directory, then the separator, then that name.
     */
    private String buildIconCachePath(String url) {
        String fileName = StoreManager.constructValidFileNameByUrl(url);
        return AppDownloadConstant.getDownloadAppIconCache() + File.separator + fileName;
    }

    private void loadDrawable(CrystalBall ball, String iconPath, boolean isZip) {
        workerPool2.execute(new Worker() {});
    }

    /**
     * Returning false has side effects: when the path matches the one already loaded, the
     * animation restarts and the ball is shown without loading again.
     */
    private boolean needsReload(String zipUri) {
        if (iconPath.equals(zipUri)) {
            startAnimation();
            showBall();
            return false;
        }
        return true;
    }

    private Animator animator = null;

    private UpdateMonitorCallback stateListener2 = new UpdateMonitorCallback() {
        @Override
        public void onPause() {
            stopAnimation();
        }

        @Override
        public void onHide() {
            stopAnimation();
        }

        @Override
        public void onResume() {
            startAnimation();
        }

        @Override
        public void onFinish() {
            stopAnimation();
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; its obj is the drawable and its bundle carries the path
            // under "crystallBallPath".
            if (msg.what == 0x00) {
                CrystalBallDrawable drawable = (CrystalBallDrawable) msg.obj;
                Bundle data = msg.getData();
                String iconPath = data.getString("crystallBallPath", "");
                // Drops results whose path no longer matches, since a later refresh may have
                // switched to another icon.
                if (!KeyguardCrystalBallView.this.iconPath.equals(iconPath)) {
                    AppLog.d(TAG, "Not equal URL");
                    return;
                }
                AppLog.d(TAG,"setCrystallDrawable");
                if (drawable == null) {
                    AppLog.d(TAG,"setCrystallDrawableFailed");
                    // On a failed load the ball and path are cleared, so the next refresh or click
                    // treats the view as having no ball.
                    crystalBall = null;
                    KeyguardCrystalBallView.this.iconPath = "";
                    hideBall();
                } else {
                    setCrystalBallDrawable(drawable);
                    showBall();
                }
            }
        }
    };

    private MusicPlayer.OnStopListener stopListener = new MusicPlayer.OnStopListener() {
        @Override
        public void onStop() {
            // When music stops, the ball may now qualify for display, so the same checks as
            // refresh run again.
            if (!shouldHideBall()) {
                refreshDrawable(crystalBall);
            }
        }
    };
    /**
     * 根据给定的参数刷新图片
     */
    private void refreshDrawable(CrystalBall crystalBall) {
        String iconPath;
        boolean useZipUrl = false;
        // 优先使用Zip地址
        if (!TextUtils.isEmpty(crystalBall.getIconZipUrl())) {
            iconPath = buildIconCachePath(crystalBall.getIconZipUrl());
            // 不需要重新加载，直接返回即可
            if (!needsReload(iconPath)) {
                // This early return also skips the log below.
                return;
            }
            File cacheDir = new File(iconPath);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                 useZipUrl = true;
            }
        } else {
            iconPath = null;
        }

        if (useZipUrl) {
            this.iconPath = iconPath;
            loadDrawable(crystalBall, iconPath, true);
        } else {
            String iconUrlPath = buildIconCachePath(crystalBall.getIconUrl());
            if (needsReload(iconUrlPath)) {
                this.iconPath = iconUrlPath;
                loadDrawable(crystalBall, iconUrlPath, false);
            }
        }
        AppLog.d(TAG, String.format("AnimIcon[%s], IconZipUrl : %s, IconUrl : %s",
                useZipUrl, crystalBall.getIconZipUrl(), crystalBall.getIconUrl()));
    }

    private void hideBall() {
        setVisibility(GONE);
    }

    /**
     * When appearing, the ball fades in from alpha 0 and scale 0.85 over 300 ms; when already
     * visible, it is set straight to full alpha and scale.
     */
    private void showBall() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            setAlpha(0f);
            setScaleX(0.85f);
            setScaleY(0.85f);
            animate().alpha(1).scaleX(1).scaleY(1).setDuration(300).start();
        } else {
            setAlpha(1);
            setScaleX(1);
            setScaleY(1);
        }
    }

    /**
     * Applies the same checks as shouldHideBall to the wallpaper's primary ball after the same
     * helper call as refresh, but leaves the stored ball and wallpaper unchanged.
     */
    public boolean canShowCrystalBall(Wallpaper wallpaper) {
        CrystalsBallHelper.getInstance(getContext()).showCrystalBallByCurrentTime(wallpaper.getCrystalBallHolder());
        CrystalBall newCb = wallpaper.getCrystalBallHolder().getCurrentPrimaryCrystalBall();
        if (newCb == null) {
            return false;
        }
        // 有音乐正在播放时不展示
        if (this.hasMusicPlaying(wallpaper)) {
            return false;
        }
        if (this.isLinkInactive(newCb)) {
            return false;
        }
        return !this.isHiddenForInstantApp(getContext(), newCb);
    }

    /**
     * The wallpaper must be non-null, since its holder is read at once; the stored ball may be
     * null, and shouldHideBall handles that before refreshDrawable would dereference it.
     */
    public void refresh(Wallpaper wallpaper) {
        this.wallpaper = wallpaper;
        CrystalsBallHelper.getInstance(getContext()).showCrystalBallByCurrentTime(wallpaper.getCrystalBallHolder());
        crystalBall = wallpaper.getCrystalBallHolder().getCurrentPrimaryCrystalBall();
        DebugLogUtil.d(TAG, String.format("refreshCrystalBall imgId: %s, typeId: %s, exist CrystalBall %s",
                wallpaper.getImgId(), wallpaper.getCategory().getTypeId(), (crystalBall != null)));
        MusicPlayer player = MusicPlayer.getInstance(getContext());
        player.setOnStopListener(stopListener);
        if (shouldHideBall()) {
            hideBall();
        } else {
            refreshDrawable(crystalBall);
        }
    }

    public void setLinkClickHelper(CrystallLinkClickHelper linkHelper) {
        linkClickHelper = linkHelper;
    }

    @Override
    protected Boolean shouldHideBall() {
        //判断小球是否需要展示，如果不满足则隐藏并跳过剩下的展示逻辑
        if (crystalBall == null) {
            DebugLogUtil.d(TAG, "hide because ball = null");
            return true;
        }

        // 如果有正在播放的音乐
        if (this.hasMusicPlaying(wallpaper)) {
            DebugLogUtil.d(TAG, "hide because has music");
            return true;
        }

        if (this.isLinkInactive( crystalBall)) {
            DebugLogUtil.d(TAG, "hide because local app disable");
            return true;
        }

        if (this.isHiddenForInstantApp(getContext(), crystalBall)) {
            DebugLogUtil.d(TAG, "hide because instant app");
            return true;
        }
        return false;
    }
}
