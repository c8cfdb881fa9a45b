/*
 * Draws a filled rounded bar behind the button's own content, growing from the left edge in
 * proportion to progress divided by max. The bar colour and corner radius are read from resources
 * at construction. setProgress triggers a redraw, while setMax and setProgressEnable take effect
 * only at the next draw.
 */
package com.obtatec.filemanager.apk.view;

import amigoui.widget.AmigoButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.obtatec.filemanager.R;

public class ProgressButton extends AmigoButton {
	private Paint mPaint;
    private boolean mProgressEnable = true;
    private long mMax = 100;
    private int mProgress = 0;
    /**
     * Corner radius in pixels; it also serves as the progress threshold below which the bar is
     * drawn shorter and less rounded.
     */
    private int corner;
    private int border;

    public ProgressButton(Context context) {
        super(context);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init(){
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.hot_app_progress_btn_border_color,null));
        corner = getResources().getDimensionPixelSize(R.dimen.corner);
        border = getResources().getDimensionPixelSize(R.dimen.progressbtn_border);

    }
    @Override
    protected void onDraw(Canvas canvas){
        // Progress that is zero or negative, or a disabled bar, draws nothing.
        if(mProgressEnable && mProgress>0){
            // Below the threshold the bar is inset vertically by (corner - progress) at the top
            // and bottom, with radius equal to progress. For example, corner 10, progress 4 and
            // height 40 give top 6, bottom 34 and radius 4.
            if (mProgress < corner) { // Progress比corner小时，画下方圆角矩形
                // The width uses long integer division, so it truncates: width 200, progress 30
                // and max 100 give 60.
                RectF rectF = new RectF(0, corner - mProgress, getWidth() * mProgress / mMax, getHeight() - (corner - mProgress));
                canvas.drawRoundRect(rectF, mProgress, mProgress, mPaint);
            } else{
                RectF rectF = new RectF(0, 0, getWidth() * mProgress / mMax, getHeight());
                canvas.drawRoundRect(rectF, corner, corner, mPaint);
            }
        }
        // The superclass draws after the bar so the label stays on top of it.
        super.onDraw(canvas);
    }

    public void setMax(long max){
        mMax = max;    
    }
    public void setProgress(int progress){
        mProgress = progress;
        invalidate();
    }
    public void setProgressColor(int progressColor){
        if (mPaint != null){
            // The argument is a colour resource id, not a colour value.
            mPaint.setColor(getResources().getColor(progressColor,null));
            invalidate();
        }
        
    }
    public void setProgressEnable(boolean enable){
        mProgressEnable = enable;

    }
    

}
