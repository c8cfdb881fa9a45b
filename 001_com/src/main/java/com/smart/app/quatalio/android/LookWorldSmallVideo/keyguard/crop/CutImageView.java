/*
 * An ImageView that reports every layout pass to one optional listener, so a caller can act on the
 * view's final size and position. The callback fires after the normal ImageView layout finishes,
 * on each onLayout call, whether or not anything changed.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CutImageView extends ImageView {

    public CutImageView(Context context) {
        super(context);
    }

    public CutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout(changed, left, top, right, bottom);
        if ( this.layoutChangeListener != null ) {
            this.layoutChangeListener.onLayoutChanged();
        }
    }

    public interface LayoutChangeListener {
        void onLayoutChanged();
    }

    /**
     * Holds a single listener; setting another one replaces it, and setting null stops the
     * callbacks.
     */
    private LayoutChangeListener layoutChangeListener = null;

    public void setLayoutChangeListener(LayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
    }

}
