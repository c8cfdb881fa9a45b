/*
 * Declares a broadcast receiver whose onReceive ignores every delivered intent and does nothing.
 */
package com.i;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @desc 广播接收器
 */
public class MyBroadcastReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
