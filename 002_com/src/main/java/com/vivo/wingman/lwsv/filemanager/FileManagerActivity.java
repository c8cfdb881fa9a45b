/*
 * Activity shell that, after the base onCreate, picks the business or light tab theme according to
 * Util.isBusinessVersion and adds no views or state of its own.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.os.Bundle;
import android.util.Log;

import com.baidu.wingman.lwsv.ad.splash.BaseActivity;

public class FileManagerActivity extends BaseActivity {
    private static final String TAG = "FileManager_FileManagerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate.");
        super.onCreate(savedInstanceState);

        if (Util.isBusinessVersion()) {
            this.setTheme(R.style.GnTabBusinessStyle);
        } else {
            this.setTheme(R.style.GnTabLightStyle);
        }
    }
}
