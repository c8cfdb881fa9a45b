/*
 * Adds a gap under each RecyclerView item and paints a divider into it. getItemOffsets reserves
 * mDividerHeight pixels below an item unless its view has a Boolean false tag under
 * R.id.smart_info_tag_rv_divider. onDraw then paints mDivider into that gap, inset by mMargin on
 * both sides. One constructor uses a flat light-grey color, a caller-given height and no inset;
 * the other loads the drawable, height and inset from resources.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;

/**
 * <p>
 * 为RecyclerView添加分割线的Decoration
 */
public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {

    /**
     * Painted once per qualifying child; onDraw moves its bounds to each child's gap before
     * drawing.
     */
    private Drawable mDivider;

    /**
     * 分割线高度
     */
    private int mDividerHeight;

    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * Applied to both the left and the right end of every divider; stays 0 in the height-only
     * constructor.
     */
    private int mMargin = 0;

    public static final int[] ATRRS = new int[]
                    {
                    android.R.attr.listDivider
                    };

    public RecyclerViewDecoration(Context context, int dividerHeight) {
        this.mContext = context;
        mDivider = new ColorDrawable(0xfff0f0f0);
        this.mDividerHeight = dividerHeight;
    }

    public RecyclerViewDecoration(Context context) {
        this.mContext = context;
        mDivider = context.getDrawable(R.drawable.smart_info_card_recyclerview_divider);
        mDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.smart_info_card_item_divider_height);

        // The left-margin dimension is also used for the right inset in onDraw.
        mMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.smart_info_card_item_margin_left);
    }

    /**
     * A missing tag or a non-Boolean tag counts as true, so dividers are opt-out: only a view
     * tagged Boolean.FALSE loses both its gap and its line.
     */
    private static boolean hasDivider(View view) {
        Object object = view.getTag(R.id.smart_info_tag_rv_divider);
        boolean hasDivider = true;
        if (object instanceof Boolean) {
            hasDivider = ((Boolean) object).booleanValue();
        }
        return hasDivider;
    }

    /**
     * 设置间隔高度
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (hasDivider(view)) {
            // Only the bottom is set, so the gap sits below the item; a height of 2 gives 2 px
            // under each item.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            // A zero rect keeps an untagged item flush with the next one.
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With a width of 1080 and a margin of 32, the divider spans x 32 to 1048.
        int left = mMargin;
        int right = parent.getWidth() - mMargin;

        int childSize = parent.getChildCount();
        // The loop stops one short, so the last attached child gets no line even though
        // getItemOffsets still reserved its gap.
        for (int i = 0; i < childSize - 1; i++) {

            View child = parent.getChildAt(i);

            boolean gone = child.getVisibility() == View.GONE;

            boolean hasDivider = hasDivider(child);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin and fills exactly the reserved
            // height.
            int top = child.getBottom() + params.bottomMargin;

            int bottom = top + mDividerHeight;
            mDivider.setBounds(left, top, right, bottom);
            // GONE children and opted-out children are skipped; INVISIBLE children still get their
            // line.
            if (!gone && hasDivider) {//VISIBLE or INVISIBLE
                mDivider.draw(c);
            }
        }
    }
}
