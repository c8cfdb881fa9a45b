/*
 * Abstract base holding a keyguard menu item's id, icon resource and state, labels, enabled flag
 * and bound view. Subclasses fill these through the setters in their constructors and supply click
 * handling and icon-state rules. They may also override the availability and red-dot checks.
 */
package com.pritevik.navi.keyguard.ui.menu;

import android.content.Context;
import android.view.View;

import com.pritevik.navi.keyguard.view.KeygaurdMenuContainer;
import com.pritevik.navi.keyguard.view.MenuItemView;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.Arrays;

public abstract class MenuItem2 {
	protected int menuId;
	protected int iconRes;
	protected MenuItemView.IconState iconState;
	protected boolean enabled;
	/**
	 * Index 0 holds the normal label and index 1 the pressed one, both written by setLabelResIds.
	 */
	protected int[] labelResIds = new int[2];

	public int sortIndex;

	public int slot;

	protected boolean hidden = false;

	protected MenuItemView itemView;

	public int getIconRes() {
		return iconRes;
	}

	public void setMenuId(int id) {
		menuId = id;
	}

	public int getMenuId() {
		return menuId;
	}

	public MenuItemView getItemView() {
		return itemView;
	}

	public int[] getLabelResIds() {
		// Returns a copy, so changing the result leaves the stored ids as they are.
		return Arrays.copyOf(labelResIds, labelResIds.length);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabelResIds(int normal, int pressed) {
		labelResIds[0] = normal;
		labelResIds[1] = pressed;
	}

	public MenuItemView.IconState getIconState() {
		return iconState;
	}

	public void setIconState(MenuItemView.IconState state) {
		iconState = state;
	}

	public void setItemView(MenuItemView itemView) {
		// The mode items call getItemView() on every mode change, so the view must be bound before
		// those callbacks fire.
		this.itemView = itemView;
	}

	public abstract void onClick(Context context, Wallpaper wp, KeygaurdMenuContainer menuContainer, View self);
	
	public abstract MenuItemView.IconState resolveIconState(Wallpaper wp, boolean isBusy);


	public boolean isAvailable(Wallpaper wp) {
		return true;
	}

	/** Whether the item asks for a red dot; none of the items does unless it says so. */
	public boolean hasRedDot() {
		return false;
	}

	/**
	 * The wallpaper argument is not stored; subclasses use it only for their own initial icon
	 * state.
	 */
	public MenuItem2(Wallpaper wallpaper) {

	}
}
