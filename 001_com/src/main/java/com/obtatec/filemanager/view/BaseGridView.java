/*
 * A grid view that, on each setAdapter call, can put a transparent spacer footer at the end of the
 * grid. The spacer cannot be selected. Its height is the magicbar icon background height plus the
 * magicbar bottom padding. The mShowBottomItem flag decides whether the spacer is added, and it
 * only takes effect on the next setAdapter call.
 */
package com.obtatec.filemanager.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.obtatec.filemanager.R;

public class BaseGridView extends GridViewWithHeaderAndFooter {
    /**
     * Read only inside setAdapter, so changing it does not alter the grid until an adapter is set
     * again; defaults to true.
     */
    private boolean mShowBottomItem = true;// 是否显示底部item
    private Context mContext;
    /**
     * The spacer from the last setAdapter call; it is removed at the start of the next call so
     * spacers do not pile up across adapter changes.
     */
    private View footerView;

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public boolean ismShowBottomItem() {
        return mShowBottomItem;
    }

    public void setmShowBottomItem(boolean mShowBottomItem) {
        this.mShowBottomItem = mShowBottomItem;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first, then the footer is swapped, then the new adapter is
        // attached.
        super.setAdapter(null);
        removeFooterView(footerView);
        if (ismShowBottomItem()) {
            footerView = new View(getContext());
            footerView.setBackgroundColor(Color.TRANSPARENT);
            // Both dimensions are converted to pixels and truncated by the int casts before being
            // summed.
            int magicbarHeight = (int) this.getResources().getDimension(R.dimen.magicbar_icon_bg_height);
            int dagicbarPadding = (int) this.getResources().getDimension(R.dimen.magicbar_bottom_padding);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,magicbarHeight + dagicbarPadding);
            footerView.setLayoutParams(layoutParams);
            // Null data and false make the spacer a non-selectable footer row.
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

}
