package com.pritevik.navi.keyguard.instantapp.callback;

import android.content.Context;

public interface ContextProvider {

    Context getContext();
}
