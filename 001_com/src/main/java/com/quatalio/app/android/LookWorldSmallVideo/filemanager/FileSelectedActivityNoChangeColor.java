/*
 * Variant of the file picker that opts out of Chameleon recolouring and uses the fixed private
 * action bar colour. It registers with ChameleonColorManager before super.onCreate and unregisters
 * in onDestroy before super.onDestroy. Each call first checks by reflection that the method
 * exists.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import amigoui.changecolors.ChameleonColorManager;

import android.os.Bundle;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.R;
import com.quatalio.app.android.LookWorldSmallVideo.utils.ReflectionUtils;

public class FileSelectedActivityNoChangeColor extends FileSelectedActivity {
    private static final String TAG = "FileManager_FileSelectedActivityNoChangeColor";

    private int getAppBarColor() {
        return getResources().getColor(R.color.private_actionbar_color);
    }
    /**
     * Besides the background, the head bar's top view gets its own colour state list from
     * resources.
     */
    private void setHeadOperationBarViewColor(int color){
        super.mHeadOperationBarView.setBackgroundColor(color);

        //"全选"变灰
        super.mHeadOperationBarView.setTopViewColor(getResources().getColorStateList(R.color.file_selected_no_changecolor_headoperationview_select_all));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The reflection check skips registration when the installed ChameleonColorManager has no
        // such method. Registering before super.onCreate puts it in place before the layout is
        // built.
        if(ReflectionUtils.isMethodExist("amigoui.changecolors.ChameleonColorManager",
                "registerNoChangeColor")){
            ChameleonColorManager.getInstance().registerNoChangeColor(this);
        }
        super.onCreate(savedInstanceState);
        // The colour is applied only after super.onCreate, because mHeadOperationBarView is
        // created there.
        int statusBarColor = getAppBarColor();
        Log.d(TAG, "statusBarColor: " + statusBarColor);
        setHeadOperationBarViewColor(statusBarColor);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The same existence check guards the matching unregister call.
        if (ReflectionUtils.isMethodExist("amigoui.changecolors.ChameleonColorManager", "unregisterNoChangeColor")) {
            ChameleonColorManager.getInstance().unregisterNoChangeColor(this);
        }
        super.onDestroy();
    }
}
