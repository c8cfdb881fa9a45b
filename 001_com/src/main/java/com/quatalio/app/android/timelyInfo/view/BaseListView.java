/*
 * A list view that calls setShowBottomItem(true) before every adapter it is given is attached.
 */
package com.quatalio.app.android.timelyInfo.view;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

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
