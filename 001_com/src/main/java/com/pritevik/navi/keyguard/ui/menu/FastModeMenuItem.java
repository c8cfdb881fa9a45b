/*
 * Menu item that switches the keyguard into fast mode and shows a checked icon whenever safe mode
 * is off. It subscribes to SafeModeManager under a fixed key when built and redraws its view's
 * icon on each mode change.
 */
package com.pritevik.navi.keyguard.ui.menu;

import android.content.Context;
import android.view.View;

import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.navi.keyguard.view.KeygaurdMenuContainer;
import com.pritevik.navi.keyguard.view.MenuItemView;
import com.pritevik.storylocker.entity.Wallpaper;
import com.smart.system.keyguard.R;

public class FastModeMenuItem extends MenuItem2 implements SafeModeManager.OnModeChangeListener {

	public FastModeMenuItem(Wallpaper wallpaper) {
		super(wallpaper);
		setMenuId(9);
		setIconRes(R.drawable.menu_item_icon_fastmode);
		int labelResId = R.string.menu_fast;
		setLabelResIds(labelResId, labelResId);
		setEnabled(true);
		// Seeds the icon from the current mode; the wallpaper argument is not read by
		// resolveIconState.
		setIconState(resolveIconState(wallpaper, false));
		
		// MenuOverlayController.removeMenus unregisters by this key, so the two strings must
		// match.
		SafeModeManager.getInstance().addListener("MenuFastMode", this);
	}

	@Override
	public void onClick(Context context, Wallpaper wp, KeygaurdMenuContainer menuContainer, View self) {
		// Leaves the icon alone; it changes only when onModeChanged is called.
		SafeModeManager.getInstance().switchToFastMode();
	}

	@Override
	public MenuItemView.IconState resolveIconState(Wallpaper wp, boolean isBusy) {
		boolean isSafeMode = SafeModeManager.getInstance().isSafeMode();
		if (isSafeMode) {
			return MenuItemView.IconState.NORMAL;
		}
		
		return MenuItemView.IconState.CHECKED;
	}

	@Override
	public void onModeChanged(final boolean safeMode) {
		// Re-queries the manager instead of using safeMode, so setItemView must have been called
		// before any mode change arrives.
		getItemView().setIconState(resolveIconState(null, false));
	}
	
}
