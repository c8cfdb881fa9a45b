/*
 * Base Fragment that supplies Amigo-style menu hooks whose defaults only log, for subclasses to
 * override as needed; onMenuKeyDown returns false unless overridden.
 */
package com.obtatec.filemanager;

import android.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.obtatec.filemanager.utils.LogUtil;

public class AmigoFragment extends Fragment {
    
    private static final String TAG = "FileManager_AmigoFragment";

    public boolean onMenuKeyDown(){
        LogUtil.i(TAG, "onMenuKeyDown.");
        return false;
    }

    public void onCreateAmigoOptionsMenu(Menu menu){
        LogUtil.i(TAG, "onCreateAmigoOptionsMenu.");
    }

    public void onPrepareAmigoOptionsMenu(Menu menu){
        LogUtil.i(TAG, "onPrepareAmigoOptionsMenu.");
    }

    public void onAmigoOptionsItemSelected(MenuItem item){
        LogUtil.i(TAG, "onAmigoOptionsItemSelected.");
    }

    /**
     * Empty by default: nothing is done after action mode ends unless a subclass overrides it.
     */
    public void refreshUIAfterExitActionMode() {
    }
}
