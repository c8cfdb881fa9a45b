/*
 * Declares a broadcast receiver whose onReceive leaves every delivered intent unhandled.
 */
package com.i;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver6 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
