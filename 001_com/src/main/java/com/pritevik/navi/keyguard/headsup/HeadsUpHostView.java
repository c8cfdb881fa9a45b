/*
 * Draws a soft shadow frame around its children. The border band is split into four edge
 * rectangles with linear gradients and four corner squares with radial gradients, all going from
 * translucent black at the inner rectangle to transparent at the view's edge. onSizeChanged works
 * out the inner rectangle and builds the shaders for each new size, and draw paints them before
 * the FrameLayout draws its children on top. The band is twice the custom_heads_up_padding
 * dimension wide, the same dimension the controller uses as its drag threshold.
 */
package com.pritevik.navi.keyguard.headsup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.system.keyguard.R;

/**
 * 用于绘制 HeadsUp 承载主体的 {@link android.widget.FrameLayout}，
 * 与之对应的是 {@link com.pritevik.navi.keyguard.headsup.HeadsUpHostLayout}，
 * 两者差别在于：{@link com.pritevik.navi.keyguard.headsup.HeadsUpHostLayout} 负责计算偏移，
 * 而 {@link com.pritevik.navi.keyguard.headsup.HeadsUpHostView} 负责渲染。
 */
public class HeadsUpHostView extends FrameLayout {
    /**
     * Bounds of the inner rectangle; the strip between them and the view edges is where the shadow
     * is painted.
     */
    private int innerLeft, innerTop, innerRight, innerBottom;
    private LinearGradient topEdgeShader, leftEdgeShader, rightEdgeShader, bottomEdgeShader;
    private RadialGradient topLeftCornerShader, topRightCornerShader,
            bottomLeftCornerShader, bottomRightCornerShader;
    /**
     * One Paint is shared by all eight rectangles; only its shader is swapped before each one.
     */
    private Paint paint = new Paint();

    public HeadsUpHostView(@NonNull Context context) {
        super(context);
    }

    public HeadsUpHostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadsUpHostView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeadsUpHostView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setShader(leftEdgeShader);
        canvas.drawRect(
                0, innerTop, innerLeft, innerBottom, paint);
        paint.setShader(topEdgeShader);
        canvas.drawRect(
                innerLeft, 0, innerRight, innerTop, paint);
        paint.setShader(rightEdgeShader);
        canvas.drawRect(
                innerRight, innerTop, canvas.getWidth(), innerBottom, paint);
        paint.setShader(bottomEdgeShader);
        canvas.drawRect(
                innerLeft, innerBottom, innerRight, canvas.getHeight(), paint);

        // Each corner gradient is centered on the matching inner corner with a radius equal to the
        // band width, so every corner square shows a quarter circle fading outward.
        paint.setShader(topLeftCornerShader);
        canvas.drawRect(
                0, 0, innerLeft, innerTop, paint);
        paint.setShader(topRightCornerShader);
        canvas.drawRect(
                innerRight, 0, canvas.getWidth(), innerTop, paint);
        paint.setShader(bottomLeftCornerShader);
        canvas.drawRect(
                0, innerBottom, innerLeft, canvas.getHeight(), paint);
        paint.setShader(bottomRightCornerShader);
        canvas.drawRect(
                innerRight, innerBottom, canvas.getWidth(), canvas.getHeight(), paint);
        // Called last so the background and children paint over the inner area on top of the
        // shadow.
        super.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 对应 #drawRect #left #top #right #bottom，用来划分阴影边缘与内部区域。
        int radius = 2 * getResources().getDimensionPixelOffset(R.dimen.custom_heads_up_padding);
        // With a padding of 8 px the band is 16 px, so a 1080 by 300 view gets an inner rectangle
        // of (16, 16, 1064, 284).
        innerLeft = radius;
        innerTop = radius;
        innerRight = w - radius;
        innerBottom = h - radius;
        // 对应 #paint #setShader
        int color = Color.argb(100, 0, 0, 0);
        leftEdgeShader = new LinearGradient(
                0, 0, innerLeft, 0, Color.TRANSPARENT, color, Shader.TileMode.CLAMP);
        topEdgeShader = new LinearGradient(
                0, 0, 0, innerTop, Color.TRANSPARENT, color, Shader.TileMode.CLAMP);
        // The right and bottom gradients run from the outer edge, transparent, inward to the inner
        // edge, matching the left and top ones; only the coordinate along each gradient's
        // direction matters.
        rightEdgeShader = new LinearGradient(
                w, h, innerRight, h, Color.TRANSPARENT, color, Shader.TileMode.CLAMP);
        bottomEdgeShader = new LinearGradient(
                w, h, w, innerBottom, Color.TRANSPARENT, color, Shader.TileMode.CLAMP);
        // CLAMP keeps the end color beyond the radius, so the far part of each corner square stays
        // transparent.
        topLeftCornerShader = new RadialGradient(
                innerLeft, innerTop, radius, color, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        topRightCornerShader = new RadialGradient(
                innerRight, innerTop, radius, color, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        bottomLeftCornerShader = new RadialGradient(
                innerLeft, innerBottom, radius, color, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        bottomRightCornerShader = new RadialGradient(
                innerRight, innerBottom, radius, color, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    }
}
