/*
 * An ImageView that fades in or out over 120 ms on a decelerating curve. It switches its
 * clickability along with the fade, so a hidden button does not take taps. release clears the
 * background, and detaching only writes a log line.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;

@SuppressLint("AppCompatCustomView")
public class ReturnTopView extends ImageView {
    private static final String TAG = "InfoStream_ReturnTopView";

    public ReturnTopView(Context context) {
        super(context);
    }

    public ReturnTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReturnTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void appearAnima() {
        animate()
                .alpha(1f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(120)
                .start();
        // Clickability turns on when the fade starts, not when it ends, so the view accepts taps
        // while it is still partly transparent.
        setClickable(true);
    }


    public void disappearAnima() {
        animate()
                .alpha(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(120)
                .start();
        // Clicks are turned off at the start of the fade-out; the view stays in the layout at
        // alpha 0 rather than becoming GONE.
        setClickable(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLogUtil.d(TAG, "onDetachedFromWindow");
    }

    public void release() {
        DebugLogUtil.d(TAG, "release source");
        // Only the background is dropped; the image drawable set on the ImageView is kept.
        setBackground(null);
    }

}
