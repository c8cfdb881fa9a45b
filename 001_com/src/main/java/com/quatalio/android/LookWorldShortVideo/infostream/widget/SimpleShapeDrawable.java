/*
 * Solid-color rounded rectangle drawable, given either one corner radius for all corners or
 * PaintDrawable's eight-value radii array.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.widget;

import android.graphics.drawable.PaintDrawable;

public class SimpleShapeDrawable extends PaintDrawable {
    public SimpleShapeDrawable(final int color, final float radius) {
        super(color);
        setCornerRadius(radius);
    }

    public SimpleShapeDrawable(final int color, final float[] radiusArray) {
        super(color);
        setCornerRadii(radiusArray);
    }
}
