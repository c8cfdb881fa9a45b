/*
 * Menu item that opens the category activity for the current keyguard wallpaper. Its icon is
 * disabled when it is built without a wallpaper. A click looks up the current wallpaper again and,
 * if there is one, launches the activity with that wallpaper's thumbnail address and type.
 */
package com.pritevik.navi.keyguard.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.view.View;

import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.category.CategoryBaseActivity;
import com.pritevik.navi.keyguard.view.KeygaurdMenuContainer;
import com.pritevik.navi.keyguard.view.MenuItemView;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.smart.system.keyguard.R;

public class SettingMenuItem extends MenuItem2 {

	public SettingMenuItem(Wallpaper wallpaper) {
		super(wallpaper);
		setMenuId(7);
		setIconRes(R.drawable.menu_item_icon_setting);
		int labelResId = R.string.menu_setting;
		setLabelResIds(labelResId, labelResId);
		setEnabled(true);
		setIconState(resolveIconState(wallpaper, false));
	}

	@Override
	public void onClick(Context context, Wallpaper wp, KeygaurdMenuContainer menuContainer, View self) {
		openCategory(context);
	}

	private void openCategory(Context context) {
		// The click's own wallpaper argument is not used; a null current wallpaper only logs an
		// error and starts nothing.
		Wallpaper wallpaper = KeyguardWallpaperManager.getCurrentWallpaper();
		if (wallpaper == null) {
			DebugLogUtil.e("Menu", "wallpaper is null, start activity fail!");
			return;
		}
		startCategoryActivity(context, wallpaper);
	}

	private void startCategoryActivity(Context context, Wallpaper wp) {
		Intent intent = new Intent(context, CategoryBaseActivity.class);
		// Android requires this flag when an activity is started from a context that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("category_page_opened_source", "category_page_opened_source_from_menu");
		// The suffix goes onto the end of the full URL; for example "a.jpg" becomes
		// "a.jpg_thumbnail".
		intent.putExtra("currentWallImgUrl", wp.getImgUrl() + "_thumbnail");
		intent.putExtra("currentWallImgType", wp.getType());
		context.startActivityAsUser(intent, UserHandle.CURRENT);
	}

	@Override
	public MenuItemView.IconState resolveIconState(Wallpaper wp, boolean isBusy) {
		// Only null decides the state; because the constructor passes its wallpaper here, an item
		// built with null starts as DISABLE even though setEnabled(true) was called.
		if (wp == null) {
			DebugLogUtil.e("Menu", "icon state : DISABLE");
			return MenuItemView.IconState.DISABLE;
		}
		return MenuItemView.IconState.NORMAL;
	}

}
