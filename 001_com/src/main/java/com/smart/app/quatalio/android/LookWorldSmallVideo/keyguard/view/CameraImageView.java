/*
 * Bottom-area camera item whose icon and title can be tinted along a color transition.
 * setTransitionColor blends the resource start color toward the given end color by progress and
 * applies the result to both views. resetColor removes the icon filter and restores the inherited
 * title color list.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.smart.system.keyguard.R;

public class CameraImageView extends BottomAreaItem {
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int startColor;

    public CameraImageView(Context context) {
        this(context, null);
    }

    public CameraImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CameraImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        startColor = context.getResources().getColor(R.color.camera_icon_start_transition_color);
    }

    public void resetColor() {
        // mutate() gives this view its own drawable state, so clearing or setting a filter doesn't
        // tint other users of the same resource.
        iconView.getDrawable().mutate().clearColorFilter();
        titleView.setTextColor(titleColor);
    }

    public void setTransitionColor(int endColor, float progress) {
        Drawable mutable = iconView.getDrawable().mutate();
        // A progress of 0 yields startColor and 1 yields endColor; values in between blend each
        // ARGB channel.
        int targetColor = ((Integer) argbEvaluator.evaluate(progress, startColor, endColor));
        mutable.setColorFilter(targetColor, PorterDuff.Mode.SRC_ATOP);
        titleView.setTextColor(targetColor);
    }
}
