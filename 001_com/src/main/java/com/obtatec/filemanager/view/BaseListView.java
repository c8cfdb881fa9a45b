/*
 * A list view built on AmigoListView that turns on its bottom-item option each time an adapter is
 * set, before the base class receives the adapter.
 */
package com.obtatec.filemanager.view;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * List基类
 */
public class BaseListView extends AmigoListView {

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        setShowBottomItem(true);
        super.setAdapter(adapter);
    }

}
