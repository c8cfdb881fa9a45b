/*
 * Button that paints a rounded bar behind its own drawing, with a width set by progress out of a
 * maximum and a color from a resource, redrawn when progress or color changes.
 */
package com.quatalio.app.android.timelyInfo.apk.view;

import amigoui.widget.AmigoButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quatalio.app.android.timelyInfo.filemanager.R$color;
import com.quatalio.app.android.timelyInfo.filemanager.R$dimen;

public class ProgressButton extends AmigoButton {

	private Paint mPaint;
	private int corner;
	private boolean mProgressEnable = true;
	private long mMax = 100;
	private int mProgress = 0;
	private int border;

	public ProgressButton(Context context) {
		super(context);
		this.init();
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R$color.hot_app_progress_btn_border_color, null));
		corner = getResources().getDimensionPixelSize(R$dimen.corner);
		border = getResources().getDimensionPixelSize(R$dimen.progressbtn_border);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mProgressEnable) {
			if (mProgress > 0) {
				// While progress is below the corner radius in pixels, the bar is inset vertically
				// and its radius shrinks to match. Corner 10 and progress 4 give top 6, bottom
				// height minus 6 and radius 4.
				if (mProgress < corner) {
					RectF rect2 = new RectF(0, corner - mProgress, getWidth() * mProgress / mMax,
					        getHeight() - (corner - mProgress));
					canvas.drawRoundRect(rect2, mProgress, mProgress, mPaint);
				} else {
					// Width is getWidth() * progress / max, so 200 px at 50 of 100 gives 100 px.
					RectF rect = new RectF(0, 0, getWidth() * mProgress / mMax, getHeight());
					canvas.drawRoundRect(rect, corner, corner, mPaint);
				}
			}
		}
		// The bar is drawn before super.onDraw, so the button's own content lands on top of it.
		super.onDraw(canvas);
	}

	public void setProgressColor(int colorId) {
		if (mPaint != null) {
			mPaint.setColor(getResources().getColor(colorId, null));
			invalidate();
		}
	}

	/**
	 * No redraw is requested here; the new value shows on the next draw.
	 */
	public void setMax(long max) {
		this.mMax = max;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
		invalidate();
	}

	public void setProgressEnable(boolean progressEnable) {
		this.mProgressEnable = progressEnable;
	}

}
