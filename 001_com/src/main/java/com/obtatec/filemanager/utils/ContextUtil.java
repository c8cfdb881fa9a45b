/*
 * Reports whether an activity can still be used: false once it is destroyed or finishing, true
 * otherwise. The rejected case is logged.
 */
package com.obtatec.filemanager.utils;

import amigoui.app.AmigoActivity;

import android.util.Log;

public class ContextUtil {
    private static final String TAG = "FileManager_ContextUtil";

    /**
     * activity检查
     * @param activity
     * @return
     */
    public static boolean isValidContext(final AmigoActivity activity) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.d(TAG, "activity isDestroyed or isFinishing.");
            return false;
        }
        return true;
    }




}
