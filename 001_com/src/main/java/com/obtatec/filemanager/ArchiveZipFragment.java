/*
 * Variant of ArchiveFragment listing the Archive_Zip category; each time it becomes visible, after
 * the base class has handled the hint, it logs and sends a statistics event with a ZIP label.
 */
package com.obtatec.filemanager;

import android.util.Log;

import com.obtatec.filemanager.utils.Statistics;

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
