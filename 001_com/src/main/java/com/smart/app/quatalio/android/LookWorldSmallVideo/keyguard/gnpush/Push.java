/*
 * Registers the device with PushAgent when no registration id is available. It also receives
 * broadcasts for the push-arrived action and passes their JSON extra to PushManager on a
 * TaskExecutor task instead of inside onReceive. The PushManager listener callbacks are empty, so
 * the outcome of handling a push is not acted on here.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.gnpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.push.PushManager;
import com.smart.system.sdk.push.PushAgent;

import s0.Logger;

import u2.TaskExecutor;

public class Push {
	/**
	 * Static cache; once it holds a non-empty id, registerPushRid returns without touching
	 * PushAgent.
	 */
	private static String rid;

	public static String readRid(Context context) {
		return PushAgent.readRid(context);
	}

	public static void registerPushRid(Context context) {
		// Reads the stored id first and calls PushAgent.register only if it is still empty.
		if (TextUtils.isEmpty(rid)) {
			rid = readRid(context);
			Logger.d("Keyguard_Push", String.format("registerPushRid readRid rid : %s", rid));
			if (TextUtils.isEmpty(rid)) {
				registerPush(context);
			}
		}
	}

	private static void registerPush(Context context) {
		PushAgent.register(context);
	}

	public static class PushArrivedReceiver extends BroadcastReceiver {
		/**
		 * One shared instance, so every registerReceiver call registers the same object.
		 */
		private static PushArrivedReceiver instance = new PushArrivedReceiver();

		public static void registerReceiver(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.pritevik.keyguard_ActionPushArrived");
			try {
				// Any registration exception is only logged, leaving no receiver for the action.
				context.registerReceiver(instance, filter);
			} catch (Exception e) {
				Logger.d("Keyguard_Push", "register receiver failed");
			}
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			DebugLogUtil.d("Keyguard_Push", "---onReceive---->" + action);

			// The action is checked again, so broadcasts for any other action are ignored.
			if ("com.pritevik.keyguard_ActionPushArrived".equals(action)) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						handlePushIntent(context, intent);
					}
				}, null);
			}
		}

		private void handlePushIntent(Context context, Intent intent) {
			Logger.d("Keyguard_Push", "Action_PushInfo 2");
			String json = intent.getStringExtra("extra_json");
			DebugLogUtil.d("Keyguard_Push", "---onReceive---->" + json);
			// A broadcast without the "extra_json" extra is dropped.
			if (json != null) {
				PushManager.getInstance().handlePushInfo(context, json, new PushManager.OnPushHandleListener() {
					@Override
					public void before() {

					}

					@Override
					public void end(long wallpaperId, boolean done) {

					}

					@Override
					public void end(boolean success) {

					}
				});
			}
		}
	}
}
