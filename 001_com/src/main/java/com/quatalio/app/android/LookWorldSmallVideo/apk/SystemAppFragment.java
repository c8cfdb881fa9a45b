/*
 * Variant of BaseAppFragment that lists only packages whose application flags include FLAG_SYSTEM.
 * It turns off batch uninstall and reports itself as the system list. It also logs and records a
 * statistics event each time it becomes visible.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.utils.Statistics;

public class SystemAppFragment extends BaseAppFragment
{

    public SystemAppFragment()
    {
        super();
    }

    public SystemAppFragment(onSortTypeChangeListener listener, int position)
    {
        super(listener, position);
    }

    @Override
    protected String getLogTag()
    {
        return "FileManager_SystemAppFragment";
    }

    @Override
    protected boolean showBatchUninstall()
    {
        return false;
    }

    @Override
    protected boolean initDataCondition(PackageInfo pkgInfo)
    {
        ApplicationInfo info = pkgInfo.applicationInfo;
        // FLAG_SYSTEM is tested as a bit, so other flags set alongside it do not matter.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    protected boolean isSystemApp()
    {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible records a statistics event; becoming hidden is logged only.
        if (isVisibleToUser)
        {
            Log.d(getLogTag(), "visiable");
            
            Statistics.onEvent(mActivity, "系统应用");
        }
        else
        {
            Log.d(getLogTag(), "invisiable");
        }
    }

}
