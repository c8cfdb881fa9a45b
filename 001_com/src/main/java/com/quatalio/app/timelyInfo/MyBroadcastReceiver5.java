/*
 * Broadcast receiver whose onReceive ignores both arguments and returns immediately.
 */
package com.quatalio.app.timelyInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver5 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
