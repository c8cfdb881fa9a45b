/*
 * A grid view that can keep an empty, transparent footer at the bottom, as tall as two dimension
 * resources added together, so the last rows can scroll up above that space. The footer is rebuilt
 * each time an adapter is set, and only while mShowBottomItem is true.
 */
package com.quatalio.app.android.timelyInfo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.quatalio.app.android.timelyInfo.filemanager.R;

public class BaseGridView extends GridViewWithHeaderAndFooter {
	/**
	 * Read only in setAdapter, so a change takes effect at the next setAdapter call.
	 */
	private boolean mShowBottomItem = true;
	private Context mContext;
	private View newV;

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
		// The old adapter is detached and the footer from the previous call is removed before a
		// new one is added, so repeated calls don't pile up spacers; on the first call newV is
		// still null.
		super.setAdapter(null);

		removeFooterView(newV);
		if (ismShowBottomItem()) {
			newV = new View(getContext());
			newV.setBackgroundColor(Color.TRANSPARENT);
			// Each dimension is cut to int on its own, then the two are added to give the footer
			// height in pixels.
			int paddingBottom = (int) getResources().getDimension(
					R.dimen.magicbar_icon_bg_height)
					+ (int) getResources().getDimension(
							R.dimen.magicbar_bottom_padding);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, paddingBottom);
			newV.setLayoutParams(lp);
			addFooterView(newV, null, false);
		}
		super.setAdapter(adapter);
	}
}
