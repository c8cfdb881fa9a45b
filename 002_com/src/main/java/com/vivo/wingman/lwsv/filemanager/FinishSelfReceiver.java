/*
 * A broadcast receiver tied to one activity. On any broadcast it receives it finishes that
 * activity, whatever the action; the action is only logged.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FinishSelfReceiver extends BroadcastReceiver {
    private static final String TAG = "FileManager_FinishSelfReceiver";
    private Activity mActivity = null;
    public FinishSelfReceiver(Activity hostActivity) {
        mActivity = hostActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:" + intent.getAction());
        mActivity.finish();
    }

}
