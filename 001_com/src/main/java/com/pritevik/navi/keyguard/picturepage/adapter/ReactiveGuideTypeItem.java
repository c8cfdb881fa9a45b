/*
 * Inflates one ReactiveGuideView from a layout resource on the first getView call and sizes it to
 * the screen width and to the screen height including the virtual key area. Later calls return
 * that same view. bindData forwards the wallpaper to it, so getView has to run first.
 */
package com.pritevik.navi.keyguard.picturepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pritevik.navi.keyguard.picturepage.view.ReactiveGuideView;
import com.pritevik.storylocker.adapter.BaseTypeItem;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;
import com.smart.system.keyguard.R;

/**
 * 具体引导页实现类
 */
public class ReactiveGuideTypeItem extends BaseTypeItem<Wallpaper>{

	private ReactiveGuideView guideView;

	public ReactiveGuideTypeItem(Context mContext, Wallpaper data) {
		super(mContext, data);
	}

	@Override
	public void bindData(Wallpaper data) {		
		guideView.bindData(data);
	}

	public View getView() {
		DebugLogUtil.d("ReactiveGuideItem", "getView mDataGuideView: "+guideView);
		if (guideView == null) {
			// Inflating with a null parent ignores the layout attributes of the XML root, which is
			// why explicit params are set right after.
			guideView = (ReactiveGuideView) LayoutInflater.from(mContext).inflate(
					R.layout.wallpaper_reactive_guide_layout, null);
			HorizontalListView.LayoutParams layoutParams = new HorizontalListView.LayoutParams(DataCacheBase.getScreenWidth(mContext), DataCacheBase.getScreenHeightContainsVirtualKeyHeight(mContext));
			guideView.setLayoutParams(layoutParams);
		}
		return guideView;
	}
}
