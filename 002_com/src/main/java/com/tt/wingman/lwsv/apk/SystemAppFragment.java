/*
 * A BaseAppFragment variant that keeps only packages flagged as system apps, turns batch uninstall
 * off, reports itself as a system-app list, and logs a statistics event each time it becomes
 * visible.
 */
package com.tt.wingman.lwsv.apk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.Statistics;

public class SystemAppFragment extends BaseAppFragment {

    /**
     * Empty constructor so the framework can re-create the fragment.
     */
    public SystemAppFragment() {

    }

    public SystemAppFragment(onSortTypeChangeListener listener, int curType) {
        super(listener, curType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d(getLogTag(), "visiable");
            Statistics.onEvent(mActivity, "系统应用");
        } else {
            Log.d(getLogTag(), "invisiable");
        }
    }

    @Override
    protected String getLogTag() {
        return "FileManager_SystemAppFragment";
    }

    @Override
    protected boolean showBatchUninstall() {
        return false;
    }

    @Override
    protected boolean initDataCondition(PackageInfo packageInfo) {
        // Bitwise test on FLAG_SYSTEM: any flags value with that bit set passes.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    protected boolean isSystemApp() {
        return true;
    }
}
