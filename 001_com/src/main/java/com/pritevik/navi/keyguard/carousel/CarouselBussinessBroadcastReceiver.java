/*
 * Forwards the carousel business-time alarm broadcast to the CarouselBussinessManager singleton,
 * which decides whether to notify its callback.
 */
package com.pritevik.navi.keyguard.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 运营时间到了 需要通知到轮播模块中
 *
 */
public class CarouselBussinessBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLogUtil.d("CarouselBussinessBroadcastReceiver", "onReceive");
		CarouselBussinessManager.getInstance().onBussinessTime();
	}

}
