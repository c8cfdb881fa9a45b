/*
 * Sets up the file manager screen on top of BaseActivity and picks one of two tab themes. The
 * choice is made after BaseActivity's own onCreate has run.
 */
package com.quatalio.app.android.LookWorldSmallVideo.filemanager;

import android.os.Bundle;
import android.util.Log;

import com.quatalio.app.android.LookWorldSmallVideo.R;
import com.quatalio.app.android.LookWorldSmallVideo.splash.BaseActivity;

public class FileManagerActivity extends BaseActivity {

    private static final String TAG = "FileManager_FileManagerActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate.");

        super.onCreate(savedInstanceState);
        // Business builds get the business tab style; every other build gets the light one.
        if (Util.isBusinessVersion()) {
            setTheme(R.style.GnTabBusinessStyle);
        } else {
            setTheme(R.style.GnTabLightStyle);
        }
    }
}
