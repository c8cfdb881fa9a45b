package com.quatalio.android.LookWorldShortVideo.infostream.common.event;

import android.content.Context;

public interface NetworkChangeListener {

    void onNetworkStateChange(Context context, boolean isAvailable);
}
