/*
 * Draws the rounded image, then paints a white outlined "广告" label over it, centered on the point
 * (50, 50). The constructor measures the label once into mRect at 12dp text size, and onDraw
 * subtracts the center of those bounds from 50 on each axis.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.smart.system.videoplayer.widget.RoundImageView;

public class NewsImageView extends RoundImageView {

    private Drawable mAdDrawable;
    private Paint mPaint;
    private Rect mRect = new Rect();

    public NewsImageView(Context context) {
        this(context, null);
    }

    public NewsImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NewsImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mAdDrawable = context.getDrawable(R.drawable.smart_info_ic_adlogo_fe);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        // STROKE style draws the label as outlined glyphs instead of filled ones.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextSize(DeviceUtils.dp2px(context, 12));
        mPaint.getTextBounds(AD, 0, AD.length(), mRect);
    }

    static final String AD = "广告";

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: bounds left 0, right 30, top -20, bottom 4 give deltas 15 and -8, so the text
        // starts at x 35 with baseline 58, spanning 35–65 and 38–62, centered on (50, 50).
        int deltaX = (mRect.left + mRect.right) / 2;
        int deltaY = (mRect.top + mRect.bottom) / 2;
        canvas.drawText(AD, 50 - deltaX, 50 - deltaY, mPaint);
    }
}
