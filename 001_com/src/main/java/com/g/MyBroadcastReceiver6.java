/*
 * Receives broadcasts and ignores them, because onReceive returns without reading its arguments.
 */
package com.g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver6 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
