/*
 * Paints a filled progress bar behind a button's normal content. setProgress stores a value and
 * triggers a redraw, and onDraw fills a rounded rectangle whose width is that value's share of
 * mMax, in a resource colour that setProgressColor can swap.
 */
package lwsv.app.f.apk.view;

import amigoui.widget.AmigoButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import lwsv.app.f.filemanager.R;

public class ProgressButton extends AmigoButton {
	private boolean mProgressEnable = true;
	private long mMax = 100;
	private int mProgress = 0;
	private int corner;
	private int border;
	private Paint mPaint;
	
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
		mPaint.setColor(getResources().getColor(R.color.hot_app_progress_btn_border_color, null));
		corner = getResources().getDimensionPixelSize(R.dimen.corner);
		border = getResources().getDimensionPixelSize(R.dimen.progressbtn_border);
	}
	
	@Override
	protected void onDraw (Canvas canvas){
		// Nothing is drawn when disabled or at zero. setMax and setProgressEnable do not
		// invalidate, so their effect waits for the next redraw.
		if(mProgressEnable && mProgress > 0){
			// Below the corner size the bar is inset vertically and rounded by the progress value:
			// corner 10, progress 4 and height 40 give top 6, bottom 34 and radius 4.
			if(mProgress < corner){
				RectF pF = new RectF(0,(corner - mProgress),(getWidth()*mProgress)/mMax,getHeight()-(corner - mProgress));
				canvas.drawRoundRect(pF, mProgress, mProgress,mPaint);
			}else{
				RectF pF = new RectF(0,0,(getWidth()*mProgress)/mMax,getHeight());
				canvas.drawRoundRect(pF, corner, corner,mPaint);
			}
		}
		// Called last so the button's own text is drawn over the bar.
		super.onDraw(canvas);
	}
	
	public void setMax(long max) {
		this.mMax = max;
	}
	
	public void setProgress(int curProgress){
		this.mProgress = curProgress;
		invalidate();
	}

	public void setProgressColor(int rid) {		
		if(mPaint != null){
			mPaint.setColor(getResources().getColor(rid,null));
			invalidate();
		}
	}

	public void setProgressEnable(boolean enable) {
		this.mProgressEnable = enable;
	}
}
