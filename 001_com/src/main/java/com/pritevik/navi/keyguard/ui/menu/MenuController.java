/*
 * Operations a keyguard menu host exposes: show, hide, wallpaper refresh and back-key handling.
 */
package com.pritevik.navi.keyguard.ui.menu;

import com.pritevik.storylocker.entity.Wallpaper;

public interface MenuController {

	void addMenus();

	void removeMenus(boolean withAnim);

	void updateWallpaper(Wallpaper wp);

	boolean handleBackKey(boolean animate);

}
