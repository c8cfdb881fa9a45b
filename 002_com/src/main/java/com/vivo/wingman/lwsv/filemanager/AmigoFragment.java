package com.vivo.wingman.lwsv.filemanager;

import android.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.oppo.wingman.lwsv.ad.utils.LogUtil;

/**
 *
 * Additional methods about android.app.Fragment
 */
public class AmigoFragment extends Fragment {

    private static final String TAG = "FileManager_AmigoFragment";

    /**
     * These hooks do nothing by default except log; subclasses override them.
     */
    public void onCreateAmigoOptionsMenu(Menu menu) {
        LogUtil.i(TAG, "onCreateAmigoOptionsMenu.");
    }

    public void onPrepareAmigoOptionsMenu(Menu menu) {
        LogUtil.i(TAG, "onPrepareAmigoOptionsMenu.");
    }

    public void onAmigoOptionsItemSelected(MenuItem item) {
        LogUtil.i(TAG, "onAmigoOptionsItemSelected.");
    }

    /** @return intercept the key or not */
    public boolean onMenuKeyDown() {
        LogUtil.i(TAG, "onMenuKeyDown.");
        // Returning false by default means the menu key is not intercepted.
        return false;
    }

    /**
     * Called after exiting ActionMode; subclasses refresh their UI here.
     */
    public void refreshUIAfterExitActionMode(){

    }
}
