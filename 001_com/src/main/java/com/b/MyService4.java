/*
 * Service with no behaviour of its own whose onBind returns null, so a bind request gets no
 * interface back.
 */
package com.b;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class MyService4 extends Service {

    public MyService4() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
