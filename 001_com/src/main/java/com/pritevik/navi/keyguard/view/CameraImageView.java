/*
 * Adds a color fade to a bottom-area item: applyColorTransition blends from a fixed start color to
 * a caller's end color and tints both the icon and the title, and resetColor removes the tint.
 */
package com.pritevik.navi.keyguard.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.smart.system.keyguard.R;

public class CameraImageView extends BottomAreaItem {
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int startColor;
    public CameraImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        startColor = context.getResources().getColor(R.color.camera_icon_start_transition_color);
    }

    public CameraImageView(Context context, AttributeSet attrs, int defStyle) {
        this(context,attrs,defStyle,0);
    }

    public CameraImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CameraImageView(Context context) {
        this(context,null);
    }


    /**
     * A fraction of 0 gives the start color, 1 gives the end color, and 0.5 the per-channel
     * midpoint. mutate keeps the color filter off other users of the same drawable resource.
     */
    public void applyColorTransition(int endColor,float fraction){
        Drawable drawable = iconView.getDrawable().mutate();
        int color = (int) argbEvaluator.evaluate(fraction, startColor, endColor);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        titleTextView.setTextColor(color);
    }


    /**
     * Restores the original caption color list, not the start color.
     */
    public void resetColor(){
        iconView.getDrawable().mutate().clearColorFilter();
        titleTextView.setTextColor(titleColor);
    }
}
