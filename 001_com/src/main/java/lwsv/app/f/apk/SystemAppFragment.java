/*
 * Narrows BaseAppFragment to system apps: only packages whose flags include FLAG_SYSTEM pass the
 * data filter, batch uninstall is off, and the fragment reports itself as a system-app list.
 * Becoming visible records a statistics event.
 */
package lwsv.app.f.apk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import lwsv.app.f.utils.Statistics;

public class SystemAppFragment extends BaseAppFragment {

    /**
     * Passes the sort listener and the starting sort type to the base class; the no-argument
     * constructor lets the framework re-create the fragment.
     */
    public SystemAppFragment(onSortTypeChangeListener onSortTypeChangeListener, int sortType) {
        super(onSortTypeChangeListener, sortType);
    }
    public SystemAppFragment() {
    }

    @Override
    protected String getLogTag() {
        return "FileManager_SystemAppFragment";
    }

    @Override
    protected boolean initDataCondition(PackageInfo pak) {
        // Bitwise test on the FLAG_SYSTEM bit alone; any package with that bit set is kept,
        // whatever its other flags.
        return (pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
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
        if (isVisibleToUser) {
            Log.d(getLogTag(), "visiable");
            Statistics.onEvent(mActivity, "\u7cfb\u7edf\u5e94\u7528");
        } else {
            Log.d(getLogTag(), "invisiable");
        }
    }
    
}
