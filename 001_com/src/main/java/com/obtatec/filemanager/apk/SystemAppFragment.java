/*
 * Limits BaseAppFragment to packages whose applicationInfo has the FLAG_SYSTEM bit, hides batch
 * uninstall and reports itself as the system app list. A statistics event is recorded each time
 * the fragment becomes visible to the user.
 */
package com.obtatec.filemanager.apk;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.obtatec.filemanager.utils.Statistics;

/**
 * 系统应用，继承BaseAppFragment,限定显示数据范围
 * 
 */
public class SystemAppFragment extends BaseAppFragment {
	public SystemAppFragment() {
	}

	public SystemAppFragment(onSortTypeChangeListener listener, int sortType) {
		super(listener, sortType);
	}

	@Override
	protected String getLogTag() {
		return "FileManager_SystemAppFragment";
	}

	@Override
	protected boolean initDataCondition(PackageInfo packageInfo) {
		// A package is kept when the FLAG_SYSTEM bit is set in its flags, whatever the other bits
		// are.
		return (packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) != 0;
	}

	@Override
	protected boolean showBatchUninstall() {
		return false;
	}

	@Override
	protected boolean isSystemApp() {
		return true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The event is recorded only on the change to visible; becoming hidden just logs.
		if (isVisibleToUser) {
			Log.d(getLogTag(), "visiable");
			Statistics.onEvent(mActivity, "系统应用");
		} else {
			Log.d(getLogTag(), "invisiable");
		}
	}
}
