package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.entity.Wallpaper;

/**
 * 轮播策略
 */
abstract class CarouselStrategy {
	/**
	 * 添加一张壁纸
	 * @param wallpaper
	 */
	abstract void addWallpaper(Wallpaper wallpaper);
	
	/**
	 * 从轮播列表删除一张壁纸
	 * @param wallpaper
	 */
	abstract void removeWallpaper(Wallpaper wallpaper);
	
	/**
	 * 刷新一张壁纸
	 * @param wallpaper
	 */
	abstract void refreshWallpaper(Wallpaper wallpaper);
	
	/**
	 * 更新一张壁纸
	 * @param wallpaper
	 */
	abstract void updateWallpaper(Wallpaper wallpaper, boolean isChanged);
	
	/**
	 * 按照自己的规则来获取下一张壁纸 
	 * 
	 * @return 可轮播的下一张壁纸
	 */
	abstract Wallpaper nextWallpaper(Wallpaper lastWallpaper);
	
	/**
	 * 按照规则获得下一张壁纸
	 * @return
	 */
	abstract Wallpaper getWallpaperByRule(Wallpaper lastWallpaper);
	
	/**
	 * 判断轮播列表是否为空
	 * @return
	 */
	abstract boolean isEmpty();
	
	/**
	 * 设置壁纸显示失败
	 * @param wallpaperId
	 */
	abstract void markShowFailed(long wallpaperId);
	
	/**
	 * Hook called when a wallpaper is chosen. The default does nothing, and subclasses override it
	 * to track selection.
	 */
	void onWallpaperSelected(Wallpaper wallpaper){}
}
