/*
 * Draws a rounded progress bar behind the button's normal content. The setters store progress
 * state, and onDraw paints a filled rounded rectangle whose width is the progress fraction of the
 * view width. The button then draws its own text on top. Corner radius, border thickness and bar
 * colour come from resources in init.
 */
package com.tt.wingman.lwsv.apk.view;

import amigoui.widget.AmigoButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.vivo.wingman.lwsv.filemanager.R;

/**
 * 带进度条按钮
 */
public class ProgressButton extends AmigoButton {
    /** 是否显示进度 */
    private boolean mProgressEnable = true;
    /** 最大进度 */
    private long mMax = 100;
    /** 当前进度 */
    private int mProgress = 0;
    /** 进度条画笔 */
    private Paint mPaint;
    /** 进度条边框弧度 */
    private int corner;
    /** 进度条边框线条粗细 */
    private int border;

    /**
     * Neither this nor setMax calls invalidate, so a change appears only at the next redraw.
     */
    public void setProgressEnable(boolean progressEnable) {
        mProgressEnable = progressEnable;
    }

    public void setMax(long max) {
        mMax = max;
    }

    /**
     * 设置当前进度
     * @param progress
     */
    public void setProgress(int progress) {
        // Not clamped: a value above mMax gives a bar wider than the view, and zero or less draws
        // nothing.
        mProgress = progress;
        invalidate();
    }

    /**
     * 设置进度条色值
     * @param colorResId
     */
    public void setProgressColor(int colorResId) {
        if (null != mPaint) {
            mPaint.setColor(getResources().getColor(colorResId, null));
            invalidate();
        }
    }

    public ProgressButton(Context context) {
        super(context);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.hot_app_progress_btn_border_color, null));

        corner = getResources().getDimensionPixelSize(R.dimen.corner);
        border = getResources().getDimensionPixelSize(R.dimen.progressbtn_border);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgressEnable && mProgress > 0) {
            // While progress is below the corner size, the bar is inset vertically by corner -
            // progress and rounded by progress. Example with corner 10, progress 4 and height 48:
            // top 6, bottom 42, radius 4. In both branches the right edge is width * progress /
            // mMax, so width 200 and max 100 gives 8. A zero mMax throws ArithmeticException here.
            if (mProgress < corner) {
                RectF oval = new RectF(0, corner - mProgress,
                        getWidth() * mProgress / mMax, getHeight() - (corner - mProgress));
                canvas.drawRoundRect(oval, mProgress, mProgress, mPaint);
            } else {
                RectF oval = new RectF(0, 0,
                        getWidth() * mProgress / mMax, getHeight());
                canvas.drawRoundRect(oval, corner, corner, mPaint);
            }
        }

        // Called after the bar so the button's own text is painted over it.
        super.onDraw(canvas);
    }
}
