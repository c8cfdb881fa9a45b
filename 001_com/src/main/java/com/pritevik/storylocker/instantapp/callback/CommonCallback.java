/*
 * Callback whose one method receives a context and a boolean flag.
 */
package com.pritevik.storylocker.instantapp.callback;

import android.content.Context;

public interface CommonCallback {

    void downloadEngine(Context context, boolean b);
}
