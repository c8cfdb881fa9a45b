/*
 * Decides when to show the guide for a locked wallpaper and keeps the lock's stored records in
 * step with the database. Locking and unlocking go through WallpaperDBManager and then reset the
 * preference records: lock date, type, source, keep-locked date, and the show and slide counters.
 * shouldShowUnlockGuide reads those records and compares counts and days with rule values from an
 * int array chosen by the locked wallpaper's source. Before a keep-locked date exists it uses
 * exact first-lock rules, afterwards day and count rules. Once locked, it increments the counter
 * for the call's trigger.
 */
package com.pritevik.navi.keyguard.carousel;

import android.content.Context;

import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.data.AppPreferencesBase;
import com.pritevik.storylocker.db.storylocker.WallpaperDBManager;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.util.DateUtils;

/**
 * 处理 备份 解锁引导逻辑
 *
 */
public class LockerWallpaperManager {

	//单例持有者
	private static class LockerHolder {
		private static final LockerWallpaperManager instance = new LockerWallpaperManager();
	}

	public static LockerWallpaperManager getInstance() {
		return LockerHolder.instance;
	}

	private LockerWallpaperManager() {

	}

	//规则数组中的下标
	enum Rule_Index {

		/**
		 * Each constant is a position in the rule array: 0–6 are slide rules, 7–13 the matching
		 * show rules, and 14 the day count for automatic unlock.
		 */
		First_Current_First_Slide(0),
		First_Current_Other_Slide(1),
		First_Other_First_Slide(2),
		First_Other_Other_Slide(3),
		Locked_Day_Slide(4),
		Locked_Day_First_Slide(5),
		Locked_Day_Other_Slide(6),
		First_Current_First_Show(7),
		First_Current_Other_Show(8),
		First_Other_First_Show(9),
		First_Other_Other_Show(10),
		Locked_Day_Show(11),
		Locked_Day_First_Show(12),
		Locked_Day_Other_Show(13),
		Unlock_New_Day(14);

		private int index;

		private Rule_Index(int index) {
			this.index = index;
		}

		public int getIndex() {
			return this.index;
		}

		/**
		 * Changing the index alters the shared enum constant for every caller.
		 */
		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * Which user action triggered the check; it selects the show or slide rules and counter.
	 */
	public enum Rule_Type {
		Rule_On_Show,
		Rule_On_Slide
	}

	/**
	 * 是否显示设为锁定的引导
	 * @param context
	 * @param ruleType
	 * @return
	 */
	public boolean shouldShowUnlockGuide(Context context, Rule_Type ruleType) {

		boolean isLocked = isLocked();
		boolean isKeepLocked = isKeepLocked(context);
		DebugLogUtil.d("LockerWallpaperManager", "--isShowUnlockGuide--Rule_Type = " + ruleType +",isLocked = " + isLocked +",isKeepLocked = " + isKeepLocked);

		// Without a locked wallpaper nothing is counted, and getRuleValue, which needs a locked
		// wallpaper, is never reached.
		if (!isLocked) {
			return false;
		}

		boolean isShow = false;
		// Once a keep-locked date exists the periodic day and count rules apply; before that only
		// the exact first-lock counts do.
		if (isKeepLocked) {
			isShow = checkRuleByType(context, ruleType);
		} else {
			isShow = checkFirstLockedRule(context, ruleType);

			// 符合首次规则时记录持续锁定的日期
			if (isShow) {
				// Recording the date moves every later call onto checkRuleByType.
				markKeepLocked(context);
			}
		}

		/*
		检查完规则后，在此处统一调用计数
		 */
		switch (ruleType) {
			case Rule_On_Show:
			recordShowTimes(context);
			break;
			case Rule_On_Slide:
			recordSlide(context);
			break;
		}

		return isShow;
	}

	private boolean checkRuleByType(Context context, Rule_Type ruleType) {
		if (!isLockedDayRuleMet(context, ruleType)) {
			return false;
		}

		// Both the day rule and the count rule must pass.
		return checkTimesRule(context, ruleType);
	}

	/**
	 * 检查 show、滑动的次数规则
	 * @param context
	 * @param ruleType
	 * @return
	 */
	private boolean checkTimesRule(Context context, Rule_Type ruleType) {
		switch (ruleType) {
			case Rule_On_Show:
				long showTimes = getShowTimes(context);
				// The first count must equal its rule exactly; later counts pass on multiples, so
				// rule 5 passes at 5, 10 and 15.
				if (showTimes == 1) {
					return matchesRule(context, showTimes, Rule_Index.Locked_Day_First_Show);
				} else {
					return isModuloRuleMet(context, showTimes, Rule_Index.Locked_Day_Other_Show);
				}
			case Rule_On_Slide:
				long slideTimes = getSlideTimes(context);
				if (slideTimes == 1) {
					return matchesRule(context, slideTimes, Rule_Index.Locked_Day_First_Slide);
				} else {
					return isModuloRuleMet(context, slideTimes, Rule_Index.Locked_Day_Other_Slide);
				}
		}
		return false;
	}

	/**
	 * 检查 locked day 规则
	 * @param context
	 * @param type
	 * @return
	 */
	private boolean isLockedDayRuleMet(Context context, Rule_Type type) {
		// Slide is the default and Show overrides it.
		Rule_Index ruleType = Rule_Index.Locked_Day_Slide;
		switch (type) {
			case Rule_On_Show:
			ruleType = Rule_Index.Locked_Day_Show;
			break;
		}
		long ruleValue = getRuleValue(context, ruleType);

		// A missing rule gives -1 and zero would divide by zero, so both turn the guide off.
		if (ruleValue <= 0) {
			return false;
		}

		long lockedDays = getKeepLockedDays(context);

		// With rule 3 this passes on keep-locked days 3, 6 and 9.
		return lockedDays % ruleValue == 0;
	}

	private boolean checkFirstLockedRule(Context context, Rule_Type ruleType) {
		long times = -1;
		Rule_Index rule = Rule_Index.First_Current_First_Slide;
		// A lock set today picks the Current rules and an earlier one the Other rules; a count of
		// 1 picks First and any other count Other.
		boolean isLockedToday = isLockedToday(context);
		switch (ruleType) {
			case Rule_On_Show:
				times = getShowTimes(context);
				if (isLockedToday) {
					rule = times == 1 ? Rule_Index.First_Current_First_Show : Rule_Index.First_Current_Other_Show;
				} else {
					rule = times == 1 ? Rule_Index.First_Other_First_Show : Rule_Index.First_Other_Other_Show;
				}
				break;
			case Rule_On_Slide:
				times = getSlideTimes(context);
				if (isLockedToday) {
					rule = times == 1 ? Rule_Index.First_Current_First_Slide : Rule_Index.First_Current_Other_Slide;
				} else {
					rule = times == 1 ? Rule_Index.First_Other_First_Slide : Rule_Index.First_Other_Other_Slide;
				}
				break;
		}
		return isMatchLockedRule(context, times, rule);
	}

	/**
	 * 检查次数是否等于 locked first 规则
	 * @param context
	 * @param times
	 * @param rule
	 * @return
	 */
	private boolean isMatchLockedRule(Context context, long times, Rule_Index rule) {
		DebugLogUtil.d("LockerWallpaperManager", "--isMatchFirstLockedRule--times = " + times + ",ruleIndex = " + rule);
		// Plain equality, so each first-lock rule matches at one count only.
		return times == getRuleValue(context, rule);
	}

	/**
	 * 是否取模等于0
	 * @param context
	 * @param times
	 * @param ruleIndex
	 * @return
	 */
	private boolean isModuloRuleMet(Context context, long times, Rule_Index ruleIndex) {
		long ruleValue = getRuleValue(context, ruleIndex);
		if (ruleValue <= 0) {
			return false;
		}

		return times % ruleValue == 0;
	}

	/**
	 * 记录 显示次数
	 *
	 * @param context
	 */
	private void recordShowTimes(Context context) {
		AppPreferencesBase.addLockedWallpaperShowTimes(context);
	}

	/**
	 * 是否等于 规则时间
	 * @param context
	 * @param times
	 * @param index
	 * @return
	 */
	private boolean matchesRule(Context context, long times, Rule_Index index) {
		return getRuleValue(context, index) == times;
	}

	/**
	 * 是否加锁
	 * @return
	 */
	private boolean isLocked() {
		// The lock state comes from CarouselManager's locked wallpaper, not from the preferences.
		CarouselManager manager = CarouselManager.getInstance();

		Wallpaper wallpaper = manager.getLockedWallpaper();
		if (wallpaper != null) {
			return true;
		}

		return false;
	}

	/**
	 * 是否已记录持续锁定的日期
	 * @param context
	 * @return
	 */
	private boolean isKeepLocked(Context context) {
		long date = AppPreferencesBase.getKeepLockedWallpaperDate(context);
		// A stored 0 is read as no keep-locked date.
		return date != 0;
	}

	/**
	 * 是否当日新加锁
	 * @param context
	 * @return
	 */
	private boolean isLockedToday(Context context) {
		// Compares the stored lock day with today's day number from DateUtils.
		return AppPreferencesBase.getLockedWallpaperDate(context) == DateUtils.getCurrentDays();
	}

	/**
	 * 记录第一次加锁当天的时间
	 * @param context
	 */
	private void markKeepLocked(Context context) {
		AppPreferencesBase.setKeepLockedWallpaperDate(context);
	}

	/**
	 * 锁定壁纸 newRecord 为true时插入新记录，否则更新已有记录的锁定状态
	 * @param context
	 * @param wallpaper
	 * @return
	 */
	public boolean lockWallpaper(Context context, Wallpaper wallpaper, boolean newRecord) {
		WallpaperDBManager dbManager = WallpaperDBManager.getInstance(context);

		// Any existing lock is cleared first; if that fails, the new lock is not attempted.
		boolean isUnLocked = dbManager.unLockWallpaper();
		if (!isUnLocked) {
			return false;
		}

		boolean isLocked = newRecord ? dbManager.insertWallpaper(wallpaper) : dbManager.updateLocked(wallpaper);

		if (isLocked) {
			// Reported before the preferences are overwritten, because it reads the previous
			// lock's type and date.
			reportLockedDuration(context);
			AppPreferencesBase.setLockedWallpaperDate(context);
			AppPreferencesBase.setLockedWallpaperType(context, wallpaper.getType());
			AppPreferencesBase.setLockedWallpaperSource(context, wallpaper.getSource());
			// A new lock restarts the first-lock stage: keep-locked date and both counters are
			// cleared.
			AppPreferencesBase.clearKeepLockedWallpaperDate(context);
			AppPreferencesBase.clearLockedWallpaperShowTimes(context);
			AppPreferencesBase.clearLockedWallpaperSlideTimes(context);
		}

		return isLocked;
	}

	/**
	 * 解锁 并清除所有锁定相关的记录
	 * @param context
	 * @return
	 */
	public boolean unlockWallpaper(Context context) {
		WallpaperDBManager dbManager = WallpaperDBManager.getInstance(context);
		boolean isUnlocked = dbManager.unLockWallpaper();
		if (isUnlocked) {
			// Reported before clearing for the same reason as in lockWallpaper.
			reportLockedDuration(context);
			AppPreferencesBase.clearLockedWallpaperDate(context);
			AppPreferencesBase.clearLockedWallpaperType(context);
			AppPreferencesBase.clearLockedWallpaperSource(context);
			AppPreferencesBase.clearKeepLockedWallpaperDate(context);
			AppPreferencesBase.clearLockedWallpaperShowTimes(context);
			AppPreferencesBase.clearLockedWallpaperSlideTimes(context);
		}
		return isUnlocked;
	}

	/**
	 * 上报锁定时长
	 * @param context
	 */
	private void reportLockedDuration(Context context) {
		//类型0 按网络壁纸上报，类型1和3 按本地壁纸上报
		int type = AppPreferencesBase.getLockedWallpaperType(context);
		switch (type) {
			case 0:
				// Days are today minus the lock day plus one, at least 1; locked on day 100 and
				// reported on day 102 gives 3. Types other than 0, 1 and 3 are not reported.
				int valueWeb = Math.max(1, (int)(DateUtils.getCurrentDays() - AppPreferencesBase.getLockedWallpaperDate(context) + 1));
				HKAgent.onEventByTime(context, 118, valueWeb);
				DebugLogUtil.d("LockerWallpaperManager", "eventStatistics valueWeb = " + valueWeb);
				break;
			case 1:
			case 3:
				int valuelocal = Math.max(1, (int)(DateUtils.getCurrentDays() - AppPreferencesBase.getLockedWallpaperDate(context) + 1));
				HKAgent.onEventByTime(context, 117, valuelocal);
				DebugLogUtil.d("LockerWallpaperManager", "eventStatistics valuelocal = " + valuelocal);
				break;
			default:
				break;
		}
	}

	/**
	 *
	 * 壁纸是否被锁定了n天 例如第二天的时候 就是 2
	 * @param context
	 * @return
	 */
	public long getLockedDays(Context context) {
		if (!isLocked()) {
			return 0;
		}
		// The lock day itself counts as day 1.
		return (DateUtils.getCurrentDays() - AppPreferencesBase.getLockedWallpaperDate(context) + 1);
	}

	/**
	 *
	 * 首次被锁定，到现在被锁定了n天 例如第二天的时候 就是 2
	 * @param context
	 * @return
	 */
	public long getKeepLockedDays(Context context) {
		if (!isLocked()) {
			return 0;
		}
		return (DateUtils.getCurrentDays() - AppPreferencesBase.getKeepLockedWallpaperDate(context) + 1);
	}

	// 锁定天数达到规则设定的天数时解锁
	public void unlockIfNewDay(Context context) {
		if (!isLocked()) {
			return;
		}

		// A missing rule gives -1, so a value of -1 or 0 turns off automatic unlock.
		long ruleValue = getRuleValue(context, Rule_Index.Unlock_New_Day);
		if (ruleValue <= 0) {
			return;
		}

		// With rule 2 and a lock set on day 10, day 11 gives 2 and unlocks.
		if (getLockedDays(context) >= ruleValue) {
			unlockWallpaper(context);
		}
	}

	/**
	 * 记录 滑动次数
	 * @param context
	 */
	private void recordSlide(Context context) {
		AppPreferencesBase.addLockedWallpaperSlideTimes(context);
	}

	/**
	 * 次数 默认 会记录当前时间
	 * @param context
	 */
	private long getShowTimes(Context context) {
		// Every read also stamps the guide date as a side effect.
		AppPreferencesBase.setGuideUnlockedWallpaperDate(context);
		return AppPreferencesBase.getLockedWallpaperShowTimes(context);
	}

	/**
	 * 滑动次数 默认 会记录当前时间
	 *
	 * @param context
	 */
	private long getSlideTimes(Context context) {
		AppPreferencesBase.setGuideUnlockedWallpaperDate(context);
		return AppPreferencesBase.getLockedWallpaperSlideTimes(context);
	}

	/**
	 * 根据当前壁纸来源 以及规则索引 返回参数
	 * @param context
	 * @param index
	 * @return
	 */
	private long getRuleValue(Context context, Rule_Index index) {
		CarouselManager manager = CarouselManager.getInstance();
		Wallpaper wallpaper = manager.getLockedWallpaper();
		int[] rule = null;
		// Every caller checks isLocked first, since a missing locked wallpaper would fail here;
		// sources 1 and 2 use local rules, 3 theme rules, any other network rules.
		switch (wallpaper.getSource()) {
			case 1:
			case 2:
			rule = AppPreferencesBase.getLocalLockedRule(context);
			break;
			case 3:
			rule = AppPreferencesBase.getThemeLockedRule(context);
			break;
			default:
			rule = AppPreferencesBase.getNetworkLockedRule(context);
			break;
		}

		int ruleIndex = index.getIndex();
		// Returns -1 when there is no array or it is too short; a 14-element array has no
		// Unlock_New_Day value.
		if (rule == null || rule.length < ruleIndex + 1) {
			return -1;
		}

		return rule[ruleIndex];
	}
}
