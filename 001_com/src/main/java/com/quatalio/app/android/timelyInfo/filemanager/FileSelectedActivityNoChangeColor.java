/*
 * Subclass of FileSelectedActivity that opts out of ChameleonColorManager recoloring for its
 * lifetime and paints the header bar with a fixed action bar color plus a color list for
 * select-all.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.utils.ReflectionUtils;

public class FileSelectedActivityNoChangeColor extends FileSelectedActivity {

    private static final String TAG = "FileManager_FileSelectedActivityNoChangeColor";

    private int getAppBarColor() {
        return getResources().getColor(R.color.private_actionbar_color);
    }

    private void setHeadOperationBarViewColor(int statusBarColor) {
        super.mHeadOperationBarView.setBackgroundColor(statusBarColor);
        ColorStateList colorLists = getResources().getColorStateList(R.color.file_selected_no_changecolor_headoperationview_select_all);
        super.mHeadOperationBarView.setTopViewColor(colorLists);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Registration runs before super.onCreate, and only when reflection finds
        // registerNoChangeColor on ChameleonColorManager, so a library without that method is
        // skipped.
        if (ReflectionUtils.isMethodExist("amigoui.changecolors.ChameleonColorManager",
                "registerNoChangeColor")) {
            ChameleonColorManager.getInstance().registerNoChangeColor(this);
        }
        super.onCreate(savedInstanceState);

        // Coloring must follow super.onCreate, because the header bar is created there; before it
        // mHeadOperationBarView is null.
        int statusBarColor = getAppBarColor();
        Log.d(TAG, "statusBarColor: " + statusBarColor);
        setHeadOperationBarViewColor(statusBarColor);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Unregisters under the same reflection guard and before super.onDestroy, matching the
        // registration in onCreate.
        if (ReflectionUtils.isMethodExist("amigoui.changecolors.ChameleonColorManager",
                "unregisterNoChangeColor")) {
            ChameleonColorManager.getInstance().unregisterNoChangeColor(this);
        }

        super.onDestroy();
    }
}
