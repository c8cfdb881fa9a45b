/*
 * A button that paints a filled rounded rectangle behind its own content, sized by mProgress/mMax
 * of the view width. init reads the fill colour, the corner radius and the border size from
 * resources, and both constructors call it. Progress is drawn first so the base class renders the
 * label on top.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk.view;

import amigoui.widget.AmigoButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R;

public class ProgressButton extends AmigoButton{
    private Paint mPaint;
    private int corner;
    private int border;
    private boolean mProgressEnable = true;
    private long mMax = 100;
    private int mProgress = 0;

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.hot_app_progress_btn_border_color,null));
        corner = getResources().getDimensionPixelSize(R.dimen.corner);
        border = getResources().getDimensionPixelSize(R.dimen.progressbtn_border);
    }

    public ProgressButton(Context context) {
        super(context);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @Override protected void onDraw(Canvas canvas) {
        // Nothing is painted when progress is disabled or is zero or negative.
        if (mProgressEnable && (mProgress > 0)) {
            // While progress is below the corner radius, the bar is inset vertically by (corner -
            // progress) and rounded by progress. With corner 10, progress 4 and height 40, the bar
            // spans y 6 to 34 with radius 4.
            if (mProgress < corner) {
                RectF f = new RectF(0, corner - mProgress,
                        getWidth() * mProgress / mMax, getHeight() - (corner - mProgress));
                canvas.drawRoundRect(f, mProgress, mProgress, mPaint);
            } else {
                RectF f = new RectF(0, 0, getWidth() * mProgress / mMax, getHeight());
                canvas.drawRoundRect(f, corner, corner, mPaint);
            }
        }
        // Calling super last keeps the button text visible above the progress fill.
        super.onDraw(canvas);
    }

    /**
     * Does not invalidate, so the new maximum shows only at the next redraw.
     */
    public void setMax(long max) {
        mMax = max;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through resources.
     */
    public void setProgressColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(getResources().getColor(color,null));
            invalidate();
        }
    }

    /**
     * Does not invalidate, so the change appears at the next draw.
     */
    public void setProgressEnable(boolean enable) {
        mProgressEnable = enable;
    }
}
