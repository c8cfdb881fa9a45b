package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin divider between the items of a vertical (orientation 1) or horizontal (0) list, inset
 * by a margin at both ends.
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int dividerSize;
    private final int margin;
    private Drawable drawable = new ColorDrawable(0xFFE5E5E5);

    public SimpleItemDecoration(Context context, int orientation, int dividerSize, int margin) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.margin = margin;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.VERTICAL) {
                drawable.setBounds(child.getLeft() + margin, child.getBottom(), child.getRight() - margin,
                        child.getBottom() + dividerSize);
            } else {
                drawable.setBounds(child.getRight(), child.getTop() + margin, child.getRight() + dividerSize,
                        child.getBottom() - margin);
            }
            drawable.draw(c);
        }
    }
}
