/*
 * Reads a STATE value stored as an ordinal int in the private "status_preferences" file. It can
 * also register a listener for changes to that file. Callers in the same package use
 * getWorkingStatus to read and setChangeListener to be told when the value is rewritten.
 */
package com.obrario.lookworldsmallvideo.keyguard.umeng;

import android.content.Context;
import android.content.SharedPreferences;

class UmengStatusHelper {

    static final String STATUS_KEY_WORKING = "status_key_working";
    private static final String PREFERENCE_NAME = "status_preferences";

    enum STATE {
        INIT,
        WAITING,
        WORKING,
        DONE,
        ERROR;
    }

    static STATE getWorkingStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key falls back to INIT's ordinal, 0. A stored number outside 0..4 makes the
        // values() lookup throw.
        int ordinal = prefs.getInt(STATUS_KEY_WORKING, STATE.INIT.ordinal());
        return STATE.values()[ordinal];
    }

    static void setChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener){
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }
}
