package com.smart.system.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The playing part of the maker's video player, over the platform's VideoView/MediaPlayer: the
 * play states, the one video that plays at a time, the full-screen window and the events told to
 * the host. SmartVideoView adds the controls.
 */
public abstract class SmartAbsVideoView extends FrameLayout {
    static final String TAG = "SmartVideoView";

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    public static final int WINDOW_NORMAL = 0;
    public static final int WINDOW_FULLSCREEN = 1;

    static final float SLOW_PLAY_SPEED = 0.5f;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /** The view whose video is playing or paused; starting another one resets it. */
    static SmartAbsVideoView sCurrent;
    static boolean sDebugLog;

    /** Aspect kept when both are set: height = width * heightRatio / widthRatio. */
    public int widthRatio;
    public int heightRatio;

    final Handler mHandler = new Handler(Looper.getMainLooper());
    final VideoView mVideoView;
    SmartDataSource mDataSource;
    OnSmartVideoEventListener mListener;
    int mState = STATE_NORMAL;
    int mWindowMode = WINDOW_NORMAL;
    boolean mSlowPlay;
    private MediaPlayer mMediaPlayer;
    private long mPlayStartedAt;
    private long mRealPlayDuration;
    private ViewGroup mNormalParent;
    private int mNormalIndex;
    private ViewGroup.LayoutParams mNormalParams;

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_PLAYING) {
                long duration = mVideoView.getDuration();
                long position = mVideoView.getCurrentPosition();
                int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
                if (mListener != null) {
                    mListener.onProgressChanged(progress, position, duration);
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SmartAbsVideoView(Context context) {
        this(context, null);
    }

    public SmartAbsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setOnPreparedListener(mp -> {
            mMediaPlayer = mp;
            setState(STATE_PREPARED);
            applySpeed();
            mVideoView.start();
            startPlayClock();
            setState(STATE_PLAYING);
            if (mListener != null) {
                mListener.onVideoPlayerRealStart();
            }
            mHandler.post(mProgressTick);
        });
        mVideoView.setOnCompletionListener(mp -> {
            stopPlayClock();
            long duration = mVideoView.getDuration();
            setState(STATE_AUTO_COMPLETE);
            if (mListener != null) {
                mListener.onVideoPlayerAutoComplete(isFullscreen(), duration);
            }
        });
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            debugLog("error " + what + "/" + extra);
            stopPlayClock();
            setState(STATE_ERROR);
            return true;
        });
    }

    public static void setDebugLog(boolean debug) {
        sDebugLog = debug;
    }

    static void debugLog(String msg) {
        if (sDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public static String stateToString(int state) {
        switch (state) {
            case STATE_NORMAL: return "normal";
            case STATE_PREPARING: return "preparing";
            case STATE_PREPARED: return "prepared";
            case STATE_PLAYING: return "playing";
            case STATE_PAUSE: return "pause";
            case STATE_AUTO_COMPLETE: return "autoComplete";
            case STATE_ERROR: return "error";
            default: return "unknown(" + state + ")";
        }
    }

    public static String toPlayerWindowString(int windowMode) {
        return windowMode == WINDOW_FULLSCREEN ? "fullscreen" : windowMode == WINDOW_NORMAL ? "normal" : "unknown(" + windowMode + ")";
    }

    public int getState() {
        return mState;
    }

    public int getPlayerWindowMode() {
        return mWindowMode;
    }

    public boolean isFullscreen() {
        return mWindowMode == WINDOW_FULLSCREEN;
    }

    /** Time (ms) the video has actually been playing since it was set up. */
    public long getRealPlayDuration() {
        return mRealPlayDuration + (mPlayStartedAt > 0 ? SystemClock.elapsedRealtime() - mPlayStartedAt : 0);
    }

    public void setOnSmartVideoEventListener(OnSmartVideoEventListener listener) {
        mListener = listener;
    }

    /** Hands over a new video; the old one is stopped. */
    public void setUp(SmartDataSource dataSource) {
        if (mState != STATE_NORMAL) {
            reset();
        }
        mDataSource = dataSource;
        mRealPlayDuration = 0;
        onStateChanged(mState);
    }

    /** Starts the video from its beginning; the one playing elsewhere is reset first. */
    void startVideo() {
        if (mDataSource == null || mDataSource.url == null) {
            setState(STATE_ERROR);
            return;
        }
        if (sCurrent != null && sCurrent != this) {
            sCurrent.reset();
        }
        sCurrent = this;
        setState(STATE_PREPARING);
        mVideoView.setVideoURI(Uri.parse(mDataSource.url));
    }

    void resumeVideo() {
        if (mState == STATE_PAUSE) {
            mVideoView.start();
            applySpeed();
            startPlayClock();
            setState(STATE_PLAYING);
            mHandler.post(mProgressTick);
        }
    }

    public void pauseVideo() {
        if (mState == STATE_PLAYING) {
            mVideoView.pause();
            stopPlayClock();
            setState(STATE_PAUSE);
            if (mListener != null) {
                mListener.onVideoPlayerPaused();
            }
        }
    }

    /** Stops playback and goes back to the first frame's cover; a full-screen view returns to its place. */
    void reset() {
        int oldState = mState;
        long position = oldState == STATE_PLAYING || oldState == STATE_PAUSE ? mVideoView.getCurrentPosition() : 0;
        boolean wasFullscreen = isFullscreen();
        mHandler.removeCallbacks(mProgressTick);
        stopPlayClock();
        mVideoView.stopPlayback();
        mMediaPlayer = null;
        if (isFullscreen()) {
            exitFullscreen();
        }
        if (sCurrent == this) {
            sCurrent = null;
        }
        setState(STATE_NORMAL);
        if (oldState != STATE_NORMAL && mListener != null) {
            mListener.onVideoPlayerReset(wasFullscreen, position);
        }
    }

    public void gotoScreenFullscreen() {
        Activity activity = SmartVideoUtils.scanForActivity(getContext());
        if (activity == null || isFullscreen() || !(getParent() instanceof ViewGroup)) {
            return;
        }
        mNormalParent = (ViewGroup) getParent();
        mNormalIndex = mNormalParent.indexOfChild(this);
        mNormalParams = getLayoutParams();
        mNormalParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setWindowMode(WINDOW_FULLSCREEN);
    }

    void exitFullscreen() {
        if (!isFullscreen()) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (mNormalParent != null) {
            mNormalParent.addView(this, Math.min(mNormalIndex, mNormalParent.getChildCount()), mNormalParams);
        }
        mNormalParent = null;
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setWindowMode(WINDOW_NORMAL);
    }

    private void setWindowMode(int mode) {
        mWindowMode = mode;
        onStateChanged(mState);
        if (mListener != null) {
            mListener.onPlayerWindowChanged(mode);
        }
    }

    /** Plays at half speed while slow play is on. */
    public void setSlowPlayStatus(boolean slowPlay, boolean notify) {
        mSlowPlay = slowPlay;
        if (mState == STATE_PLAYING) {
            applySpeed();
        }
        if (notify && mListener != null) {
            mListener.onSlowPlayStatusChanged(slowPlay);
        }
    }

    private void applySpeed() {
        if (mMediaPlayer != null) {
            try {
                PlaybackParams params = mMediaPlayer.getPlaybackParams().setSpeed(mSlowPlay ? SLOW_PLAY_SPEED : 1f);
                mMediaPlayer.setPlaybackParams(params);
            } catch (IllegalStateException | IllegalArgumentException e) {
                debugLog("speed not set: " + e);
            }
        }
    }

    private void startPlayClock() {
        mPlayStartedAt = SystemClock.elapsedRealtime();
    }

    private void stopPlayClock() {
        if (mPlayStartedAt > 0) {
            mRealPlayDuration += SystemClock.elapsedRealtime() - mPlayStartedAt;
            mPlayStartedAt = 0;
        }
    }

    void setState(int state) {
        debugLog("state " + stateToString(mState) + " -> " + stateToString(state));
        mState = state;
        onStateChanged(state);
    }

    /** Updates the controls for the state (and window mode). */
    abstract void onStateChanged(int state);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0 && heightRatio > 0 && !isFullscreen()) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width * heightRatio / widthRatio;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
