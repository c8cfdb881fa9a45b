/*
 * Orders wallpapers for display. sortWallpapers removes the current selection from the caller's
 * list and splits the rest into commercial, dynamic, unexposed and exposed lists. It then spreads
 * the commercial wallpapers, and after them the dynamic ones, into the exposed or unexposed list
 * at a random start and a fixed spacing. The result is the exposed list, then the current
 * selection, then the unexposed list. The four lists are instance fields that keep growing across
 * calls, so each sort needs a fresh instance.
 */
package com.pritevik.navi.keyguard;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.entity.WallpaperList;

import java.util.Iterator;
import java.util.Random;

public class WallpaperSortHelper {
	
	private WallpaperList normalWallpapers = new WallpaperList();
	private WallpaperList exposedWallpapers = new WallpaperList();
	private WallpaperList dynamicWallpapers = new WallpaperList();
	private WallpaperList commercialWallpapers = new WallpaperList();
	
	private void distributeWallpapers(WallpaperList datas,Wallpaper currentSelectApk){
		// Mutates the caller's list; commercial takes precedence over dynamic, and isExposure then
		// chooses between the two plain lists.
		datas.remove(currentSelectApk);
		for(Iterator<Wallpaper> it = datas.iterator();it.hasNext();){
			Wallpaper data = it.next();
			if( data.isCommercialWallpaper() ){
				commercialWallpapers.add(data);
			}else if( data.isDynamicWallpaper() ){
				dynamicWallpapers.add(data);
			}else if(!data.isExposure()){
				normalWallpapers.add(data);
			}else{
				exposedWallpapers.add(data);
			}
		}
	}
	
	private void insertSpecialWallpapers(WallpaperList specialWallpapers){
		if( specialWallpapers.isEmpty() ){
			DebugLogUtil.d("KeyguardWallpaperSorHelper", "don't need separate, no this special wallpaper.");
			return;
		}
		
		//特殊壁纸插入的开始位置
		int exposureBeginFlag;
		//特殊壁纸插入的间隔
		int exposureInterval;
		int unExposureBeginFlag;
		int unExposureInterval;
		
		// Spacing and start are computed separately for the exposed and unexposed lists, each from
		// that list's size, its force-view count and how many specials belong to it.
		int exposureCnt = exposedWallpapers.size();
		int exposureForceViewCnt = countForceViewWallpapers(exposedWallpapers);
		int exposureSpecialCnt = countExposedWallpapers(specialWallpapers);
		exposureInterval = getSpecialWallpaperInterval(exposureCnt, exposureForceViewCnt, exposureSpecialCnt);
		exposureBeginFlag = getSuitBeginInsertIndex(exposureForceViewCnt, exposureSpecialCnt, exposureInterval);
		DebugLogUtil.d("KeyguardWallpaperSorHelper", "exposureFlag = "+exposureBeginFlag);
		
		int specialWallpaperCnt = specialWallpapers.size();
		int unExposureCnt = normalWallpapers.size();
		int unExposureForceCnt = countForceViewWallpapers(normalWallpapers);
		int unExposureSpecialCnt = specialWallpaperCnt - exposureSpecialCnt;
		unExposureInterval = getSpecialWallpaperInterval(unExposureCnt,unExposureForceCnt,unExposureSpecialCnt);
		unExposureBeginFlag = getSuitBeginInsertIndex(unExposureForceCnt,unExposureSpecialCnt,unExposureInterval);
		DebugLogUtil.d("KeyguardWallpaperSorHelper", "unexposureFlag = "+unExposureBeginFlag);
		
		// Each insert moves that list's position by interval + 1 to step past the new item; start
		// 2 with interval 3 inserts at 2, 6 and 10.
		for( int i = 0; i < specialWallpaperCnt; i++ ){
			Wallpaper commercialWallpaper = specialWallpapers.get(i);
			boolean isExposure = commercialWallpaper.isExposure();
			if( !isExposure ){
				insertWallpaper(commercialWallpaper, unExposureBeginFlag, isExposure);
				unExposureBeginFlag = unExposureBeginFlag + unExposureInterval + 1;
			}else{
				insertWallpaper(commercialWallpaper, exposureBeginFlag, isExposure);
				exposureBeginFlag = exposureBeginFlag + exposureInterval + 1;
			}
		}
	}
	
	public WallpaperList sortWallpapers(WallpaperList datas,Wallpaper currentSelectApk){
		WallpaperList wallpapers = new WallpaperList();
		if( datas == null || datas.isEmpty() ){
			DebugLogUtil.d("KeyguardWallpaperSorHelper", "datas is empty.");
			return wallpapers;
		}
		
		// Commercial wallpapers go in first, so the dynamic spacing is computed on lists that
		// already contain them.
		distributeWallpapers(datas, currentSelectApk);
		insertSpecialWallpapers(commercialWallpapers);
		insertSpecialWallpapers(dynamicWallpapers);
		wallpapers = mergeWallpapers(currentSelectApk);
		return wallpapers;
	}
	
	private void insertWallpaper(Wallpaper wallpaper,int position,boolean isExposure){
		if( !isExposure ){
			// Positions past the end are clamped to the size, turning the insert into an append
			// instead of throwing.
			int beyoundBorder = normalWallpapers.size();
			if( position > beyoundBorder ){
				position = beyoundBorder;
			}
			normalWallpapers.add(position,wallpaper);
		}else{
			int beyoundBorder = exposedWallpapers.size();
			if( position > beyoundBorder ){
				position = beyoundBorder;
			}
			exposedWallpapers.add(position, wallpaper);
		}
	}
	
	/**
	 * Returns forceWallpaperCnt plus a random offset from 0 to interval; 2 force-view items and
	 * interval 3 give a start between 2 and 5, and no specials give 2.
	 */
	private int getSuitBeginInsertIndex(int forceWallpaperCnt,int specialCnt,int interval){
		if( specialCnt == 0 ){
			DebugLogUtil.d("KeyguardWallpaperSorHelper", "getSuitBeginInsertIndex no specialCnt.");
			return forceWallpaperCnt;
		}
		int randomCnt = interval+1;
		Random random = new Random();
		int randomIndex = random.nextInt(randomCnt);
		return forceWallpaperCnt + randomIndex;
	}
	
	/**
	 * Divides the non-force-view count by the special count, subtracts one on exact division and
	 * never goes below 1; 10 and 3 give 3, 9 and 3 give 2, 2 and 5 give 1, and zero specials
	 * return the force-view count.
	 */
	private int getSpecialWallpaperInterval(int wallpaperCnt,int forceViewWallpaperCnt,int specialWallpaperCnt){
		if( specialWallpaperCnt == 0 ){
			DebugLogUtil.d("KeyguardWallpaperSorHelper", "getSpecialWallpaperInterval no specialCnt.");
			return forceViewWallpaperCnt;
		}
		int result = 0;
		int normalCnt = wallpaperCnt - forceViewWallpaperCnt;
		boolean isIntegerDevision = (normalCnt % specialWallpaperCnt) == 0;
		int interval = normalCnt / specialWallpaperCnt;
		result = isIntegerDevision ? interval-1 : interval;
		if (result < 1) {
			DebugLogUtil.d("KeyguardWallpaperSorHelper",
					"getspecialWallpaperInterval interval = MIN_INTERVAL.");
			result = 1;
		}
		return result;
	}
	
	private int countForceViewWallpapers(WallpaperList datas){
		int result = 0;
		Wallpaper wallpaper = null;
		for(Iterator<Wallpaper> it = datas.iterator();it.hasNext();){
			wallpaper = it.next();
			if( wallpaper.getForceViewCount() > 0 ){
				result++;
			}
		}
		return result;
	}
	
	private int countExposedWallpapers(WallpaperList datas){
		int result = 0;
		Wallpaper wallpaper;
		for(Iterator<Wallpaper> it = datas.iterator();it.hasNext();){
			wallpaper = it.next();
			if( wallpaper.isExposure() ){
				result++;
			}
		}
		return result;
	}
	
	private WallpaperList mergeWallpapers(Wallpaper wallpaper){
		WallpaperList mergeDatas = new WallpaperList();
		mergeDatas.addAll(exposedWallpapers);
		/**
		 * 把当前使用的壁纸添加到新列表中
		 */
		mergeDatas.add(wallpaper);
		mergeDatas.addAll(normalWallpapers);
		return mergeDatas;
	}
}
