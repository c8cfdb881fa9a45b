/*
 * Turns BaseAppFragment into a list of system apps. It keeps only packages with the FLAG_SYSTEM
 * bit set, hides batch uninstall, and records a statistics event each time the fragment becomes
 * visible.
 */
package com.quatalio.app.android.timelyInfo.apk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.utils.Statistics;

public class SystemAppFragment extends BaseAppFragment {

	@Override
	protected boolean isSystemApp() {
		return true;
	}

	@Override
	protected boolean initDataCondition(PackageInfo pkgInfo) {
		// Bitmask test: any package whose application flags include FLAG_SYSTEM passes.
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	@Override
	protected boolean showBatchUninstall() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return "FileManager_SystemAppFragment";
	}
	
	 @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {
	        super.setUserVisibleHint(isVisibleToUser);
	        // The event is logged on every transition to visible, using mActivity inherited from
	        // the base class.
	        if (isVisibleToUser) {
	            Log.d(getLogTag(), "visiable");
	            Statistics.onEvent(mActivity, "\u7cfb\u7edf\u5e94\u7528");
	        } else {
	            Log.d(getLogTag(), "invisiable");
	        }
	    }
	

	public SystemAppFragment() {
		super();
	}

	/**
	 * Passes the sort-change listener and position straight to the base constructor.
	 */
	public SystemAppFragment(onSortTypeChangeListener onSortTypeChangeListener,
			int position) {
		super(onSortTypeChangeListener, position);
	}
}
