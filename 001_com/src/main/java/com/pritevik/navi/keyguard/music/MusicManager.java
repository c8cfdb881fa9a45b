package com.pritevik.navi.keyguard.music;

import android.content.Context;
import android.media.MediaPlayer;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Music;
import com.pritevik.storylocker.music.DownLoadMusicManager;

import java.io.File;

/**
 * Plays the current wallpaper's music from its downloaded file and keeps the player button,
 * the player layout and the crystal ball in step with it.
 */
public class MusicManager {
    private static final String TAG = "MusicManager";
    private static MusicManager sInstance;

    public interface MusicListener {
        void onMusicChanged();
    }

    private final Context context;
    private MediaPlayer player;
    private Music currentMusic;
    private boolean musicExist;
    private PlayerButton playerButton;
    private MusicPlayerLayout playerLayout;
    private MusicListener musicListener;

    private MusicManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MusicManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicManager(context);
        }
        return sInstance;
    }

    public void setPlayerButton(PlayerButton button) {
        playerButton = button;
    }

    public void setPlayerLayout(MusicPlayerLayout layout) {
        playerLayout = layout;
    }

    public void setMusicListener(MusicListener listener) {
        musicListener = listener;
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    /** A new wallpaper's music replaces the current one; the old one stops. */
    public void setCurrentMusic(Music music) {
        if (music != currentMusic) {
            stop();
            currentMusic = music;
            if (musicListener != null) {
                musicListener.onMusicChanged();
            }
        }
    }

    public void setMusicExist(boolean exist) {
        musicExist = exist;
    }

    /** The music the player button would play. */
    public Music getConfirmSource() {
        return currentMusic;
    }

    /** Playing needs a confirmation while the music's file is not downloaded yet. */
    public boolean needConfirm(Music music) {
        return music == null || !new File(DownLoadMusicManager.getMusicPath(music)).exists();
    }

    public boolean isPlaying() {
        return currentMusic != null && currentMusic.getmState() == Music.State.PLAYER;
    }

    public void onPlayerVisible() {
        updateButton();
    }

    public void play(Music music) {
        if (music == null || needConfirm(music)) {
            DebugLogUtil.d(TAG, "play: music not downloaded");
            return;
        }
        if (music != currentMusic) {
            setCurrentMusic(music);
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(DownLoadMusicManager.getMusicPath(music));
                player.setLooping(true);
                player.prepare();
            }
            player.start();
            music.setmState(Music.State.PLAYER);
        } catch (Exception e) {
            DebugLogUtil.d(TAG, "play failed: " + e);
            release();
        }
        updateButton();
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (currentMusic != null) {
            currentMusic.setmState(Music.State.PREPARE);
        }
        updateButton();
    }

    public void stop() {
        release();
        if (currentMusic != null) {
            currentMusic.setmState(Music.State.PREPARE);
        }
        updateButton();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void updateButton() {
        if (playerButton != null) {
            playerButton.setPlaying(isPlaying());
        }
    }
}
