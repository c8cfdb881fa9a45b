/*
 * A horizontally paging wallpaper list that draws each page with a parallax shift and darkens the
 * focused page as it moves away from centre. It reports scroll offsets and page-direction changes
 * to the UIController singleton. focusedPosition starts at -1 and takes mCurrentPage on the first
 * touch or the first getPage call. scrollTo and page changes recompute it through
 * updateFocusedPage. A listener registered in init resets the 1.1 scale whenever the UI reports
 * onHide.
 */
package com.pritevik.navi.keyguard.picturepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pritevik.navi.keyguard.picturepage.view.StoryImageView;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.navi.keyguard.view.AbstractWallpaperListener;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.smart.system.keyguard.R;

public class KeyguardListView extends HorizontalListView {
	/**
	 * -1 means no page has been focused yet. Otherwise it holds an adapter position, which getPage
	 * wraps into range.
	 */
	private int focusedPosition = -1;
	/**
	 * Starts at 0.1 so that the first integer offset, including 0, differs from it and is always
	 * reported.
	 */
	private float lastShift = 0.1f;
	/**
	 * Parallax shift in pixels, reached when a page's centre is one screen width from the viewport
	 * centre.
	 */
	private int maxShift = 0;

	private boolean touchEnabled = true;
	
	/**
	 * resetScale removes any pending run first, so a queued scale-up cannot undo the reset.
	 */
	private Runnable scaleUpRunnable = new Runnable() {

        @Override
        public void run() {
            KeyguardListView.this.setScaleX(1.1f);
            KeyguardListView.this.setScaleY(1.1f);
        }
    };
    private AbstractWallpaperListener scrollListener = new AbstractWallpaperListener() {

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
            resetScale();
        }
    };

	public KeyguardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KeyguardListView(Context context) {
		super(context);
		init(context);
	}

	public KeyguardListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Linear in offset, multiplying before dividing in integer math. For example, with a width of
	 * 1080 and maxShift 100, an offset of 540 gives 50.
	 */
	private int computeShift(int offset) {
		return offset*maxShift/super.mScreenWid;
	}

	private void resetScale() {
		removeCallbacks(scaleUpRunnable);
		if (getScaleX() != 1f || getScaleY() != 1f) {
			this.setScaleX(1.0f);
			this.setScaleY(1.0f);
		}
	}

	/**
	 * Reports the focused child's offset only when it has changed. Focus moves to mCurrentPage
	 * once that child is a full screen away or is no longer a child.
	 */
	private void updateFocusedPage() {
		View focusedView = getChildAt(getChildIndexFromPosition(focusedPosition));
		if (focusedView != null) {
			int offset = getViewOffset(focusedView);
			if (lastShift != offset) {
				UIController.getInstance().notifyPageScrolled(offset);
				lastShift = offset;
			}
			if (Math.abs(offset) >= mScreenWid) {
				focusedPosition = mCurrentPage;
			}
		} else {
			focusedPosition = mCurrentPage;
		}
	}

	@Override
	public void autoSnapToPage(int childIndex, int duration) {
		DebugLogUtil.d("KeyguardListView", "autoSnapToPag -->");
		super.autoSnapToPage(childIndex, duration);
	}

	private void init(Context context) {
		mScreenWid = DataCacheBase.getScreenWidth(this.getContext());
		mScreenHei = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(this.getContext());
		// Each page is exactly one screen wide; isPageAligned and the drawing maths depend on
		// this.
		mChildWidth = mScreenWid;
		UIController.getInstance().registerViewListener("KeyguardListView", scrollListener);
		maxShift = getResources().getDimensionPixelSize(R.dimen.listview_max_shift_when_scroll);
	}

	public void pauseStoryImages() {
		int viewCount = getChildCount();
		for (int i = 0; i < viewCount; i++) {
			View v = getChildAt(i);
			if (v instanceof StoryImageView) {
				((StoryImageView) v).onWallpaperNotShown();
			}
		}
	}

	public void resumeStoryImages() {
		int viewCount = getChildCount();
		for (int i = 0; i < viewCount; i++) {
			View v = getChildAt(i);
			if (v instanceof StoryImageView) {
				((StoryImageView) v).onWallpaperShown();
			}
		}
	}

	public boolean isPageAligned() {
		// For example, a scroll of 2160 with a width of 1080 counts as aligned.
		return getScrollX() % mChildWidth == 0;
	}

	/** Ready while no swipe is under way and the list rests on a page. */
	public boolean isReady() {
		return !isBeginScroll() && isPageAligned();
	}

	/**
	 * Distance from the child's centre to the viewport centre; it is positive when the child is
	 * right of centre.
	 */
	private int getViewOffset(View view) {
		return  ((view.getLeft() + view.getRight()) / 2 - (getScrollX() + getWidth() / 2));
	}
	
	/**
	 * Children a full screen or more away are skipped. Translating by shift minus offset makes a
	 * page that has moved by offset appear moved only by shift. The clip rectangle, once
	 * translated, covers just the visible part of the child's own slot, so shifted content never
	 * covers a neighbour.
	 */
	private void drawPage(Canvas canvas, View child, boolean shouldFade) {
		long drawingTime = getDrawingTime();
		int offset = getViewOffset(child);
		
		if (Math.abs(offset) >= super.mScreenWid) {
		    return;
		}
        int shift = computeShift(offset);
        Rect r = new Rect();
        if (offset > 0) {
            r.left = child.getLeft() + offset - shift;
            r.right = child.getRight() - shift;
        }else{
            r.left = child.getLeft() - shift;
            r.right = child.getRight() + (offset - shift);
        }
		
		r.top = child.getTop();
		r.bottom = child.getBottom();

		canvas.save();
		
		canvas.translate(shift - offset, 0);
		canvas.clipRect(r);
		drawChild(canvas, child, drawingTime);
		
		if (shouldFade) {
			int alpha = getShadeAlpha(offset);
			canvas.drawARGB(alpha, 0, 0, 0);
		}
		
		canvas.restore();
	}
	// Shade grows linearly with the offset and reaches 77 at half a screen width.
	private int getShadeAlpha(int offset) {
		int alpha=0;
		int absoluteOffset = Math.abs(offset);
		if(absoluteOffset >= (super.mScreenWid / 2)){
			alpha = 77;
		}
		else {
	        // For example, with a width of 1080, an offset of 270 gives 270 / 540 * 77 = 38.
	        alpha = (int) (absoluteOffset/((super.mScreenWid) * 0.5f) * 77);
        }
		return alpha;
	}
	public void setTouchEnable(boolean enable){
		touchEnabled = enable;
	}
	@Override
	public boolean interceptTouchEvent(MotionEvent event) {
		// With touch disabled, the list never intercepts, so children keep the gesture.
		if (!touchEnabled) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && focusedPosition == -1) {
			focusedPosition = mCurrentPage;
		}

		return super.interceptTouchEvent(event);
	}
	
	@Override
	protected void onCurrentPageChanged(int pageIndex) {
		super.onCurrentPageChanged(pageIndex);
		updateFocusedPage();
	}
	
	@Override
	protected void onPageWillChanged(boolean forward) {
		super.onPageWillChanged(forward);
		UIController.getInstance().notifyHomeStateChanged(forward);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base class handles the event even when touch is disabled; only focus capture is
		// skipped.
		boolean ret = super.onTouchEvent(event);
		if (!touchEnabled) {
		    return ret;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && focusedPosition == -1) {
			focusedPosition = mCurrentPage ;
		}
		return ret;
	}
	
	@Override
	public int getPage() {
		if (focusedPosition == -1) {
			focusedPosition = mCurrentPage;
		}
		// Adding the count before the modulo wraps negative positions. With a count of 5, -1
		// becomes 4 and 7 becomes 2.
		focusedPosition = (focusedPosition+mAdapter.getCount())%mAdapter.getCount();
		DebugLogUtil.d("KeyguardListView", "getPage:" + focusedPosition);
		return focusedPosition;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Each scroll step refreshes focus and may report a new offset.
		updateFocusedPage();
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
        final int size = getChildCount();
        for (int i = 0; i < size; i++) {
            final View child = getChildAt(i);
            // Only the child at the focused adapter position is shaded.
            if (focusedPosition == getChildPositionFromIndex(i)) {
                drawPage(canvas, child, true);
            } else {
                drawPage(canvas, child, false);
            }
        }
    }
    
    public Object getCurrentItem(){
    	// The count is checked first because getPage takes the position modulo the count.
    	if (mAdapter.getCount()>0&&getPage()>=0) {
			return mAdapter.getItem(getPage());
			}
    	return null;
    }
    
    public Wallpaper getCurrentWallpaper(){
    	return (Wallpaper) getCurrentItem();
    }
}
