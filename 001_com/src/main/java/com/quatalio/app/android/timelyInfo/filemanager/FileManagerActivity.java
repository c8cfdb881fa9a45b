/*
 * Activity whose onCreate, after the base class setup, applies the business tab theme when
 * Util.isBusinessVersion() is true and the light tab theme otherwise.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.os.Bundle;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.splash.BaseActivity;

public class FileManagerActivity extends BaseActivity {
    private static final String TAG = "FileManager_FileManagerActivity";
    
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
