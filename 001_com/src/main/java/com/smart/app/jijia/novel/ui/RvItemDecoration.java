/*
 * Adds a gap below each RecyclerView row and paints a drawable divider into it, and a view tag
 * lets a single row opt out. getItemOffsets and onDraw both consult hasDivider, so a row that
 * reserves no space also gets nothing drawn.
 */
package com.smart.app.jijia.novel.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.QieziFreeNovel.R;

public class RvItemDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;
    private Drawable divider;
    private int dividerPadding;

    /**
     * Rows have a divider by default. Only a Boolean stored under view_tag_rv_divider overrides
     * that, and a tag of any other type is ignored.
     */
    private static boolean hasDivider(View view) {
        boolean ret = true;
        final Object obj = view.getTag(R.id.view_tag_rv_divider);
        if (obj instanceof Boolean) {
            ret = (Boolean) obj;
        }
        return ret;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final boolean hasDivider = hasDivider(view);
        if (hasDivider) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = dividerPadding;
        int right = parent.getWidth() - dividerPadding;

        int childCount = parent.getChildCount();
        // The loop stops one short of the child count, so the last attached child never gets a
        // divider drawn even though getItemOffsets reserves a gap below it.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            boolean childGone = child.getVisibility() == View.GONE;
            boolean hasDivider = hasDivider(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin, is dividerHeight tall and is
            // inset by dividerPadding on both sides. Bounds are set for every row, but drawing
            // skips GONE rows and rows that opted out.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            if (!childGone && hasDivider) {
                divider.draw(c);
            }
        }
    }
}
