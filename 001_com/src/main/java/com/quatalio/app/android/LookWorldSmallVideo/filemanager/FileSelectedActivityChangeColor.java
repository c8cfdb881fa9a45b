/*
 * Works out one app bar colour and applies it to the head operation bar and, on Lollipop and
 * later, the window status bar. setStatusBarColor() is the entry point and relies on
 * mHeadOperationBarView already existing, so it must be called after
 * FileSelectedActivity.onCreate.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.quatalio.app.android.LookWorldSmallVideo.R;

public class FileSelectedActivityChangeColor extends FileSelectedActivity {
    private static final String TAG = "FileManager_FileSelectedActivityForChangeColor";

    /**
     * The base colour comes from the business or the default resource. When ChameleonColorManager
     * says recolouring is needed, its app bar colour replaces either one.
     */
    private int getAppBarColor() {
        int color;
        if (Util.isBusinessVersion()) {
            color = getResources().getColor(R.color.private_business_light_gray);
        } else {
            color = getResources().getColor(R.color.gn_action_bar_background_color);
        }
        if (ChameleonColorManager.isNeedChangeColor()) {
            color = ChameleonColorManager.getAppbarColor_A1();
        }

        return color;
    }
    private void setHeadOperationBarViewColor(int color) {
        super.mHeadOperationBarView.setBackgroundColor(color);
    }

    private void setStatusBarColorForUI(int color) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            // With an opaque black status colour and an opaque black navigation bar, the flag is
            // cleared and the system bars keep their default drawing. Otherwise the flag is added,
            // which setStatusBarColor needs in order to take effect.
            if(color == 0xff000000 && window.getNavigationBarColor() == 0xff000000){
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }else{
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(color);
        }
    }

    public void setStatusBarColor() {
        int statusBarColor = getAppBarColor();
        Log.d(TAG, "statusBarColor: " + statusBarColor);
        setHeadOperationBarViewColor(statusBarColor);
        setStatusBarColorForUI(statusBarColor);
    }

}
