/*
 * A file picker that opts out of ChameleonColorManager recolouring and keeps a fixed action bar
 * colour on its head bar, plus a colour state list on the bar's top view. It registers before
 * super.onCreate and unregisters before super.onDestroy. A reflection check guards each call, and
 * the call is made only when the named method exists in the installed library.
 */
package com.obtatec.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.os.Bundle;
import android.util.Log;

import com.obtatec.filemanager.utils.ReflectionUtils;

public class FileSelectedActivityNoChangeColor extends FileSelectedActivity {

	private static final String TAG = "FileManager_" + FileSelectedActivityNoChangeColor.class.getSimpleName();

	private int getAppBarColor () {
		return getResources().getColor(R.color.private_actionbar_color);
	}

	private void setHeadOperationBarViewColor(int color) {
		super.mHeadOperationBarView.setBackgroundColor(color);
		 
		super.mHeadOperationBarView.setTopViewColor(getResources().getColorStateList( R.color.file_selected_no_changecolor_headoperationview_select_all));
    }
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate");
		// When the library has no registerNoChangeColor, registration is skipped and the activity
		// still starts.
		boolean retval = ReflectionUtils.isMethodExist("amigoui.changecolors.ChameleonColorManager", "registerNoChangeColor");
		if (retval) {
			ChameleonColorManager.getInstance().registerNoChangeColor(this);	
		}
		
        super.onCreate(savedInstanceState);
        
        // The colour is applied only after super.onCreate, because the head bar view is created
        // there.
        final int StatusBarColor = getAppBarColor();
        Log.d(TAG, "statusBarColor: " + StatusBarColor);
        setHeadOperationBarViewColor(StatusBarColor);
	}
 
    @Override
	protected void onDestroy() {
    	Log.d(TAG, "onDestroy");
		boolean retval = ReflectionUtils.isMethodExist("amigoui.changecolors.ChameleonColorManager", "unregisterNoChangeColor");
		if (retval) {
			ChameleonColorManager.getInstance().unregisterNoChangeColor(this);	
		}
	
		super.onDestroy();
	}
	
}
