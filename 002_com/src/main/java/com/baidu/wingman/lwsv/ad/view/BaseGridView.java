/*
 * Grid view that, on each setAdapter call, detaches the old adapter and its spacer footer, then,
 * if the bottom-item flag is on, adds a new transparent, full-width footer whose height is the sum
 * of two dimension resources, and only then attaches the new adapter.
 */
package com.baidu.wingman.lwsv.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.vivo.wingman.lwsv.filemanager.R;

public class BaseGridView extends GridViewWithHeaderAndFooter {
    private Context mContext;
    private View newV;

    private boolean mShowBottomItem = true;


    public boolean ismShowBottomItem() {
        return mShowBottomItem;
    }

    /**
     * Takes effect only at the next setAdapter call; the flag starts out true.
     */
    public void setmShowBottomItem(boolean mShowBottomItem) {
        this.mShowBottomItem = mShowBottomItem;
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
            // 确保原adapter的footview被移除掉
        super.setAdapter(null);
        // Removes the spacer added by the previous call, so repeated calls keep at most one spacer
        // footer.
        removeFooterView(newV);

        if (ismShowBottomItem()) { // 分隔条
            newV = new View(getContext());
            newV.setBackgroundColor(0);
            int actionbarH = (int) getResources().getDimension(R.dimen.magicbar_icon_bg_height);
            int bottomH = (int) getResources().getDimension(R.dimen.magicbar_bottom_padding);
            int height = actionbarH + bottomH;
            newV.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            // Not selectable, so the spacer only pads the end of the grid and never reacts to
            // taps.
            addFooterView(newV, null, false);
        }

        super.setAdapter(adapter);
    }


}
