package com.pritevik.storylocker.dynamic.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Plays a wallpaper's video ({@link Video}: its file path, else its URL) in place, looping when
 * the video says so, muted or not, and reports progress and state to its listeners.
 */
public class VideoView extends FrameLayout {
    private static final int PROGRESS_INTERVAL = 500;
    private final android.widget.VideoView mPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPlayProgressListener mProgressListener;
    private OnVideoPlayListener mPlayListener;
    private MediaPlayer mMediaPlayer;
    private Video mVideo;
    private boolean mSilent;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            if (mProgressListener != null && mPlayer.isPlaying()) {
                mProgressListener.onPlayProgress(mPlayer.getDuration(), mPlayer.getCurrentPosition());
            }
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
        mPlayer = new android.widget.VideoView(context);
        addView(mPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                mp.setLooping(mVideo != null && mVideo.getLooping() == 1);
                applyVolume();
                mHandler.removeCallbacks(mProgress);
                mHandler.post(mProgress);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayListener != null) {
                    mPlayListener.onPlayCompletion(VideoView.this);
                    mPlayListener.onPlayStateChanged(VideoView.this, false);
                }
            }
        });
    }

    public void setOnPlayProgressListener(OnPlayProgressListener listener) {
        mProgressListener = listener;
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        mPlayListener = listener;
    }

    /** Takes the video to play; {@code id} names it in the tag for the listeners. */
    public void load(Video video, int id) {
        mVideo = video;
        setTag(video);
        mSilent = video.isSilent();
        String path = video.getPath();
        if (path != null && new File(path).exists()) {
            mPlayer.setVideoPath(path);
        } else if (video.getSrc() != null) {
            mPlayer.setVideoURI(Uri.parse(video.getSrc()));
        }
    }

    /** Plays, from the start when {@code fromStart}. */
    public void play(boolean fromStart) {
        if (fromStart) {
            mPlayer.seekTo(0);
        }
        mPlayer.start();
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
        if (mPlayListener != null) {
            mPlayListener.onPlayStateChanged(this, true);
            mPlayListener.onSoundStateChanged(this, mSilent);
        }
    }

    public void pause() {
        mPlayer.pause();
        mHandler.removeCallbacks(mProgress);
        if (mPlayListener != null) {
            mPlayListener.onPlayStateChanged(this, false);
        }
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void setSilentMode(boolean silent) {
        mSilent = silent;
        applyVolume();
        if (mPlayListener != null) {
            mPlayListener.onSoundStateChanged(this, silent);
        }
    }

    public boolean isSilent() {
        return mSilent;
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            float volume = mSilent ? 0f : 1f;
            try {
                mMediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException ignored) {
                // The player was released meanwhile.
            }
        }
    }

    public void release() {
        mHandler.removeCallbacks(mProgress);
        mPlayer.stopPlayback();
        mMediaPlayer = null;
    }
}
