/*
 * Positions its single HeadsUpHostView at a stored x/y offset instead of by normal FrameLayout
 * placement, so the controller's slides and drags move the content just by calling setOffset.
 * Every layout pass reapplies the same offset, so a relayout never snaps the view back to rest.
 * Offsets take effect only after setHostView has been called.
 */
package com.pritevik.navi.keyguard.headsup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 用于承载 {@link com.pritevik.navi.keyguard.headsup.HeadsUpHostView} 的 {@link android.widget.FrameLayout}，
 * 两者差别在于：{@link com.pritevik.navi.keyguard.headsup.HeadsUpHostLayout} 负责计算偏移，
 * 与之对应的 {@link com.pritevik.navi.keyguard.headsup.HeadsUpHostView} 负责渲染。
 */
public class HeadsUpHostLayout extends FrameLayout {
    /**
     * Offsets in pixels from this layout's top-left corner; (0, 0) is the resting position.
     */
    private int offsetX;
    private int offsetY;
    private HeadsUpHostView hostView;

    public HeadsUpHostLayout(@NonNull Context context) {
        super(context);
    }

    public HeadsUpHostLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadsUpHostLayout(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeadsUpHostLayout(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        applyOffset();
    }

    /**
     * Lays the host view out directly at its last measured size without requesting a new layout,
     * so each animation frame only moves it. For example, offset (0, -240) with a measured height
     * of 240 puts it at top -240 and bottom 0, just above the window.
     */
    private void applyOffset() {
        if (null != hostView) {
            hostView.layout(offsetX, offsetY,
                    offsetX + hostView.getMeasuredWidth(),
                    offsetY + hostView.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        applyOffset();
    }

    public void setHostView(HeadsUpHostView hostView) {
        this.hostView = hostView;
    }
}
