package com.pritevik.storylocker.network;

import android.content.Context;

/** Told by {@link NetworkChangeManager} when the network comes or goes. */
public interface NetworkChangeListener {
    void onNetworkStateChange(Context context, boolean hasNetwork);
}
