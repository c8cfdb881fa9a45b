/*
 * Draws a divider between RecyclerView items, using the listDivider drawable taken from the
 * HotAppTheme style. The orientation chosen at construction decides both the space getItemOffsets
 * reserves after each item and which draw pass onDraw runs. A horizontal list reserves the
 * divider's width on the right and draws vertical lines there; a vertical list reserves its height
 * below and draws horizontal lines.
 */
package com.quatalio.wingman.lwsv.apk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.wingman.lwsv.filemanager.R$style;

public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "FileManager_RecyclerViewDecoration";
    private Context mContext;
    private Drawable mDivider;
    private int mOrientation;
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    /**
     * The single theme attribute looked up, so its drawable sits at index 0 of the resulting
     * TypedArray.
     */
    public static final int[] ATRRS = {android.R.attr.listDivider};

    public RecyclerViewDecoration(Context context, int orientation) {
        mContext = context;
        final TypedArray array = context.obtainStyledAttributes(R$style.HotAppTheme,ATRRS);
        mDivider = array.getDrawable(0);
        // The TypedArray is recycled as soon as the drawable has been read, since such arrays are
        // pooled.
        array.recycle();
        setOrientation(orientation);
    }

    /**
     * Draw lines below item
     */
    public void drawHorizontalLine(Canvas c, RecyclerView parent) {
        // Each line spans the parent's width inside its padding, starts below the child's bottom
        // margin and is one intrinsic height tall.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Draw lines to the right of item
     */
    public void drawVerticalLine(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line starts just past the child's right margin, is one intrinsic width wide and
            // fills the parent's height inside its padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Set item offsets
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // The gap reserved here is where onDraw paints, so both use the same orientation test.
        if (mOrientation == HORIZONTAL_LIST) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == HORIZONTAL_LIST) {
            drawVerticalLine(c, parent);
        } else {
            drawHorizontalLine(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        // Any value other than the two constants throws, so mOrientation only ever holds one of
        // them.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }
}
