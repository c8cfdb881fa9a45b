/*
 * Hosts one share operation. onCreate reads a ShareContent and a target code from the starting
 * intent, wraps the content together with the screenshot bitmap that ShareHelper holds, picks a
 * ShareBase handler for the target and starts it. The handler field is shared by the later
 * callbacks: onActivityResult, onNewIntent and the Weibo onResponse each forward to it when it
 * exists, and onActivityResult then closes the activity. A receiver registered on the application
 * context finishes the activity when a FINISH_ACTIVITY broadcast arrives. onDestroy unregisters
 * that receiver and asks the handler to recycle its bitmaps.
 */
package com.pritevik.navi.keyguard.socialize;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.pritevik.navi.keyguard.socialize.qq.QqShareHandler;
import com.pritevik.navi.keyguard.socialize.qq.QzoneShareHandler;
import com.pritevik.navi.keyguard.socialize.qq.ShareBase;
import com.pritevik.navi.keyguard.socialize.qq.WeiboShare;
import com.pritevik.navi.keyguard.socialize.qq.WeiboShareHandler;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.smart.system.keyguard.R;

public class HelperActivity extends Activity implements IWeiboHandler.Response {
	/**
	 * Stays null until startShare picks a known target, so each forwarding callback checks it
	 * first.
	 */
	private ShareBase handler;

	public interface ShareUiCallback {
		void showToast(String msg);

		void showToast(int strId);

		void onFinish();
	}

	private ShareFinishReceiver receiver;

	/**
	 * Handed to each handler so that it can show toasts on the application context and close this
	 * activity when it is done.
	 */
	private ShareUiCallback uiCallback = new ShareUiCallback() {

		public void showToast(String msg) {
			KeyguardToast.show(getApplicationContext(), msg);
		}

		public void showToast(int strId) {
			KeyguardToast.show(getApplicationContext(), strId);
		}

		public void onFinish() {
			DebugLogUtil.d("share", "activiyCallback finish");
			finish();
		}
	};

	/**
	 * Target codes as ShareHelper sends them: 0 QQ, 1 Qzone, 2 Weibo (WeiboShare), 3 WeChat and
	 * Moments (WeiboShareHandler, the WeChat SDK). Any other value, including -1 when "share_to"
	 * is missing, finishes without sharing.
	 */
	private void startShare(ShareDataWrapper wrapperData, int shareTo) {
		switch (shareTo) {
			case 0:
				handler = new QqShareHandler(wrapperData);
				break;
			case 1:
				handler = new QzoneShareHandler(wrapperData);
				break;
			case 2:
				handler = new WeiboShare(wrapperData);
				break;
			case 3:
				handler = new WeiboShareHandler(wrapperData);
				break;
			default:
				finish();
				return;
		}
		// The callback and listener are attached before share runs, so the handler has both in
		// place from its first step.
		handler.setUiCallback(uiCallback);
		handler.setListener(ShareHelper.getShareListener(getApplicationContext()));
		handler.share(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (handler != null) {
			handler.onActivityResult(requestCode, resultCode, data);
		}
		// The activity closes after any activity result, whether or not a handler was created.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLogUtil.d("share", "onCreate");

		ShareContent shareContent = (ShareContent) getIntent().getSerializableExtra("share_content");
		// Without share content there is nothing to share, so the activity closes before any
		// layout or receiver is set up.
		if (shareContent == null) {
			DebugLogUtil.d("share", "onCreate shareContent == null");
			finish();
			return;
		}
		ShareDataWrapper wrapperData = new ShareDataWrapper(shareContent);

		DebugLogUtil.d("share", wrapperData.toString());

		// The Android framework rejects requestWindowFeature once content has been set, so this
		// call must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.share_load);

		int shareTo = getIntent().getIntExtra("share_to", -1);

		// Registered before startShare so that a finish broadcast sent while the share is running
		// still closes this activity.
		registerReceiver(getApplicationContext());

		// The screenshot is stored in the wrapper before a handler is built, so every handler
		// finds it there.
		wrapperData.setWebpaperScreenshot(ShareHelper.getShareBitmap());

		startShare(wrapperData, shareTo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterShareReceiver(getApplicationContext());
		if (handler != null) {
			handler.recycleBitmaps();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (handler != null) {
			handler.onWeiboResponse(this, intent);
		}
	}

	public void onResponse(BaseResponse baseResp) {
		if (handler != null) {
			handler.onResponse(baseResp);
		}
	}

	public void registerReceiver(Context context) {
		DebugLogUtil.d("share", "HelperActivity registerReceiver");
		// The same receiver instance is reused when present; it is registered on the application
		// context, so it must also be unregistered on that context.
		if (receiver == null) {
			receiver = new ShareFinishReceiver();
		}
		IntentFilter intentFilter = new IntentFilter("com.pritevik.navi.keyguard.socialize.FINISH_ACTIVITY");
		context.registerReceiver(receiver, intentFilter);
	}

	public void unregisterShareReceiver(Context context) {
		DebugLogUtil.d("share", "HelperActivity unRegisterReceiver");
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Clearing the field makes any later call skip the unregister step.
			receiver = null;
		}
	}

	private class ShareFinishReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.pritevik.navi.keyguard.socialize.FINISH_ACTIVITY".equals(action)) {
				DebugLogUtil.d("share", "Receive FINISH_ACTIVITY_ACTION");
				finish();
			}
		}

	}

}
