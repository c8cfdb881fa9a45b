/*
 * Subclass of FileSelectedActivity that colors the header bar and the status bar with one app bar
 * color. setStatusBarColor reads that color, paints mHeadOperationBarView with it and applies it
 * to the window. It must run after onCreate has built the header bar, or the field is still null.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class FileSelectedActivityChangeColor extends FileSelectedActivity {

    private static final String TAG = "FileManager_FileSelectedActivityForChangeColor";

    /**
     * Starts from the business or the standard resource color; when ChameleonColorManager reports
     * that colors should change, its A1 app bar color replaces it.
     */
    private int getAppBarColor() {
        int colorId = 0;
        if (Util.isBusinessVersion())
            colorId = R.color.private_business_light_gray;
        else
            colorId = R.color.gn_action_bar_background_color;

        int color = getResources().getColor(colorId);
        boolean isChameleonEnable = ChameleonColorManager.isNeedChangeColor();
        if (isChameleonEnable) {
            color = ChameleonColorManager.getAppbarColor_A1();
        }
        return color;
    }

    private void setHeadOperationBarViewColor(int color) {
        super.mHeadOperationBarView.setBackgroundColor(color);
    }

    private void setStatusBarColorForUI(int statusBarColor) {
        // Window status bar color calls need API 21 or later; on older releases only the header
        // bar gets the color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window mywindow = this.getWindow();
            // 0xff000000 is opaque black: when both the status and navigation bars are opaque
            // black the window stops drawing system bar backgrounds, otherwise it draws them so
            // setStatusBarColor takes effect.
            if (statusBarColor == 0xff000000  // 黑色
                    && mywindow.getNavigationBarColor() == 0xff000000)  { // 导航栏也是黑色
                mywindow.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                mywindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            mywindow.setStatusBarColor(statusBarColor);
        }
    }

    public void setStatusBarColor() {
        int statusBarColor = getAppBarColor();
        Log.d(TAG, "statusBarColor: " + statusBarColor);
        setHeadOperationBarViewColor(statusBarColor);
        setStatusBarColorForUI(statusBarColor);
    }
}
