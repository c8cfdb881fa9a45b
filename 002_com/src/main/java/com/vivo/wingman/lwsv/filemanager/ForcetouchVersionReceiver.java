/*
 * A broadcast receiver that logs the action of each intent it receives and does nothing else with
 * it.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ForcetouchVersionReceiver extends BroadcastReceiver {
    private final static String TAG = "FileManager_ForcetouchVersionReceiver";
    private static final String LAUNCHE_RPRESSURESENSOR_VERSION = "1.3";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent.getAction());
    }
}
