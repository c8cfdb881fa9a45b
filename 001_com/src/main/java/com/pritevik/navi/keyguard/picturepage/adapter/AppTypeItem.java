/*
 * Wraps one wallpaper as a list item that builds a single AppContainerLayout on the first getView
 * call and reuses it on every later call. bindData hands the wallpaper to that container, so
 * getView must run before bindData or the container is still null.
 */
package com.pritevik.navi.keyguard.picturepage.adapter;

import android.content.Context;
import android.view.View;

import com.pritevik.navi.keyguard.picturepage.app.AppContainerLayout;
import com.pritevik.storylocker.adapter.BaseTypeItem;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.widget.HorizontalListView;

public class AppTypeItem extends BaseTypeItem<Wallpaper> {
	
	private AppContainerLayout container;

	public AppTypeItem(Context mContext, Wallpaper appItem) {
		super(mContext, appItem);
	}

	public View getView() {
		
		// Only the first call creates the container and sizes it to fill the horizontal list;
		// later calls return the same instance unchanged.
		if(container == null){
			container = new AppContainerLayout(mContext);
			HorizontalListView.LayoutParams layoutParams = new HorizontalListView.LayoutParams(HorizontalListView.LayoutParams.MATCH_PARENT, HorizontalListView.LayoutParams.MATCH_PARENT);
			container.setLayoutParams(layoutParams);
			DebugLogUtil.d("AppTypeItem", "getView view null");
		}else{
			DebugLogUtil.d("AppTypeItem", "getView view not null");
		}
		
		return container;
	}
	
	@Override
	public void bindData(Wallpaper appItem) {
		container.bindWallpaper(appItem);
	}

}
