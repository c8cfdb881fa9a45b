/*
 * Runs the file manager's main screen: after the base class's creation, it applies the business
 * theme when Util reports the business version and the light theme otherwise.
 */
package com.obtatec.filemanager;

import android.os.Bundle;
import android.util.Log;

import com.obtatec.filemanager.splash.BaseActivity;

public class FileManagerActivity extends BaseActivity {
    private static final String TAG = "FileManager_" + FileManagerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        if (Util.isBusinessVersion()) {
            setTheme(R.style.GnTabBusinessStyle);
        } else {
            setTheme(R.style.GnTabLightStyle);
        }
    }

}
