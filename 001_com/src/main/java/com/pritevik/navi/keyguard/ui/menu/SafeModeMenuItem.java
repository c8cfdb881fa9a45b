/*
 * Menu item that switches the keyguard into safe mode and shows a checked icon while safe mode is
 * on, the opposite of the fast mode item. It registers with SafeModeManager under its own key when
 * built and redraws its view's icon on each mode change.
 */
package com.pritevik.navi.keyguard.ui.menu;

import android.content.Context;
import android.view.View;

import com.pritevik.navi.keyguard.ui.SafeModeManager;
import com.pritevik.navi.keyguard.view.KeygaurdMenuContainer;
import com.pritevik.navi.keyguard.view.MenuItemView;
import com.pritevik.storylocker.entity.Wallpaper;
import com.smart.system.keyguard.R;

public class SafeModeMenuItem extends MenuItem2 implements SafeModeManager.OnModeChangeListener {

	public SafeModeMenuItem(Wallpaper wallpaper) {
		super(wallpaper);
		setMenuId(8);
		setIconRes(R.drawable.menu_item_icon_safemode);
		int labelResId = R.string.menu_safe;
		setLabelResIds(labelResId, labelResId);
		setEnabled(true);
		setIconState(resolveIconState(wallpaper, false));
		
		// MenuOverlayController.removeMenus unregisters by this key, so the two strings must
		// match.
		SafeModeManager.getInstance().addListener("MenuSafeMode", this);
	}

	@Override
	public void onClick(Context context, Wallpaper wp, KeygaurdMenuContainer menuContainer, View self) {
		// Leaves the icon alone; it changes only when onModeChanged is called.
		SafeModeManager.getInstance().switchToSafeMode();
	}

	@Override
	public MenuItemView.IconState resolveIconState(Wallpaper wp, boolean isBusy) {
		boolean isSafeMode = SafeModeManager.getInstance().isSafeMode();
		if (isSafeMode) {
			return MenuItemView.IconState.CHECKED;
		}
		
		return MenuItemView.IconState.NORMAL;
	}

	@Override
	public void onModeChanged(final boolean safeMode) {
		// Reads the mode back from the manager; resolveIconState uses neither the passed flag nor
		// the null wallpaper.
		getItemView().setIconState(resolveIconState(null, false));
	}
}
