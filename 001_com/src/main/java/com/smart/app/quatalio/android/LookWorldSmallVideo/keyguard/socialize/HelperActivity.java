/*
 * Hosts one share operation. onCreate reads a serialized ShareContent and a channel number from
 * the intent and wraps the content in ShareParams with the ShareManager config. It then registers
 * a receiver for a finish broadcast and picks a ShareHandler subclass by channel number. The
 * handler receives a finish callback, the ShareManager and this activity, and activity results and
 * new intents are forwarded to it. The activity finishes on missing content, an unknown channel,
 * any activity result, the finish broadcast or the handler's callback; onDestroy unregisters the
 * receiver and releases the handler.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.smart.system.keyguard.R;

import share.ShareManager;
import share.ShareParams;

import sharehandler.AltShareHandler;
import sharehandler.ChannelShareHandler;
import sharehandler.DefaultShareHandler;
import sharehandler.ExtraShareHandler;
import sharehandler.ShareHandler;

import logging.Logger;

public class HelperActivity extends Activity implements IWeiboHandler.Response {
	
	public interface FinishCallback {
		void onShareFinished();
	}
	
	private ShareHandler shareHandler;
	private FinishReceiver finishReceiver;
	

	
	/**
	 * Given to every handler in dispatchShare so the handler can close this activity when its
	 * share is done.
	 */
	private FinishCallback finishCallback = new FinishCallback() {
		
		@Override
		public void onShareFinished() {
			Logger.d("share", "activiyCallback finish");
			HelperActivity.this.finish();
		}
	};
	
	/**
	 * Channels 0 to 3 map to the Default, Channel, Alt and Extra handlers. Any other number,
	 * including the -1 onCreate uses when share_to is missing, finishes the activity and leaves
	 * shareHandler null, so the forwarding methods skip it.
	 */
	private void dispatchShare(ShareParams params, int channelType) {
		switch (channelType) {
		case 0:
			shareHandler = new DefaultShareHandler(params);
			break;
		case 1:
			shareHandler = new ChannelShareHandler(params);
			break;
		case 2:
			shareHandler = new AltShareHandler(params);
			break;
		case 3:
			shareHandler =  new ExtraShareHandler(params);
			break;
		default:
			finish();
			return;
		}
		shareHandler.setFinishCallback(finishCallback);
		shareHandler.setShareManager(ShareManager.getShareManager(getApplicationContext()));
		shareHandler.bindActivity(this);
	}
	
	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize.FINISH_ACTIVITY".equals(intent.getAction())) {
				Logger.d("share", "Receive FINISH_ACTIVITY_ACTION");
				finish();
			}
		}
	}
	
	/**
	 * An existing receiver object is reused but registered again on each call. The context passed
	 * here must also be passed to unregisterFinishReceiver; onCreate and onDestroy both use the
	 * application context.
	 */
	public void registerReceiver(Context context) {
		Logger.d("share", "HelperActivity registerReceiver");
		if (finishReceiver == null) {
			finishReceiver = new FinishReceiver();
		}
		IntentFilter intentFilter = new IntentFilter("com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize.FINISH_ACTIVITY");
		context.registerReceiver(finishReceiver, intentFilter);
	}
	
	public void unregisterFinishReceiver(Context context) {
		Logger.d("share", "HelperActivity unRegisterReceiver");
		if (finishReceiver != null) {
			context.unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareHandler != null) {
			shareHandler.handleActivityResult(requestCode, resultCode, data);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("share", "onCreate");
		
		Intent intent = getIntent();
		
		ShareContent content = (ShareContent) intent.getSerializableExtra("share_content");
		// This return comes before the receiver is registered, so onDestroy finds finishReceiver
		// null and skips unregistering.
		if (content == null) {
			Logger.d("share", "onCreate shareContent == null");
			finish();
			return;
		}
		ShareParams params = new ShareParams(content);
		Logger.d("share", params.toString());
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.lwsv_share_load); 
		
		int channelType = intent.getIntExtra("share_to", -1);
		// Registering before dispatchShare puts the receiver in place before any handler starts
		// its work.
		registerReceiver(getApplicationContext());
		params.setConfig(ShareManager.getConfig());
		
		dispatchShare(params, channelType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFinishReceiver(getApplicationContext());
		if (shareHandler != null) {
			shareHandler.release();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (shareHandler != null) {
			shareHandler.handleNewIntent(this, intent);
		}
	}
}
