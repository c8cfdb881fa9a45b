/*
 * Specializes BaseAppFragment for system apps: it keeps packages whose application flags include
 * FLAG_SYSTEM, turns off batch uninstall, and logs and records a statistics event each time the
 * page becomes visible.
 */
package com.quatalio.wingman.lwsv.apk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.quatalio.wingman.lwsv.utils.Statistics;

/**
 * 系统应用
 */
public class SystemAppFragment extends BaseAppFragment {
    @Override
    protected String getLogTag() {
        return "FileManager_SystemAppFragment";
    }

    @Override
    protected boolean isSystemApp() {
        return true;
    }

    @Override
    protected boolean showBatchUninstall() {
        return false;
    }

    public SystemAppFragment() {
        super();
    }

    /**
     * Passes the sort-type listener and the initial sort type to the base class.
     */
    public SystemAppFragment(onSortTypeChangeListener listener, int sortType) {
        super(listener, sortType);
    }

    @Override
    protected boolean initDataCondition(PackageInfo pi) {
        // A package passes when the FLAG_SYSTEM bit is set in its application flags.
        return (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            Log.d(getLogTag(), "visiable");
            Statistics.onEvent(mActivity,"系统应用");

        }else {
            Log.d(getLogTag(), "invisiable");
        }
    }
}
