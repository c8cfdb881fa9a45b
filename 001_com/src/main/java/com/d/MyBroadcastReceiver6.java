/*
 * Defines a broadcast receiver whose onReceive body is empty, so each broadcast delivered to it is
 * ignored.
 */
package com.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver6 extends BroadcastReceiver{

    public MyBroadcastReceiver6() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
