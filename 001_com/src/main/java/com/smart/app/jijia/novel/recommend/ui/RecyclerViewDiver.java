/*
 * A RecyclerView item decoration that reserves a gap after each item and paints a divider for each
 * child with an optional Drawable and an optional Paint. getItemOffsets sets how much space each
 * item gets, and onDraw chooses which draw routine paints the strips. Both steps read the same
 * orientation and dividerSize fields.
 */
package com.smart.app.jijia.novel.recommend.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDiver extends RecyclerView.ItemDecoration{

    /**
     * Thickness in pixels, used both for the reserved gap and for the painted strip.
     */
    private int dividerSize;
    private Paint dividerPaint;
    /**
     * 分割线draw
     */
    private Drawable divider;
    /**
     * Compared with RecyclerView.VERTICAL; any other value takes the horizontal branches.
     */
    private int orientation;

    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip sits just below the child and its bottom margin. For example, with child
            // bottom 200, bottomMargin 8 and dividerSize 2, it covers y 208 to 210 across the
            // padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

            // If both a drawable and a paint are set, both are drawn, and the paint draws over the
            // drawable.
            if (dividerPaint!=null) {// 绘制横向分割线
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip sits just to the right of the child and its right margin and spans the
            // parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

            if (dividerPaint!=null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (orientation == RecyclerView.VERTICAL){
            // Reserves dividerSize below every item, including items that are GONE.
            outRect.set(0, 0, 0, dividerSize);
        }else {// 防止横向列表出现不必要的空白
            // Items that are GONE get no offset, so a hidden item leaves no gap.
            if (view.getVisibility() == View.GONE) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
         // In VERTICAL orientation drawVertical paints strips to the right of each child; in any
         // other orientation drawHorizontal paints strips below each child.
         if (orientation == RecyclerView.VERTICAL){
             drawVertical(c,parent);
         }else {
             drawHorizontal(c,parent);
         }
    }
}
