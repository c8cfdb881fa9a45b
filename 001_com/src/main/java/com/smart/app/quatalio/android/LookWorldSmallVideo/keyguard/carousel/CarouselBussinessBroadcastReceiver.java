/*
 * Forwards every broadcast it receives, whatever its action or extras, to the CarouselManager
 * singleton's onBusinessBroadcast, logging each arrival first.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevik.storylocker.debug.DebugLogUtil;

import carousel.CarouselManager;

public class CarouselBussinessBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogUtil.d("CarouselBussinessBroadcastReceiver", "onReceive");
        CarouselManager.getInstance().onBusinessBroadcast();
    }
}
