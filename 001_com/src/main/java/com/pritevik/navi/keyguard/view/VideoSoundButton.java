/*
 * Sound toggle button of the video controls, with an optional guide label. setSilentMode swaps the
 * background between the silent-on and silent-off icons. Every change of visibility also updates
 * the guide, which shows only when the button is visible and Guide.canShowGuide allows it. Both
 * child views come from onFinishInflate, so these methods need inflation to have finished first.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritevik.navi.keyguard.ui.guide.Guide;
import com.smart.system.keyguard.R;

public class VideoSoundButton extends FrameLayout {
    private TextView soundView;
    private TextView guideView;
    /**
     * Last mode passed to setSilentMode; it only picks the icon.
     */
    private boolean silentMode = true;

    public VideoSoundButton(Context context) {
        this(context, null);
    }

    public VideoSoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
        soundView = (TextView) findViewById(R.id.video_sound_view);
        guideView = (TextView) findViewById(R.id.video_sound_guide);
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
        if (this.silentMode) {
            // Silent mode shows the enable icon and sound-on shows the disable icon.
            soundView.setBackgroundResource(R.drawable.btn_silent_enable);
        } else {
            soundView.setBackgroundResource(R.drawable.btn_silent_disable);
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
