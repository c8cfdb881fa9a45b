package com.smart.system.videoplayer.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is clipped to rounded corners while the round shape is enabled.
 */
public class RoundFrameLayout extends FrameLayout {
    private int mCornerRadius;

    public RoundFrameLayout(Context context) {
        super(context);
        init();
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mCornerRadius);
            }
        });
    }

    /** Corner radius in px. */
    public void setCornerRadius(int radius) {
        mCornerRadius = radius;
        invalidateOutline();
    }

    public void setRoundShapeEnable(boolean enable) {
        setClipToOutline(enable);
    }
}
