package com.pritevik.storylocker.network;

import android.content.Context;

public interface NetworkChangeListener {
    void onNetworkStateChange(Context context, boolean flag) ;
}
