/*
 * A file picker whose head bar and, on API 21 and later, status bar share one app bar colour. That
 * colour is ChameleonColorManager's A1 app bar colour when the manager reports that colours should
 * change; otherwise it is a fixed resource that depends on whether this is the business version.
 * setStatusBarColor uses the head bar built in the parent's onCreate, so it must be called after
 * that.
 */
package com.obtatec.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class FileSelectedActivityChangeColor extends FileSelectedActivity{

	private static final String TAG = "FileManager_FileSelectedActivityForChangeColor";

	 
    private int getAppBarColor() {
    	int normalColor = 0 ;
    	if (Util.isBusinessVersion()) {
    		normalColor = getResources().getColor(R.color.private_business_light_gray);
    	}
    	else {
    		normalColor = getResources().getColor(R.color.gn_action_bar_background_color);
    	}
    	return ChameleonColorManager.isNeedChangeColor() ? ChameleonColorManager.getAppbarColor_A1() : normalColor;
    }
    
    private void setHeadOperationBarViewColor(int color) {
        super.mHeadOperationBarView.setBackgroundColor(color);
    }

    private void setStatusBarColorForUI(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // When both the status and the navigation bar would be black, the window stops drawing
            // system bar backgrounds; otherwise it draws them, which setStatusBarColor needs in
            // order to take effect.
            if (color == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(color);
        }
    }
    
    public void setStatusBarColor() {
        final int StatusBarColor = getAppBarColor();
        Log.d(TAG, "statusBarColor: " + StatusBarColor);
        setHeadOperationBarViewColor(StatusBarColor);
        setStatusBarColorForUI(StatusBarColor);
    }
}
