/*
 * Play and pause button of the video controls, with an optional guide label. setPlayingState swaps
 * the background between the play and pause icons. Each change of visibility also shows or hides
 * the guide, which appears only when the button is visible and Guide.canShowGuide allows it. Both
 * child views are found in onFinishInflate, so the other methods need inflation to have finished
 * first.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.smart.system.keyguard.R;

public class VideoPlayButton extends FrameLayout {

    private TextView playerView;
    private TextView guideView;
    /**
     * Last state passed to setPlayingState; it only picks the icon.
     */
    private boolean playing;


    public VideoPlayButton(Context context) {
        this(context, null);
    }

    public VideoPlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The guide shows only while the button itself is shown and Guide.canShowGuide() is true;
     * otherwise it is removed from layout.
     */
    private void updateGuideVisibility(boolean isVisible) {
        if (Guide.canShowGuide() && isVisible) {
            guideView.setVisibility(VISIBLE);
        } else {
            guideView.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playerView = (TextView) findViewById(R.id.video_player_view);
        guideView = (TextView) findViewById(R.id.video_player_guide);
    }

    public void setPlayingState(boolean playing) {
        this.playing = playing;
        if (this.playing) {
            // Pause icon while playing, play icon otherwise.
            playerView.setBackgroundResource(R.drawable.video_pause);
        } else {
            playerView.setBackgroundResource(R.drawable.video_play);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        boolean visible = (visibility == VISIBLE);
        // The guide is updated before the button's own visibility changes, so both change in the
        // same call.
        updateGuideVisibility(visible);
        super.setVisibility(visibility);
    }

}
