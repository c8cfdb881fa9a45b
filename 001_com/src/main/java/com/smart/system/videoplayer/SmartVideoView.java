package com.smart.system.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.system.advertisement.R;

/**
 * The maker's video player: a video with its cover picture, title, start/pause button,
 * full-screen and close buttons. One video plays at a time; the static methods act on it.
 */
public class SmartVideoView extends SmartAbsVideoView {
    private static final long TITLE_HIDE_DELAY_MS = 3000;

    private final ImageView mThumbImageView;
    private final TextView mTitleTextView;
    private final ImageView mStartButton;
    private final TextView mFullscreenButton;
    private final ImageView mCloseButton;
    private final ProgressBar mLoadingView;
    private final TextView mRelationButton;
    private TextView mFullscreenTips;
    private boolean mSupportFullscreen = true;
    private boolean mSupportSlowPlay;
    private boolean mDelayHideTitle;
    private boolean mControlsShown = true;
    private int mCornerRadius;

    private final Runnable mHideTitle = new Runnable() {
        @Override
        public void run() {
            mTitleTextView.setVisibility(GONE);
        }
    };

    public SmartVideoView(Context context) {
        this(context, null);
    }

    public SmartVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mThumbImageView = new ImageView(context);
        mThumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleTextView.setMaxLines(2);
        int pad = dp(10);
        mTitleTextView.setPadding(dp(40), pad, pad, pad);
        addView(mTitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mCloseButton = new ImageView(context);
        mCloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(mCloseButton, new LayoutParams(dp(40), dp(40), Gravity.TOP | Gravity.START));

        mStartButton = new ImageView(context);
        addView(mStartButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));
        mStartButton.setOnClickListener(v -> performClickStart());

        mLoadingView = new ProgressBar(context);
        addView(mLoadingView, new LayoutParams(dp(48), dp(48), Gravity.CENTER));

        mFullscreenButton = new TextView(context);
        mFullscreenButton.setText(R.string.smart_video_fullscreen);
        mFullscreenButton.setTextColor(Color.WHITE);
        mFullscreenButton.setPadding(pad, pad, pad, pad);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mFullscreenButton.setOnClickListener(v -> {
            if (isFullscreen()) {
                exitFullscreen();
            } else {
                gotoScreenFullscreen();
            }
        });

        mRelationButton = new TextView(context);
        mRelationButton.setText(R.string.smart_video_relation);
        mRelationButton.setTextColor(Color.WHITE);
        mRelationButton.setPadding(pad, pad, pad, pad);
        addView(mRelationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        mRelationButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickRelation();
            }
        });

        // A tap on a playing video shows or hides its controls.
        setOnClickListener(v -> {
            if (mState == STATE_PLAYING) {
                mControlsShown = !mControlsShown;
                onStateChanged(mState);
                if (mListener != null) {
                    mListener.onControlPanelVisibilityChanged(mControlsShown);
                }
            }
        });
        onStateChanged(mState);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public static SmartAbsVideoView getCurrentSmartAbsVideoView() {
        return sCurrent;
    }

    /** Stops the given player's video. */
    public static void releaseVideo(SmartVideoView view) {
        if (view != null) {
            view.reset();
        }
    }

    public static void releaseAllVideos() {
        if (sCurrent != null) {
            sCurrent.reset();
        }
    }

    /** Back leaves full screen first; true when it did. */
    public static boolean backPress() {
        if (sCurrent != null && sCurrent.isFullscreen()) {
            sCurrent.exitFullscreen();
            return true;
        }
        return false;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setUp(SmartDataSource dataSource) {
        super.setUp(dataSource);
        mTitleTextView.setText(dataSource.title);
    }

    /**
     * The start button: the host may take the tap; otherwise a stopped video starts, a playing one
     * pauses and a paused one goes on.
     */
    public void performClickStart() {
        if (mListener != null && mListener.onClickStart()) {
            return;
        }
        switch (mState) {
            case STATE_PLAYING:
                pauseVideo();
                break;
            case STATE_PAUSE:
                resumeVideo();
                break;
            case STATE_NORMAL:
            case STATE_AUTO_COMPLETE:
            case STATE_ERROR:
                startVideo();
                break;
            default:
                break;
        }
    }

    /** Starts a video that is not started yet (or ended in an error). */
    public void autoPlayIfNeed() {
        if (mState == STATE_NORMAL || mState == STATE_ERROR) {
            startVideo();
        }
    }

    public ImageView getThumbImageView() {
        return mThumbImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    public View getCloseButton() {
        return mCloseButton;
    }

    public void setSupportFullscreen(boolean support) {
        mSupportFullscreen = support;
        onStateChanged(mState);
    }

    public void setSupportSetSlowPlay(boolean support) {
        mSupportSlowPlay = support;
    }

    @Override
    public void setSlowPlayStatus(boolean slowPlay, boolean notify) {
        if (mSupportSlowPlay) {
            super.setSlowPlayStatus(slowPlay, notify);
        }
    }

    /** The title of a video that hides it while playing goes only after a few seconds. */
    public void setDelayHideTitle(boolean delay) {
        mDelayHideTitle = delay;
    }

    /** Corner radius (px) of the player while the round shape is enabled. */
    public void setCornerRadius(int radius) {
        mCornerRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mCornerRadius);
            }
        });
    }

    public void setRoundShapeEnable(boolean enable) {
        setClipToOutline(enable && !isFullscreen());
    }

    /** A hint beside the full-screen button; tapping it runs onClick. */
    public void showFullscreenTips(OnClickListener onClick) {
        removeFullscreenTips();
        mFullscreenTips = new TextView(getContext());
        mFullscreenTips.setText(R.string.smart_video_fullscreen_tips);
        mFullscreenTips.setTextColor(Color.BLACK);
        mFullscreenTips.setBackgroundColor(Color.WHITE);
        int pad = dp(6);
        mFullscreenTips.setPadding(pad, pad, pad, pad);
        mFullscreenTips.setOnClickListener(onClick);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.bottomMargin = dp(40);
        addView(mFullscreenTips, lp);
    }

    public void removeFullscreenTips() {
        if (mFullscreenTips != null) {
            removeView(mFullscreenTips);
            mFullscreenTips = null;
        }
    }

    @Override
    void onStateChanged(int state) {
        if (mThumbImageView == null) {
            return;
        }
        boolean playing = state == STATE_PLAYING;
        boolean started = playing || state == STATE_PAUSE || state == STATE_PREPARED;
        if (!playing) {
            mControlsShown = true;
        }
        mThumbImageView.setVisibility(started ? GONE : VISIBLE);
        mLoadingView.setVisibility(state == STATE_PREPARING || state == STATE_PREPARED ? VISIBLE : GONE);
        mStartButton.setVisibility(state == STATE_PREPARING || !mControlsShown ? GONE : VISIBLE);
        mStartButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mFullscreenButton.setVisibility(mSupportFullscreen && mControlsShown ? VISIBLE : GONE);
        mCloseButton.setVisibility(isFullscreen() || mCloseButton.hasOnClickListeners() ? VISIBLE : GONE);
        mRelationButton.setVisibility(state == STATE_AUTO_COMPLETE && mDataSource != null
                && mDataSource.supportRelation ? VISIBLE : GONE);
        removeCallbacks(mHideTitle);
        if (playing && mDataSource != null && mDataSource.hideTitleWhenPlaying) {
            if (mDelayHideTitle) {
                postDelayed(mHideTitle, TITLE_HIDE_DELAY_MS);
            } else {
                mTitleTextView.setVisibility(GONE);
            }
        } else {
            mTitleTextView.setVisibility(mControlsShown ? VISIBLE : GONE);
        }
    }
}
