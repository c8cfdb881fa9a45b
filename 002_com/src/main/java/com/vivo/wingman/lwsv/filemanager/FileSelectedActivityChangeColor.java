/*
 * Variant of the file picker whose head bar and status bar follow the app bar color.
 * setStatusBarColor computes that color and applies it to mHeadOperationBarView and, on API 21 and
 * later, to the window. It needs the bar built by the parent onCreate, so it must be called after
 * that.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class FileSelectedActivityChangeColor extends FileSelectedActivity {
    private static final String TAG = "FileManager_FileSelectedActivityForChangeColor";

    public void setStatusBarColor() {
        int statusBarColor = getAppBarColor();
        Log.d(TAG, "statusBarColor: " + statusBarColor);

        setHeadOperationBarViewColor(statusBarColor);
        setStatusBarColorForUI(statusBarColor);
    }

    private void setStatusBarColorForUI(int statusBarColor) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 21) {
            Window window = getWindow();
            // When the status and navigation bars would both be black, the window stops drawing
            // its own system bar backgrounds; otherwise it draws them so that the color set next
            // is shown.
            if (statusBarColor == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(statusBarColor);
        }
    }

    private void setHeadOperationBarViewColor(int statusBarColor) {
        mHeadOperationBarView.setBackgroundColor(statusBarColor);
    }

    /**
     * Starts from the business or default resource color, but when ChameleonColorManager reports
     * that colors change, its A1 app bar color replaces either one.
     */
    private int getAppBarColor() {
        int statusBarColor = 0;
        if (Util.isBusinessVersion()) {
            statusBarColor = getResources().getColor(R.color.private_business_light_gray);
        } else {
            statusBarColor = getResources().getColor(R.color.gn_action_bar_background_color);
        }

        if(ChameleonColorManager.isNeedChangeColor()){
            statusBarColor = ChameleonColorManager.getAppbarColor_A1();
        }
        return statusBarColor;
    }
}
