/*
 * A lock-screen music panel that shows the song name and artist, with a play/pause button. On
 * inflate it registers itself and its button with the MusicManager singleton. Show and hide
 * animations run from Runnables posted with a delay. Each entry point first cancels any running
 * animators and pending Runnables, so only the latest request takes effect. Every path ends in
 * setPlayerLayoutVisibility, which forces the panel to GONE when the current wallpaper has image
 * type 5. refreshPlayerLayout decides whether the panel shows from the wallpaper's music, and
 * updateAlphaForOffset fades the panel while it is being dragged.
 */
package com.pritevik.navi.keyguard.music;

import com.pritevik.storylocker.data.DataCacheBase;
import com.smart.system.keyguard.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.pritevik.storylocker.entity.Music;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.ui.UIController;

import com.pritevik.navi.keyguard.view.util.ViewUtils2;


import com.pritevik.storylocker.debug.DebugLogUtil;

public class MusicPlayerLayout extends RelativeLayout {

    private TextView nameView;

    private TextView artistView;

    private PlayerButton playerButton;

    /**
     * Set through setMusicIsExist, which refreshPlayerLayout calls with its own result.
     */
    private boolean musicExists;

    /**
     * The last offset passed to updateAlphaForOffset.
     */
    private int dragOffset = 0;

    /**
     * The Runnables are kept in fields so that cancelPendingRunnables can remove them from the
     * view's queue before they run.
     */
    private Runnable showRunnable;
    private AnimatorSet showAnimator;

    private Runnable hideRunnable;
    private AnimatorSet hideAnimator;

    public MusicPlayerLayout(Context context) {
        this(context, null);
    }

    public MusicPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These casts need the layout to declare these ids as MarqueeTextView and PlayerButton.
        nameView = (MarqueeTextView) findViewById(R.id.player_layout_musicname);
        artistView = (MarqueeTextView) findViewById(R.id.player_layout_artist);
        playerButton = (PlayerButton) findViewById(R.id.player_layout_button);

        final MusicManager musicManager = MusicManager.getInstance(getContext());
        musicManager.setPlayerButton(playerButton);
        musicManager.setPlayerLayout(this);

        playerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click pauses only when the current music is in the PLAYER state and needs no
                // confirmation; otherwise it plays the current wallpaper's music.
                boolean musicNeedConfirm = musicManager.needConfirm(musicManager.getConfirmSource());
                boolean hasPlayer = musicManager.getCurrentMusic() != null
                        && musicManager.getCurrentMusic().getmState() == Music.State.PLAYER;
                if (hasPlayer && !musicNeedConfirm){
                    musicManager.pause();
                } else {
                    musicManager.play(KeyguardWallpaperManager.getCurrentWallpaper().getMusic());
                }
            }
        });
    }

    private void cancelAnimations() {
        // Only running animators are cancelled.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
    }

    /**
     * 创建一个音乐信息消失动画.
     *
     * @param visible 结束时是否显示{@link MusicPlayerLayout}
     * @return 音乐消失动画
     */
    private AnimatorSet createHideAnimator(final boolean visible) {
        // Both texts slide 100 px right and fade to 0 over 300 ms. The artist starts 70 ms later,
        // so the whole set takes about 370 ms.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0f, 100f);
        // With a single value, alpha animates from the view's current alpha down to 0.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f);
        ObjectAnimator nameAnim = ObjectAnimator.ofPropertyValuesHolder(nameView, translationX, alpha)
                .setDuration(300);
        ObjectAnimator artistAnim = ObjectAnimator.ofPropertyValuesHolder(artistView, translationX, alpha)
                .setDuration(300);
        artistAnim.setStartDelay(70);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(nameAnim).with(artistAnim);
        // Cancelling an Animator also calls onAnimationEnd, so a hide that is cancelled still
        // applies its visibility.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setPlayerLayoutVisibility(visible);
            }
        });
        return animatorSet;
    }

    /**
     * 根据所给的偏移量设置透明度.
     */
    public void updateAlphaForOffset(int offset) {
        // 保存偏移量
        dragOffset = offset;
        MusicManager musicManager = MusicManager.getInstance(getContext());
        // The usual fade curve is used when no music is playing or the drag reaches a full screen
        // width.
        if (musicManager.getCurrentMusic() == null || musicManager.getCurrentMusic().getmState() != Music.State.PLAYER
                || Math.abs(offset) >= DataCacheBase.getScreenWidth(getContext())) {
            setAlpha(ViewUtils2.calcFadeFactor(getContext(), offset));
        } else {
            // Alpha is (|offset| - mid)² / mid². For a 1080 px screen, mid is 540, so an offset of
            // 0 gives 1, 540 gives 0 and 1080 gives 1 again. The panel vanishes halfway and
            // reappears.
            float midPoint = DataCacheBase.getScreenWidth(getContext()) * 0.5f;

            // 有音乐且播放时使用特殊的透明度曲线
            setAlpha((float) (Math.pow(Math.abs(offset) - midPoint, 2)
                    / Math.pow(midPoint, 2)));
        }
    }

    /**
     * 删除待办的动画任务
     */
    private void cancelPendingRunnables() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    /**
     * 播放一个动画以显示/隐藏{@link MusicPlayerLayout}.
     *
     * @param animate 启用/禁用动画
     * @param visible 显示/隐藏{@link MusicPlayerLayout}
     */
    public void animatePlayerLayout(boolean animate, final boolean visible) {
        // Any earlier show or hide request is stopped first, so the two never overlap.
        cancelAnimations();
        cancelPendingRunnables();

        /*
         * 延迟50ms后开始播放隐藏动画。
         */
        if (animate) {
            // With animation, the hide starts after 50 ms, and visibility is applied only when it
            // ends.
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hideAnimator = createHideAnimator(visible);
                    hideAnimator.start();
                }
            };
            postDelayed(hideRunnable, 50);
        } else {
            // Without animation, the texts are set straight to their hidden pose, 200 px left at
            // alpha 0, even when visible is true. They stay there until showMusicInfo brings them
            // back.
            nameView.setAlpha(0f);
            nameView.setTranslationX(-200f);
            artistView.setAlpha(0f);
            artistView.setTranslationX(-200f);
            setPlayerLayoutVisibility(visible);
        }
    }

    /**
     * 根据壁纸更新{@link MusicPlayerLayout}的显示
     */
    public void refreshPlayerLayout(Wallpaper wallpaper) {
        boolean visible;
        boolean musicExists;
        boolean preMusicIsPlaying;
        Music music = wallpaper.getMusic();

        final MusicManager musicManager = MusicManager.getInstance(getContext());

        // 音乐是否存在
        musicExists = music != null;
        // This must be read before setCurrentMusic replaces the music. It records only whether
        // some music object was already set.
        preMusicIsPlaying = musicManager.getCurrentMusic() != null;
        musicManager.setCurrentMusic(music);
        musicManager.setMusicExist(musicExists);
        setMusicIsExist(musicExists);

        // 音乐播放器是否显示取决于以下条件:
        // 1. musicExists为true
        // 2. 或preMusicIsPlaying为true且musicState为PLAYER或PREPARE
        // 3. 且壁纸类型不为5
        visible = (musicExists || (preMusicIsPlaying && musicManager.getCurrentMusic() != null
                && (musicManager.getCurrentMusic().getmState() == Music.State.PLAYER ||
                musicManager.getCurrentMusic().getmState() == Music.State.PREPARE))) && wallpaper.getImageType() != 5;

        // MusicManager is told only when the panel will be shown.
        if (visible) {
            musicManager.onPlayerVisible();
        }

        DebugLogUtil.d("PlayerLayout", String.format("refreshPlayerLayout: musicIsExist[%s], " +
                "preMusicIsPlaying[%s], visible[%s]", musicExists, preMusicIsPlaying, visible));
        setPlayerLayoutVisibility(visible);
    }

    /**
     * 播放动画以显示音乐信息.
     */
    public void showMusicInfo(final boolean animate, final Music music) {
        // A null music returns at once, without cancelling earlier animations or Runnables.
        if (music == null) {
            return;
        }

        cancelAnimations();
        cancelPendingRunnables();

        // Even with no animation the work is posted, so it runs on a later message and never
        // during this call.
        long startDelay = animate ? 200 : 0;
        showRunnable = new Runnable() {
            @Override
            public void run() {
                String musicName = music.getmMusicName();
                String artist = music.getmArtist();
                // singerEmpty is true when the music name is empty, and musicEmpty is true when
                // the artist is empty.
                boolean singerEmpty = TextUtils.isEmpty(musicName);
                boolean musicEmpty = TextUtils.isEmpty(artist);

                // Each text slides from 200 px right to 0 while alpha goes from 0.1 to 1 over 500
                // ms. The overshoot with tension 1.2 carries it slightly past 0 before it settles.
                PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 200f, 0f);
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.1f, 1f);

                showAnimator = new AnimatorSet();
                ObjectAnimator nameAnim, artistAnim;
                if (!singerEmpty) {
                    nameView.setText(musicName);
                    nameView.setVisibility(VISIBLE);
                    nameAnim = ObjectAnimator.ofPropertyValuesHolder(nameView, translationX, alpha)
                            .setDuration(500);
                    nameAnim.setInterpolator(new OvershootInterpolator(1.2f));
                    // Both play() calls start with the set. The artist lags only by its own 70 ms
                    // delay.
                    showAnimator.play(nameAnim);
                } else {
                    nameView.setVisibility(GONE);
                }

                if (!musicEmpty) {
                    artistView.setText(artist);
                    artistView.setVisibility(VISIBLE);
                    artistAnim = ObjectAnimator.ofPropertyValuesHolder(artistView,
                            translationX, alpha).setDuration(500);
                    artistAnim.setInterpolator(new OvershootInterpolator(1.2f));
                    artistAnim.setStartDelay(70);
                    showAnimator.play(artistAnim);
                } else {
                    artistView.setVisibility(GONE);
                }

                if (animate) {
                    // When both texts are empty, no animator was added, so nothing is started.
                    if (musicEmpty && singerEmpty) {
                        // do nothing
                    } else {
                        showAnimator.start();
                    }
                } else {
                    // Without animation, the end values are set directly and the animators built
                    // above are never started.
                    nameView.setAlpha(1f);
                    artistView.setAlpha(1f);
                    nameView.setTranslationX(0f);
                    artistView.setTranslationX(0f);
                }
                // The panel is shown even when both texts are GONE, unless the wallpaper has image
                // type 5.
                setPlayerLayoutVisibility(true);
            }
        };
        postDelayed(showRunnable, startDelay);
    }

    /**
     * 音乐是否存在
     *
     * @param musicExists 音乐是否存在
     */
    public void setMusicIsExist(boolean musicExists) {
        this.musicExists = musicExists;
    }

    /**
     * 更新view.
     * <p>当前壁纸类型为5时会自动隐藏.</p>
     *
     * @param visible view是否可见
     */
    public void setPlayerLayoutVisibility(boolean visible) {
        DebugLogUtil.d("PlayerLayout", String.format("setPlayerLayoutVisibility(%s)", visible));
        Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
        // A null wallpaper counts as not type 5, so the panel can still be shown.
        boolean isAd = wallpaper != null && wallpaper.getImageType() == 5;
        if (visible && !isAd) {
            // Visibility is set only when it would change.
            if (getVisibility() != View.VISIBLE) {
                setVisibility(VISIBLE);
            }
        } else {
            if (getVisibility() != View.GONE) {
                setVisibility(GONE);
            }
        }

        // 恢复按钮的初始参数
        playerButton.setAlpha(1f);
        playerButton.setScaleX(1f);
        playerButton.setScaleY(1f);
    }
}
