/*
 * Lazily created singleton that links video controls to the keyguard wallpaper list. The operation
 * listener sends mute, pause and play requests to the list's current child when it is a
 * VideoImageView. The play listener passes completion, play-state and sound-state reports on to
 * the keyguard page, but only when they come from that current child. updateCurrentPageState
 * copies the current video's playing and silent flags onto the page directly. Every path looks up
 * the current child through KeyguardViewHostManager at call time instead of keeping a reference to
 * it.
 */
package com.pritevik.navi.keyguard.view.util;

import android.view.View;

import com.pritevik.navi.keyguard.AmigoKeyguardPage;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.picturepage.view.VideoImageView;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.dynamic.video.OnVideoOperationListener;
import com.pritevik.storylocker.dynamic.video.OnVideoPlayListener;
import com.pritevik.storylocker.widget.HorizontalListView;

/**
 * 视频播放操作类。
 */
public class VideoPlayOperateHelper {
    private static final String TAG = "VideoPlayOperateHelper";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a partly constructed instance.
     */
    private static volatile VideoPlayOperateHelper instance;

    /**
     * Both listeners are built on the first getter call and the same object is returned on later
     * calls.
     */
    private OnVideoOperationListener operationListener;
    private OnVideoPlayListener playListener;

    private VideoPlayOperateHelper() {
    }

    public static VideoPlayOperateHelper getInstance() {
        if (instance == null) {
            synchronized (VideoPlayOperateHelper.class) {
                // Checked again inside the lock so two threads that both passed the outer check
                // still create only one instance.
                if (instance == null) {
                    instance = new VideoPlayOperateHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 获取视频操作监听器：负责对当前视频进行操作。
     */
    public OnVideoOperationListener getOperationListener() {
        // The listener holds no view. Each method reads the current child again, so it acts on
        // whatever page is shown when it is called, and it does nothing when that child is not a
        // video.
        if (operationListener == null) {
            operationListener = new OnVideoOperationListener() {
                @Override
                public void setSilentMode(boolean silent) {
                    // The list view is cast to HorizontalListView, so any other list type would
                    // throw ClassCastException here and in every method below.
                    View child = ((HorizontalListView)KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getListView()).getCurrentChild();
                    if (child != null && child instanceof VideoImageView) {
                        ((VideoImageView)child).setSilentMode(silent);
                    }
                }

                @Override
                public void pause() {
                    View child = ((HorizontalListView)KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getListView()).getCurrentChild();
                    if (child != null && child instanceof VideoImageView) {
                        ((VideoImageView)child).pause();
                    }
                }

                @Override
                public void play() {
                    View child = ((HorizontalListView)KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getListView()).getCurrentChild();
                    // Play goes through loadAndPlay, so the video is loaded first if needed before
                    // it plays.
                    if (child != null && child instanceof VideoImageView) {
                        ((VideoImageView)child).loadAndPlay();
                    }
                }
            };
        }

        return operationListener;
    }

    /**
     * 获取视频播放监听器：负责接收视频状态的改变信息。
     */
    public OnVideoPlayListener getPlayListener() {
        if (playListener == null) {
            playListener = new OnVideoPlayListener() {
                @Override
                public void onPlayCompletion(View view) {
                    DebugLogUtil.d(TAG, "onPlayCompletion -> view = " + view);
                    View currentView = ((HorizontalListView) KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager()
                            .getListView()).getCurrentChild();
                    DebugLogUtil.d(TAG, "onPlayCompletion -> currentView = " + currentView);
                    // Reports from any view other than the current child are dropped, so a video
                    // on another page cannot overwrite the page's state. A null current child also
                    // drops the report.
                    if (currentView == null || currentView != view) {
                        return;
                    }

                    AmigoKeyguardPage keyguardPage = UIController.getInstance().getKeyguardPage();
                    if (keyguardPage != null) {
                        // Completion is shown on the page as not playing. The page may be null, in
                        // which case nothing is updated.
                        keyguardPage.setPlayingState(false);
                    }
                }

                @Override
                public void onPlayStateChanged(View view,boolean isPlaying) {
                    DebugLogUtil.d(TAG, "onPlayStateChanged -> view = " + view);
                    View currentView = ((HorizontalListView) KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager()
                            .getListView()).getCurrentChild();
                    DebugLogUtil.d(TAG, "onPlayStateChanged -> currentView = " + currentView);
                    if (currentView == null || currentView != view) {
                        return;
                    }

                    AmigoKeyguardPage keyguardPage = UIController.getInstance().getKeyguardPage();
                    if (keyguardPage != null) {
                        keyguardPage.setPlayingState(isPlaying);
                    }
                }

                @Override
                public void onSoundStateChanged(View view, boolean isSilent) {
                    DebugLogUtil.d(TAG, "onSoundStateChanged -> view = " + view);
                    View currentView = ((HorizontalListView) KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager()
                            .getListView()).getCurrentChild();
                    DebugLogUtil.d(TAG, "onSoundStateChanged -> currentView = " + currentView);
                    // Same filter as the other callbacks: only the current child may change the
                    // page's silent icon.
                    if (currentView == null || currentView != view) {
                        return;
                    }

                    AmigoKeyguardPage keyguardPage = UIController.getInstance().getKeyguardPage();
                    if (keyguardPage != null) {
                        keyguardPage.setSilentMode(isSilent);
                    }
                }
            };
        }

        return playListener;
    }

    /**
     * Resyncs the page with the current video, for when no callback has fired. It does nothing if
     * the current child is not a video or if there is no page.
     */
    public void updateCurrentPageState() {
        View currentView = ((HorizontalListView) KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager()
                .getListView()).getCurrentChild();
        if (currentView != null && currentView instanceof VideoImageView) {
            AmigoKeyguardPage keyguardPage = UIController.getInstance().getKeyguardPage();
            if (keyguardPage != null) {
                VideoImageView videoImageView = (VideoImageView)currentView;
                boolean isPlaying = videoImageView.isPlaying();
                keyguardPage.setPlayingState(isPlaying);

                boolean isSlient = videoImageView.isSilent();
                keyguardPage.setSilentMode(isSlient);
            }
    }
  }
}
