/*
 * Defines a Service whose onBind returns null, so a client that binds gets no IBinder.
 */
package com.e;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class MyService3 extends Service {
    public MyService3() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
