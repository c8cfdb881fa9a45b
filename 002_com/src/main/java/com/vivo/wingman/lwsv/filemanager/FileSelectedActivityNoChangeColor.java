/*
 * Variant of the file picker that opts out of ChameleonColorManager color changes and uses a fixed
 * action bar color. onCreate registers the activity before super.onCreate, then paints the head
 * bar and its top view once the parent has built mHeadOperationBarView. onDestroy unregisters
 * before the parent teardown.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.os.Bundle;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.ReflectionUtils;

public class FileSelectedActivityNoChangeColor extends FileSelectedActivity {
    private static final String TAG = "FileManager_FileSelectedActivityNoChangeColor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        final String chameleonPath = "amigoui.changecolors.ChameleonColorManager";
        // The method is first looked up by name, so registerNoChangeColor is called only where the
        // color manager class provides it.
        boolean isExist = ReflectionUtils.isMethodExist(chameleonPath,
                "registerNoChangeColor");
        if (isExist) {
            ChameleonColorManager.getInstance().registerNoChangeColor(this);
        }

        super.onCreate(savedInstanceState);
        // This must come after super.onCreate, which creates mHeadOperationBarView; before that
        // call the field is still null.
        int statusBarColor = getAppBarColor();
        Log.d(TAG, "statusBarColor: " + statusBarColor);
        setHeadOperationBarViewColor(statusBarColor);
    }

    private int getAppBarColor() {
        return getResources().getColor(R.color.private_actionbar_color);
    }

    private void setHeadOperationBarViewColor(int statusBarColor) {
        mHeadOperationBarView.setBackgroundColor(statusBarColor);
        mHeadOperationBarView.setTopViewColor(getResources().getColorStateList(R.color.file_selected_no_changecolor_headoperationview_select_all));
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        final String chameleonPath = "amigoui.changecolors.ChameleonColorManager";
        boolean isExist = ReflectionUtils.isMethodExist(chameleonPath,
                "unregisterNoChangeColor");
        if (isExist) {
            ChameleonColorManager.getInstance().unregisterNoChangeColor(this);
        }
        super.onDestroy();
    }
}
