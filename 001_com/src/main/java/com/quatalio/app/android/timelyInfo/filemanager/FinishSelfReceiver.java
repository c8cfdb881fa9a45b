/*
 * Finishes the activity given to its constructor whenever a broadcast reaches it; the action is
 * only logged, so which broadcasts cause this depends only on how the receiver is registered.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Broadcast receiver that finishes the given activity when it receives a broadcast.
 */
public class FinishSelfReceiver extends BroadcastReceiver {
    private static final String TAG = "FileManager_FinishSelfReceiver";
    private Activity mActivity = null;

    public FinishSelfReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:" + intent.getAction());
        mActivity.finish();
    }
}
