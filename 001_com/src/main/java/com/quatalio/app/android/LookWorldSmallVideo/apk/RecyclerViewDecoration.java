/*
 * Item decoration for a RecyclerView that draws a themed divider after each visible child. The
 * constructor reads android.R.attr.listDivider from HotAppTheme, and getItemOffsets reserves
 * exactly the divider's intrinsic width or height. onDraw then paints into that gap. A horizontal
 * list gets vertical lines to the right of each item, and a vertical list gets horizontal lines
 * below each item.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.app.android.LookWorldSmallVideo.filemanager.R$style;

public class RecyclerViewDecoration extends RecyclerView.ItemDecoration
{
    private static final String TAG = "FileManager_RecyclerViewDecoration";

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    public static final int[] ATRRS = new int[] { android.R.attr.listDivider };

    private int mOrientation;

    private Context mContext;

    private Drawable mDivider;

    public RecyclerViewDecoration(Context context, int orientation)
    {
        mContext = context;
        // The divider comes from the HotAppTheme style, not from the context's current theme, and
        // the TypedArray is recycled immediately after the read.
        TypedArray typedArray = context.obtainStyledAttributes(
                R$style.HotAppTheme, ATRRS);
        mDivider = typedArray.getDrawable(0);
        typedArray.recycle();

        setOrientation(orientation);
    }

    /**
     * Each line spans the parent's inner width and starts under the child's bottom margin. For
     * example, a bottom of 200, a margin of 8 and a divider height of 2 give a top of 208 and a
     * bottom of 210.
     */
    public void drawHorizontalLine(Canvas c, RecyclerView parent)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Each line spans the parent's padded height and sits just past the child's right edge plus
     * its right margin.
     */
    public void drawVerticalLine(Canvas c, RecyclerView parent)
    {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            int left = child.getRight() + params.rightMargin;
            int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
            RecyclerView parent)
    {
        // The gap reserved here must match the size drawn in onDraw, otherwise the dividers
        // overlap the items.
        if (mOrientation == HORIZONTAL_LIST)
        {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
        else
        {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }



    @Override
    public void onDraw(Canvas c, RecyclerView parent)
    {
        // Orientation names the list direction, so a horizontal list draws vertical lines and the
        // reverse.
        if (mOrientation == HORIZONTAL_LIST)
        {
            this.drawVerticalLine(c, parent);
        }
        else
        {
            this.drawHorizontalLine(c, parent);
        }
    }

    public void setOrientation(int orientation)
    {
        // Any value other than 0 or 1 is rejected, including when called from the constructor.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST)
        {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }
}
