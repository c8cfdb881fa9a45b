/*
 * Lists RAR archives by overriding getType. Each time the page becomes visible it logs a
 * statistics event, after the base class has handled action mode.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.Statistics;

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
            // Logged only when the page becomes visible, after super has ended any action mode.
            Statistics.onEvent(this.mActivity, "RAR分类");
        } else {
            Log.d(TAG, "invisiable");
        }
    }
}
