package com.quatalio.app.android.timelyInfo.filemanager;

import android.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.quatalio.app.android.timelyInfo.utils.LogUtil;

/**
 * Base fragment giving host activities no-op hooks for the menu key, action-mode exit and the
 * Amigo options menu. Subclasses override only what they need.
 */
public class AmigoFragment extends Fragment {

    private static final String TAG = "FileManager_AmigoFragment";

    /**
     * Called when the menu key is pressed.
     *
     * @return true if the key was handled
     */
    public boolean onMenuKeyDown() {
        LogUtil.i(TAG, "onMenuKeyDown.");
        // By default the menu key is reported as not handled.
        return false;
    }

    /**
     * Update UI after exiting actionmode
     */
    public void refreshUIAfterExitActionMode() {}

    /**
     *
     * Amigo OptionsMenu override methods
     *
     */
    public  void onCreateAmigoOptionsMenu(Menu menu) {
        LogUtil.i(TAG, "onCreateAmigoOptionsMenu.");
    }

    public void onPrepareAmigoOptionsMenu(Menu menu) {
        LogUtil.i(TAG, "onPrepareAmigoOptionsMenu.");
    }

    public void onAmigoOptionsItemSelected(MenuItem item) {
        LogUtil.i(TAG, "onAmigoOptionsItemSelected.");
    }
}
