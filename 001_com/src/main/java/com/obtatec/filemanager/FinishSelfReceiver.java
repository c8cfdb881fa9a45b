/*
 * Finishes the activity given at construction whenever a broadcast reaches it; the intent's action
 * is only logged, so which broadcasts arrive depends on how the receiver is registered.
 */
package com.obtatec.filemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FinishSelfReceiver extends BroadcastReceiver {
    private static final String TAG = "FileManager_FinishSelfReceiver";
    
    private Activity mActivity;
    
    public FinishSelfReceiver(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:" + intent.getAction());
        mActivity.finish();

    }

}
