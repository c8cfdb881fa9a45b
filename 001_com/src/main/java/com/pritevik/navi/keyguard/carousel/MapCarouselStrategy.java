/*
 * Keeps business wallpapers in a map keyed by wallpaper id and picks the next one at random. Each
 * pick is weighted by how many more showings that wallpaper still expects. add, refresh and update
 * keep only business wallpapers in the map. Selection builds a list that repeats each eligible id
 * by its remaining count, drops the previous wallpaper, draws a random entry and marks the chosen
 * wallpaper as shown.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用HashMap 进行轮播
 */
class MapCarouselStrategy extends CarouselStrategy {
	/**
	 * Keyed by getWallpaperId; a wallpaper enters only when isBussinessWallpaper is true at the
	 * time it is added, refreshed or updated.
	 */
	final Map<Long, Wallpaper> wallpapers = new HashMap<Long, Wallpaper>();
	
	/**
	 * 从{@code list}中删除{@code wallpaper}
	 * @param list
	 * @param wallpaper
	 * @return 如果存在怎{@code list}删除，返回真
	 */
	private boolean removeFromOrder(List<Long> list, Wallpaper wallpaper) {
		boolean result = false;
		if (wallpaper == null) {
			return result;
		}
		
		long wallpaperId = wallpaper.getWallpaperId();
		// Walks backwards so removing by index skips no entries; every copy is removed, not just
		// one.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (wallpaperId == list.get(i).longValue()) {
				list.remove(i);  // 删除
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取一个Bussiness 的壁纸
	 * @param wallpaperId
	 * @return
	 */
	private Wallpaper getBusinessWallpaper(long wallpaperId) {
	    Wallpaper wallpaper = wallpapers.get(wallpaperId);
	    // The id always comes from the order list or from a last wallpaper that was in it, so the
	    // map holds it.
	    wallpaper.setBussinessWallpperShow();
		return wallpaper;
	}
	
	@Override
	public Wallpaper getWallpaperByRule(Wallpaper lastWallpaper) {
		List<Long> currentOrderList = buildOrderList();
		if (currentOrderList.isEmpty()) {
		    DebugLogUtil.d("CarouselBussiness", "---getWallpaperByRule---currentOrderList.isEmpty()");
			return null;
		}
		
		// Dropping every copy of the last wallpaper avoids a repeat while another is eligible; ids
		// [A, A, B] with last A leave [B].
		boolean samePre = removeFromOrder(currentOrderList, lastWallpaper);
		DebugLogUtil.d("CarouselBussiness", "---getWallpaperByRule---currentOrderList.size() =  " + currentOrderList.size());
		
		Wallpaper next = null;
		long wallpaperId;
		// If the last wallpaper was the only eligible one it is shown again; a null or ineligible
		// last wallpaper removes nothing, so this branch is skipped.
		if (samePre && currentOrderList.isEmpty()) {
		    wallpaperId = lastWallpaper.getWallpaperId();
		} else {
	        int randomIndex = CarouselFactory.randomIndex(currentOrderList.size());
		    wallpaperId = currentOrderList.get(randomIndex).longValue();
		}
		
		next = getBusinessWallpaper(wallpaperId);
		return next;
	}
	
	@Override
	Wallpaper nextWallpaper(Wallpaper lastWallpaper) {
		return getWallpaperByRule(lastWallpaper);
	}
	
	@Override
	void refreshWallpaper(Wallpaper wallpaper) {
		// Business wallpapers are stored or replaced and others removed, the same as in
		// updateWallpaper.
		if (wallpaper.isBussinessWallpaper()) {
			wallpapers.put(wallpaper.getWallpaperId(), wallpaper);
		} else {
			wallpapers.remove(wallpaper.getWallpaperId());
		}
	}

	/**
	 * 从轮播列表中删除该壁纸
	 */
	@Override
	void removeWallpaper(Wallpaper wallpaper) {
		wallpapers.remove(wallpaper.getWallpaperId());
	}
	
	/**清空轮播列表**/
	void clearAll() {
		wallpapers.clear();
	}

	@Override
	void addWallpaper(Wallpaper wallpaper) {
		// Unlike refreshWallpaper, a non-business wallpaper is not removed here.
		if (wallpaper.isBussinessWallpaper()) {
			wallpapers.put(wallpaper.getWallpaperId(), wallpaper);
		}
	}

	@Override
	boolean isEmpty() {
		return wallpapers.isEmpty();
	}

	@Override
	void markShowFailed(long wallpaperId) {
		// Ids not in the map are ignored.
		Wallpaper wallpaper = wallpapers.get(wallpaperId);
		if (wallpaper == null) {
			return;
		}
		wallpaper.setBussinessWallpperShowFail();
	}

	/**
	 * 运营壁纸放入列表，否则从列表中删除
	 */
	@Override
	void updateWallpaper(Wallpaper wallpaper, boolean isChanged) {
		if (wallpaper.isBussinessWallpaper()) {
			wallpapers.put(wallpaper.getWallpaperId(), wallpaper);
		} else {
			wallpapers.remove(wallpaper.getWallpaperId());
		}
	}
	
	/**
	 * 形成轮播序列
	 * @return
	 */
	private List<Long> buildOrderList() {
		List<Long> orderList = new ArrayList<Long>();
		for (Map.Entry<Long, Wallpaper> longWallpaperEntry : wallpapers.entrySet()) {
			Wallpaper wallpaper = longWallpaperEntry.getValue();
			long wallpaperId = wallpaper.getWallpaperId();
			
			// 按剩余期望次数加入序列
			for (int i = 0; wallpaper.isInBussinessTimeAndWillShow() && i < wallpaper.getRemainExpect(); i++) {
				orderList.add(wallpaperId);
			}
		}
		
		return orderList;
	}
}
