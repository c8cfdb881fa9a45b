/*
 * Keeps two process-wide counters, images shown and detail-link clicks, and turns them into a
 * weighted score that decides whether another request is worth making. The counters live in static
 * fields. loadCounts, saveCounts and resetCounts move them to and from shared preferences on
 * NotImmediateWorkerPool, so their effect lands later, not when the call returns. Weights and
 * thresholds come from the ServerRateConfig singleton.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;

import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.sharepreference.KeyguardSingleProcessBaseSharePreference;
import com.pritevik.storylocker.thread.NotImmediateWorkerPool;
import com.pritevik.storylocker.thread.Worker;

public class ExposureCounter {

	/*埋点 展示的图片总数合*/
	private static int showWallpaperNumber;
	/*埋点 点击详情查看数的总和*/
	private static int clickDetailsLinkCount;

	/**
	 * The flag is only stored and returned here; no method in this class reads it.
	 */
	private static boolean enabled;

	public static void incrementClickCount() {
		clickDetailsLinkCount++;
	}

	public static boolean isNeedRequest(Context context) {
		// True when the score reaches the threshold. With view rate 0.5, 10 shows, click rate 2
		// and 3 clicks, the score is 11, so a time-span rate of 10 gives true and 12 gives false.
		return !(computeScore(context) < ServerRateConfig.getInstance(context).getTimeSpanRate());
	}

	public static void incrementShowCount() {
		showWallpaperNumber++;
	}

	public static void loadCounts(final Context context) {
		Worker worker = new Worker() {

			@Override
			protected void runTask() {
				// The current in-memory values serve as defaults, so a missing key keeps whatever
				// has been counted so far.
				showWallpaperNumber = KeyguardSingleProcessBaseSharePreference.getIntSharedConfig(context, "com.android.navi.keyguard_preferences", "SHOW_WALLPAPER_NUMBER", showWallpaperNumber);
				clickDetailsLinkCount = KeyguardSingleProcessBaseSharePreference.getIntSharedConfig(context, "com.android.navi.keyguard_preferences", "CLICK_DETAILS_LINK", clickDetailsLinkCount);
			}

		};
		NotImmediateWorkerPool.getInstance().execute(worker);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void saveCounts(final Context context) {
		Worker worker = new Worker() {

			@Override
			protected void runTask() {
				KeyguardSingleProcessBaseSharePreference.setIntSharedConfig(context, "com.android.navi.keyguard_preferences", "SHOW_WALLPAPER_NUMBER", showWallpaperNumber);
				KeyguardSingleProcessBaseSharePreference.setIntSharedConfig(context, "com.android.navi.keyguard_preferences", "CLICK_DETAILS_LINK", clickDetailsLinkCount);
			}

		};
		NotImmediateWorkerPool.getInstance().execute(worker);
	}

	public static int countNotExposed(WallpaperList wallpaperList) {
		int result = 0;
		for (int i = 0; i < wallpaperList.size(); i++) {
			// An exposure count of zero or less counts as never shown.
			if (wallpaperList.get(i).getExposureCount() <= 0) {
				result++;
			}
		}
		return result;
	}
	
	public static void resetCounts(final Context context) {
		Worker worker = new Worker() {

			@Override
			protected void runTask() {
				// The fields are zeroed only when the task runs, not when resetCounts returns.
				showWallpaperNumber = 0;
				clickDetailsLinkCount = 0;
				KeyguardSingleProcessBaseSharePreference.clearShareParerenceValue(context, "com.android.navi.keyguard_preferences", "SHOW_WALLPAPER_NUMBER");
				KeyguardSingleProcessBaseSharePreference.clearShareParerenceValue(context, "com.android.navi.keyguard_preferences", "CLICK_DETAILS_LINK");
			}

		};
		NotImmediateWorkerPool.getInstance().execute(worker);
	}

	/**
	 * @param context
	 * @param wallpaperList
	 * @return 2 if both conditions hold, 0 or 1 if only one holds, -1 otherwise
	 */
	public static int computeState(Context context,
			WallpaperList wallpaperList) {
		boolean needRequest = isNeedRequest(context);
		// The list counts as having few unexposed images when their number is at most the server's
		// upload count.
		boolean fewUnexposed = countNotExposed(wallpaperList) <= ServerRateConfig.getInstance(context).getUploadCount();
		if (needRequest && fewUnexposed) {
			return 2;
		} else if (needRequest) {
			return 0;
		} else if (fewUnexposed) {
			return 1;
		} else {
			return -1;
		}
	}

	public static double computeScore(Context context) {
		// Each call reads the live counters and both rates again; nothing is cached.
		return ServerRateConfig.getInstance(context).getViewRate() * showWallpaperNumber
				+ ServerRateConfig.getInstance(context).getClickRate() * clickDetailsLinkCount;
	}

	public static void setEnabled(boolean b) {
		enabled = b;
	}
}
