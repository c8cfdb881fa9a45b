/*
 * An ImageView that reports each layout pass to an optional listener once its own layout is done.
 */
package com.pritevik.navi.keyguard.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CutImageView extends ImageView {

    private LayoutChangeListener layoutChangeListener = null;

    public CutImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutImageView(Context context) {
        super(context);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called on every onLayout, whether or not changed is true, and only after super.onLayout,
        // so the listener sees the new bounds.
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayoutChanged();
        }
    }

    public void setLayoutChangeListener(LayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
    }

    /**
     * Set through setLayoutChangeListener; passing null stops the callbacks.
     */
    public interface LayoutChangeListener {
        void onLayoutChanged();
    }
}
