/*
 * Shows the RAR archive category. The inherited list, loading and callbacks are reused and only
 * the queried category differs; each time the page becomes visible, a statistics event is
 * recorded.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.util.Log;

import com.quatalio.app.android.timelyInfo.utils.Statistics;

public class ArchiveRarFragment extends ArchiveFragment {
    public static final String TAG = "FileManager_ArchiveRarFragment";

    @Override
    protected FileCategoryHelper.FileCategory getType() {
        return FileCategoryHelper.FileCategory.Archive_Rar;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d(TAG, "visiable");
            Statistics.onEvent(mActivity, "RAR分类");
        } else {
            Log.d(TAG, "invisiable");
        }
    }

}
