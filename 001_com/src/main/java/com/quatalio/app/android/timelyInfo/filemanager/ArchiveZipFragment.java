/*
 * Archive page for the Archive_Zip category, which getType hands to ArchiveFragment. Each time the
 * page becomes visible to the user it logs this and sends a ZIP category event to Statistics with
 * the host activity. Hiding the page only logs.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.util.Log;

import com.quatalio.app.android.timelyInfo.utils.Statistics;

public class ArchiveZipFragment extends ArchiveFragment {

    public static final String TAG = "FileManager_ArchiveZipFragment";

    @Override
    protected FileCategoryHelper.FileCategory getType() {
        return FileCategoryHelper.FileCategory.Archive_Zip;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.d(TAG, "visiable");
            Statistics.onEvent(mActivity, "ZIP分类");
        } else {
            Log.d(TAG, "invisiable");
        }
    }
}
