/*
 * Reads the app's current version code and the version code kept in DataReserve, caching each in a
 * static field on first read, and saves the current code when the two differ.
 */
package com.pritevik.navi.keyguard.contrast;

import android.content.Context;
import android.text.TextUtils;

import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.data.DataReserve;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.AppOperateUtils;

import java.io.File;

public class VersionCheckHelper {
	private static String dataPath = "";
	/**
	 * -1 means not read yet; after the first getStoredVersion call, this field keeps that value
	 * for the rest of the process, even after saveVersionIfChanged stores a newer code.
	 */
	private static int storyVersion = -1;
	private static int apkVersion = -1;

	public static String getDataPath(Context context) {
		// With no context or no package name, the last path built is returned unchanged.
		if (context == null) {
			return dataPath;
		}

		String packageName = context.getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return dataPath;
		}
		dataPath = Global.getDataDataPath() + packageName + "/databases/";
		return dataPath;
	}

	public static int getCurrentVersion(Context context) {
		if (-1 == apkVersion) {
			final String packageName = context.getPackageName();
			apkVersion = AppOperateUtils.getApkVersionCode(context, packageName);
		}
		return apkVersion;
	}

	public static int getStoredVersion(Context context) {
		// nothing stored yet: existing old data is taken as version 1
		if (-1 == storyVersion) {
			storyVersion = DataReserve.acquireStoryLockerVersionCode();
			if (storyVersion == 0) {
				if (DataReserve.containsOldVersionKey()) {
					DataReserve.removeOldVersionKey();
					storyVersion = 1;
					DataReserve.storeStoryLockerVersionCode(storyVersion);
				} else {
					File file = new File(VersionCheckHelper.getDataPath(context));
					if (file.exists()) {
						storyVersion = 1;
						DataReserve.storeStoryLockerVersionCode(storyVersion);
					}
				}
			}
		}
		return storyVersion;
	}

	public static void saveVersionIfChanged(Context context) {
		int pre = getStoredVersion(context);
		int cur = getCurrentVersion(context);
		DebugLogUtil.d("VersionCheckHelper", String.format("VersionCheck preVersion:%d, curVersion:%d", pre, cur));
		// A current code of 0 is never saved; for example, pre 1 and cur 7 stores 7, while pre 0
		// and cur 0 stores nothing.
		if (cur != 0 && cur != pre) {
			DataReserve.storeStoryLockerVersionCode(cur);
		}
	}
}
