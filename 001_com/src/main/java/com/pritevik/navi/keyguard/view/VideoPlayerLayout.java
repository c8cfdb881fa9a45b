/*
 * Overlay holding the play and sound buttons for video wallpapers. The constructor registers a
 * listener with UIController, and through it drag and swipe offsets fade and shift the layout,
 * while wallpaper changes show it only for image type 5 and read whether the video has sound.
 * Clicks go to the operation listener from VideoPlayOperateHelper. The video's reported state
 * comes back through setPlayingState and setSilentMode, which update the buttons and the flags the
 * next click uses.
 */
package com.pritevik.navi.keyguard.view;

import com.pritevik.storylocker.data.DataCacheBase;
import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pritevik.navi.keyguard.view.util.VideoPlayOperateHelper;

import com.pritevik.storylocker.dynamic.video.OnVideoOperationListener;
import com.pritevik.storylocker.dynamic.video.Video;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.navi.keyguard.ui.UIController;
import com.smart.system.keyguard.R;


public class VideoPlayerLayout extends FrameLayout implements View.OnClickListener {

    private VideoPlayButton playButton;
    private VideoSoundButton soundButton;
    private Animator animator = null;
    /**
     * Last playing state reported through setPlayingState; a play-button click asks for the
     * opposite.
     */
    private boolean playing = false;
    /**
     * Last sound state reported through setSilentMode; a sound-button click asks for the opposite.
     */
    private boolean silentMode = true;
    /**
     * True when the current video has no sound, in which case the sound button stays hidden.
     */
    private boolean silent = false;
    private int screenHeight;

    public VideoPlayerLayout(Context context) {
        this(context, null);
    }

    public VideoPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Screen height including the virtual keys, which sets the vertical fade distance in
        // calcAlpha.
        screenHeight = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(context);

        // Field initializers run before the constructor body, so dragListener already exists when
        // it is registered here.
        UIController.getInstance().registerViewListener("VideoPlayerLayout", dragListener);
    }

    /**
     * Ends rather than cancels the animation, so it jumps to its final values before the drag
     * values set after it take over.
     */
    private void cancelAnimator() {
        // 取消动画
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }


    /**
     * Fades out linearly over the first seventh of the screen height. Example: a height of 1400
     * gives minY 200, so y 50 gives an alpha of 0.75, and y 200 or more gives 0.
     */
    private float calcAlpha(int y) {
        //屏幕高度的7分之一
        float minY = screenHeight / 7.0f;

        if (y <= minY) {
            return 1 - 1.0f * y / minY;
        } else {
            return 0.0f;
        }
    }


    private void applyDragOffset(int y, int velocity) {
        cancelAnimator();
        setAlpha(calcAlpha(y));
        // The layout moves up by a quarter of the drag distance; for example, a drag of 200 moves
        // it by -50.
        setTranslationY(-y * 0.25f);
    }

    private void applyDragProgress(float progress) {
        cancelAnimator();
        setAlpha(calcAlpha((int) progress));
        setTranslationY(-progress * 0.25f);
    }

    private void handleWallpaper(Wallpaper wallpaper) {
        if (wallpaper.getImageType() == 5) {
            setPlayerLayoutVisibility(true);
            Object object = wallpaper.getExtraInfo();
            // If the extra info is not a Video, silent keeps the value from the last video
            // wallpaper.
            if (object != null && object instanceof Video) {
                Video videInfo = (Video) object;
                silent = videInfo.isSilent();
            }
        } else {
            setPlayerLayoutVisibility(false);
        }
    }

    /**
     * Fades out quadratically as the horizontal offset nears half the screen width. Example: width
     * 1080 gives ratio 540, so x of plus or minus 270 gives an alpha of (270 - 540)² / 540² =
     * 0.25. Offset 0 gives 1, and any offset past 540 gives 0.
     */
    protected void applyHorizontalOffset(final int x) {
        cancelAnimator();
        int width = DataCacheBase.getScreenWidth(getContext());
        float ratio = width * 0.5f;
        float value = Math.abs(x);
        float alpha;
        if (value <= ratio) {
            alpha = (float) (Math.pow(value - ratio, 2) / Math.pow(ratio, 2));
        } else {
            alpha = 0.0f;
        }
        setAlpha(alpha);
    }

    private BottomAreaListener dragListener = new BottomAreaListener() {
        @Override
        public void onDragProgress(float progress, float velocity) {
            applyDragProgress(progress);
        }

        @Override
        public void onDragOffset(float offset, float velocity) {
            applyDragOffset((int) offset, (int) velocity);
        }

        @Override
        public void onHorizontalOffset(int offset) {
            applyHorizontalOffset(offset);
        }

        @Override
        public void onWallpaperChanged(Wallpaper wallpaper) {
            handleWallpaper(wallpaper);
        }

        @Override
        public void onPlayerVisibility(Wallpaper wallpaper, boolean invisible, boolean darkTheme) {
            // Only video wallpapers, image type 5, react to visibility requests.
            if (wallpaper.getImageType() != 5) {
                return;
            }
            if (invisible) {
                VideoPlayerLayout.this.setVisibility(GONE);
            } else {
                VideoPlayerLayout.this.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * Calls setVisibility only when the state actually changes.
     */
    private void setPlayerLayoutVisibility(boolean isVisible) {
        if (isVisible) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
            }
        }
    }

    public OnVideoOperationListener getOnVideoOperationListener() {
        return VideoPlayOperateHelper.getInstance().getOperationListener();
    }

    public VideoPlayButton getPlayerButton() {
        return playButton;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both buttons must exist in the inflated layout; their clicks come back to onClick.
        playButton = (VideoPlayButton) findViewById(R.id.video_player_button);
        playButton.setOnClickListener(this);

        soundButton = (VideoSoundButton) findViewById(R.id.video_sound_button);
        soundButton.setOnClickListener(this);
    }

    /**
     * The play button plays or pauses the video shown, the sound button turns its sound on or
     * off; the buttons follow when the video reports its new state.
     */
    @Override
    public void onClick(View v) {
        OnVideoOperationListener listener = getOnVideoOperationListener();
        // Without an operation listener the click does nothing.
        if (listener == null) {
            return;
        }
        if (v == playButton) {
            if (playing) {
                listener.pause();
            } else {
                listener.play();
            }
        } else if (v == soundButton) {
            listener.setSilentMode(!silentMode);
        }
    }


    public void setPlayingState(boolean state) {
        this.playing = state;
        playButton.setPlayingState(this.playing);
        // While playing, the play button is hidden and the sound button may show; when stopped,
        // the reverse.
        if (playing) {
            playButton.setVisibility(GONE);
            setSilentVisible(true);
        } else {
            playButton.setVisibility(VISIBLE);
            setSilentVisible(false);
        }
    }

    private void setSilentVisible(boolean visible) {
        // A silent video never shows the sound button, whatever the playing state.
        if (silent) {
            soundButton.setVisibility(GONE);
        } else {
            soundButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
        // Also updates the sound button's icon, and the stored flag decides what the next
        // sound-button click asks for.
        soundButton.setSilentMode(silentMode);
    }
}
