package com.smart.app.jijia.novel.widget;

import android.graphics.drawable.GradientDrawable;

/**
 * A solid colour with rounded corners; radii are the eight corner values of
 * GradientDrawable.setCornerRadii (top-left, top-right, bottom-right, bottom-left, x and y each).
 */
public class RoundedDrawable extends GradientDrawable {

    public RoundedDrawable(int color, float[] radii) {
        setColor(color);
        setCornerRadii(radii);
    }
}
