/*
 * Shows full-screen pages in a horizontal pager and draws each visible child with a parallax
 * shift, darkening the focused child as it moves away from the centre. Both a page change and
 * every scrollTo call updateScrollOffset. That method measures how far the focused child is from
 * the centre of the viewport and reports each new distance to UIController. It also moves focus
 * back to the current page when that child is no longer laid out or is a full screen away.
 * dispatchDraw reads focusPosition to pick the child that gets the dark overlay, and a touch down
 * sets focusPosition to the current page when no page is focused yet.
 */
package com.pritevik.navi.keyguard.category;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pritevik.navi.keyguard.picturepage.view.StoryImageView;
import com.pritevik.navi.keyguard.ui.UIController;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.smart.system.keyguard.R;

public class FavouriteBrowseListView extends HorizontalListView {
    /**
     * -1 means no page is focused; a touch down or updateScrollOffset fills it from mCurrentPage.
     */
    private int focusPosition = -1;
    /**
     * Starts at a fraction that no integer offset can equal, so the first offset measured is
     * always reported.
     */
    private float lastOffset = 0.1f;
    /**
     * Parallax shift in pixels for an offset of one full screen, read from resources in
     * initDimensions.
     */
    private int maxShift = 0;

    @Override
    protected void onCurrentPageChanged(int previousPage) {
        super.onCurrentPageChanged(previousPage);
        updateScrollOffset();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        updateScrollOffset();
    }

    /**
     * Signed distance from the child's centre to the viewport's centre; a positive value means the
     * child is to the right. Example: child spans 1080..2160, scrollX 0, width 1080, giving 1620 -
     * 540 = 1080.
     */
    private int getChildCenterOffset(View child) {
        return (child.getLeft() + child.getRight()) / 2 - (getScrollX() + getWidth() / 2);
    }

    private void initDimensions(Context context) {
        mScreenWid = DataCacheBase.getScreenWidth(this.getContext());
        mScreenHei = DataCacheBase.getScreenHeightContainsVirtualKeyHeight(this.getContext());
        // Each child is one screen wide, and getShift and getAlphaForOffset scale against this
        // same width.
        mChildWidth = mScreenWid;
        Resources resources = getResources();
        maxShift = resources.getDimensionPixelSize(R.dimen.listview_max_shift_when_scroll);
    }

    public FavouriteBrowseListView(Context context) {
        super(context);
        initDimensions(context);
    }

    /**
     * Overlay alpha rises linearly from 0 at the centre to 77 at half a screen and stays at 77
     * beyond that. With a width of 1080, an offset of 270 gives 270 / 540 * 77 = 38.
     */
    private int getAlphaForOffset(int offset) {
        int absOffset = Math.abs(offset);
        if (absOffset >= mScreenWid/2) {
            return 77;
        }
        return (int)(absOffset / (mScreenWid * 0.5f) * 77);
    }

    /**
     * Children a full screen or more from the centre are not drawn at all. For the rest, the
     * translate and the clip combine as follows: with offset 540 and a shift of 100, the canvas
     * moves by -440, and the clip in child coordinates is left+440..right-100. On screen the
     * content therefore sits 440px to the left, and only the span from left to right-540 is shown.
     */
    private void drawChildWithShift(Canvas canvas, View child, boolean focused) {
        long drawingTime = getDrawingTime();
        int offset = getChildCenterOffset(child);
        if (Math.abs(offset) >= mScreenWid) {
            return;
        }
        int shift = getShift(offset);
        Rect rect = new Rect();
        if (offset > 0) {
            rect.left = child.getLeft() + offset - shift;
            rect.right = child.getRight() - shift;
        } else {
            rect.left = child.getLeft() - shift;
            rect.right = child.getRight() + offset - shift;
        }
        rect.top = child.getTop();
        rect.bottom = child.getBottom();
        canvas.save();
        canvas.translate(shift - offset, 0);
        canvas.clipRect(rect);
        drawChild(canvas, child, drawingTime);
        if (focused) {
            canvas.drawARGB(getAlphaForOffset(offset), 0, 0, 0);
        }
        canvas.restore();
    }

    /**
     * The shift is proportional to offset, so it keeps the offset's sign and reaches maxShift at
     * one full screen. Integer division truncates toward zero.
     */
    private int getShift(int offset) {
        return (offset * maxShift) / mScreenWid;
    }

    /**
     * Replaces the default drawing of children so that every child goes through
     * drawChildWithShift; only the child at focusPosition also gets the overlay.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int position = getChildPositionFromIndex(i);
            if (focusPosition == position) {
                drawChildWithShift(canvas, child, true);
            } else {
                drawChildWithShift(canvas, child, false);
            }
        }
    }

    private void updateScrollOffset() {
        // When focusPosition is -1 or its child is not laid out, getChildAt yields null here and
        // the else branch adopts the current page.
        int index = getChildIndexFromPosition(focusPosition);
        View focusChild = getChildAt(index);
        if (focusChild != null) {
            int offset = getChildCenterOffset(focusChild);
            // Focus moves to the current page here, but the offset of the old child is still
            // reported below during this same pass.
            if (Math.abs(offset) >= mScreenWid) {
                focusPosition = mCurrentPage;
            }
            // Reports the offset only when it changed, so repeated scrollTo calls to the same
            // position do not notify again.
            if (lastOffset != offset) {
                UIController.getInstance().notifyPageChanged(offset);
                lastOffset = offset;
            }
        } else {
            focusPosition = mCurrentPage;
        }
    }

    /**
     * Returns null for a negative page or an empty adapter; mAdapter must already be set when this
     * is called.
     */
    public Object getCurrentItem() {
        if (getPage() >= 0 && mAdapter.getCount() > 0) {
            return mAdapter.getItem(getPage());
        }
        return null;
    }

    public Wallpaper getCurrentWallpaper() {
        if (getCurrentItem() instanceof Wallpaper) {
            return (Wallpaper) getCurrentItem();
        }
        return null;
    }

    /**
     * A touch down while no page is focused sets focusPosition to the current page, so that the
     * following scroll has a child to track.
     */
    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        if (mAdapter == null) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && focusPosition == -1) {
            focusPosition = mCurrentPage;
        }
        return super.interceptTouchEvent(ev);
    }

    /**
     * Calls onWallpaperShown on each StoryImageView that is currently a child; other children are
     * skipped.
     */
    public void pauseImages() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof StoryImageView) {
                ((StoryImageView) childView).onWallpaperShown();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null) {
            return false;
        }
        // The parent handles the event first, and the focus is set afterwards; the same rule
        // applies as in interceptTouchEvent.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && focusPosition == -1) {
            focusPosition = mCurrentPage;
        }
        return handled;
    }

    public FavouriteBrowseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public FavouriteBrowseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions(context);
    }

    /**
     * Calls onWallpaperNotShown on each StoryImageView that is currently a child; other children
     * are skipped.
     */
    public void resumeImages() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof StoryImageView) {
                ((StoryImageView) childView).onWallpaperNotShown();
            }
        }
    }
}
