/*
 * Reads the working status from a private preference file and registers change listeners on that
 * file, for use by UmengCheckStatusService.
 */
package com.pritevik.navi.keyguard.umeng;

import android.content.Context;
import android.content.SharedPreferences;

class UmengStatusHelper {

    static final String STATUS_KEY_WORKING = "status_key_working";

    private static final String PREFERENCE_NAME = "status_preferences";

    /**
     * An unset key falls back to INIT's ordinal, 0. A stored value outside 0 to 4 makes the array
     * index throw.
     */
    static STATE getWorkingStatus(Context context) {
        int stateValue = getSharedPreference(context).getInt(STATUS_KEY_WORKING,
                STATE.INIT.ordinal());
        return STATE.values()[stateValue];
    }

    private static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    static void setChangeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener changeListener) {
        getSharedPreference(context).registerOnSharedPreferenceChangeListener(changeListener);
    }

    static enum STATE {
        INIT, WAITING, WORKING, DONE, ERROR,
    }
}
