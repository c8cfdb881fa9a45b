/*
 * A FrameLayout that draws a light-grey line along its bottom edge after its children, so the line
 * lies over any child content. Every constructor chains to the four-argument one, which builds the
 * paint once.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public class VideoBottomAdFrameLayout extends FrameLayout {
    public VideoBottomAdFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoBottomAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoBottomAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        // The four-argument FrameLayout constructor it delegates to needs API 21 or later.
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoBottomAdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private Paint mPaint;

    private void init() {
        // Built once in the constructor so that drawing does not allocate a Paint every frame.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xfff0f0f0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the line above the children.
        super.dispatchDraw(canvas);
        // With the default stroke width of 0, the Paint draws a one-pixel hairline. For a height
        // of 100, the line runs from (0, 99) to (width, 100).
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight(), mPaint);
    }
}
