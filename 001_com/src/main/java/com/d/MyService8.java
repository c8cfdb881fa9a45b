/*
 * Defines a Service whose onBind returns null, so a client that binds gets no IBinder.
 */
package com.d;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class MyService8 extends Service {
    public MyService8() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
