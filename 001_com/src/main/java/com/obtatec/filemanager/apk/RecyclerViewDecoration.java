/*
 * Draws a divider drawable after each visible RecyclerView child. The drawable is the listDivider
 * attribute resolved from R.style.HotAppTheme, and the orientation fixed at construction decides
 * two things together: the space getItemOffsets reserves beside each item, and which draw method
 * onDraw runs. In HORIZONTAL_LIST mode each item is pushed left by the divider's intrinsic width
 * and vertical bars are painted in that gap. Otherwise each item gets the divider's height below
 * it and horizontal bars are painted there.
 */
package com.obtatec.filemanager.apk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtatec.filemanager.R;

public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "FileManager_" + RecyclerViewDecoration.class.getSimpleName();
    
    // 系统内置样式
    public static final int[] ATRRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;
    private int mOrientation;
    private Context mContext;

    public RecyclerViewDecoration(Context context, int orientation) {
        mContext = context;
        // Resolves the attribute against the HotAppTheme style rather than the context's current
        // theme; the TypedArray is recycled right after reading index 0.
        final TypedArray a = context.obtainStyledAttributes(R.style.HotAppTheme, ATRRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // Validation runs after the drawable is loaded, so any orientation other than 0 or 1
        // throws from the constructor.
        setOrientation(orientation);
    }

    /**
     * 画水平分割线
     */
    public void drawHorizontalLine(Canvas c, RecyclerView recyclerView) {
        // Each bar spans the content width between the paddings and starts below the child's
        // bottom margin. Example: child bottom 200, bottomMargin 4, divider height 2 gives bounds
        // top 204 and bottom 206, inside the gap reserved by getItemOffsets.
        final int left = recyclerView.getPaddingLeft();
        final int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * 画垂直分割线
     */
    public void drawVerticalLine(Canvas c, RecyclerView recyclerView) {
        final int top = recyclerView.getPaddingTop();
        final int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirror of the horizontal case: a full-height bar placed to the right of the child's
            // right margin, as wide as the divider's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // The offsets must match the size onDraw paints, otherwise the divider overlaps the
        // neighbouring item or leaves an empty gap.
        if (mOrientation == HORIZONTAL_LIST) {
            //垂直分割线，每个条目向右偏移一个分割线的宽度的距离
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            //水平分割线，每个条目向下偏移一个分割线的高度的距离
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == HORIZONTAL_LIST) {
            //画垂直分割线
            drawVerticalLine(c, parent);
        } else {
            //画水平分割线
            drawHorizontalLine(c, parent);
        }
    }

    /**
     * 设置分割线方向
     */
    public void setOrientation(int orientation) {
        // Only the two public constants are accepted.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    
}
