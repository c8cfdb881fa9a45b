/*
 * Button that paints a filled, rounded progress bar behind its own content, growing from the left
 * edge in proportion to progress over max. Colour and corner radius come from resources in init.
 * setProgress and setProgressColor trigger a redraw, while setMax and setProgressEnable only show
 * at the next one.
 */
package com.quatalio.wingman.lwsv.apk.view;

import amigoui.widget.AmigoButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quatalio.wingman.lwsv.filemanager.R;

public class ProgressButton extends AmigoButton {

    private Paint mPaint;
    private long mMax = 100;
    private int mProgress = 0;
    private int corner;
    private int border;
    private boolean mProgressEnable = true;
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
        // Nothing is drawn at zero or negative progress, or when disabled. The bar is painted
        // before super.onDraw so the button's text lands on top of it.
        if (mProgressEnable && mProgress > 0) {
            if (mProgress < corner) {
                // progress smaller than the corner radius: shrink the rect vertically so the round ends stay inside
                RectF rect = new RectF(0, corner - mProgress,
                        getWidth() * mProgress / mMax, getHeight() - (corner - mProgress));
                // Example: with corner 10 and progress 4 on a 300-wide button with max 100, the
                // rect runs from (0, 6) to (12, height - 6) with radius 4.
                canvas.drawRoundRect(rect, mProgress, mProgress, mPaint);
            } else {
                // The width uses integer and long arithmetic, so it truncates: 300 * 37 / 100
                // gives 111. A max of zero makes this division throw.
                RectF progressRect = new RectF(0, 0,
                        getWidth() * mProgress / mMax, getHeight());
                canvas.drawRoundRect(progressRect, corner, corner, mPaint);
            }
        }
        super.onDraw(canvas);
    }

    public void setMax(long max) {
        mMax = max;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setProgressColor(int id) {
        if (mPaint != null) {
            mPaint.setColor(getResources().getColor(id, null));
            invalidate();
        }
    }
    public void setProgressEnable(boolean enable) {
        mProgressEnable = enable;
    }
}
