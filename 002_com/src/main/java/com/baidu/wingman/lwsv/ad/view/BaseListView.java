/*
 * List view that turns on the parent list's bottom item on every setAdapter call, before handing
 * the adapter to the parent.
 */
package com.baidu.wingman.lwsv.ad.view;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class BaseListView extends AmigoListView {

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 写一些需要在setAdapter时候进行的代码.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.setShowBottomItem(true);
        super.setAdapter(adapter);
    }

}
