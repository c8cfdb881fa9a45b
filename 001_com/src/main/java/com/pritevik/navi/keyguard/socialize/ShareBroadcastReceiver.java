/*
 * Receives the share-result broadcasts and unregisters itself through ShareHelper after handling
 * each one. For a completed share it reads ShareHelper's share option: image shares go to
 * reportShareResult and web-page shares to reportShareEvent. An image share that reports a return
 * to the app also asks the keyguard host to lock. Cancel only logs, and an error shows a toast
 * only for share id 2.
 */
package com.pritevik.navi.keyguard.socialize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;

public class ShareBroadcastReceiver extends BroadcastReceiver {

    public ShareBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DebugLogUtil.d("share", "ShareBroadcastReceiver  action = " + action);
		// Defaults to -1 when the extra is missing, which never matches the id that triggers the
		// error toast.
		int shareId = intent.getIntExtra("share_id", -1);
		if (action.equals("com.pritevik.keyguard.SHARE_COMPLETE")) {
			boolean backApp = intent.getBooleanExtra("back_app", false);
			handleShareComplete(context, shareId, backApp);
		} else if (action.equals("com.pritevik.keyguard.SHARE_CANCEL")) {
			handleShareCancel();
		} else if (action.equals("com.pritevik.keyguard.SHARE_ERROR")) {
			handleShareError(context, shareId);
		}
		// Runs after any of the three actions or an unrecognised one, so a single broadcast ends
		// this receiver's registration.
		ShareHelper.unregisterReceiver(context);
	}

	private void handleShareComplete(Context context, int shareId, boolean backApp) {
		DebugLogUtil.d("share", String.format("MyShareListener onComplete backApp[%s]", backApp));
		if (backApp && ShareHelper.getShareOption().getShareType() == ShareType.Image) {
             KeyguardViewHostManager.getInstance().lockKeyguardByOtherAppRunnable();
		}
		switch (ShareHelper.getShareOption().getShareType()) {
		case Image: {
			ShareHelper.reportShareResult(context, ShareHelper.getShareOption().getShareTo());
			break;
		}
		case WebPage: {
			ShareHelper.reportShareEvent(context, ShareHelper.getShareOption().getShareTo());
			break;
		}
		}
	}

	private void handleShareCancel() {
		DebugLogUtil.d("share", "MyShareListener shareCancel");
	}

	private void handleShareError(Context context, int shareId) {
		DebugLogUtil.d("share", "MyShareListener shareError");
		if (shareId == 2) {
			KeyguardToast.show(context, R.string.share_code_error);
		}
	}
}
