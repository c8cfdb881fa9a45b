/*
 * Shares wallpaper images or web pages through the Tencent QQ SDK. share creates the Tencent
 * instance and starts a worker thread. That thread's task builds the request Bundle and posts it
 * back to the UI thread for the SDK call. The tasks read tencent from this handler, so it must be
 * set before they start, and share does this. SDK results arrive through onActivityResult and the
 * one uiListener, which forwards them to the ShareListener and to the UI callback.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.pritevik.navi.keyguard.socialize.ErrorMsg;
import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QzoneShareHandler extends ShareBase {

	Tencent tencent;
	/**
	 * Shared by every request from this handler: the publish and shareToQQ tasks and
	 * Tencent.onActivityResultData all report here.
	 */
	IUiListener uiListener = new IUiListener() {
		
		@Override
		public void onError(UiError e) {
			if(e != null)
				DebugLogUtil.d("share", String.format("msg : %s, detail : %s", e.errorMessage, e.errorDetail));
			else
				Log.e("share", "onError(UiError e) e== null");
			
			// The listener hears about an error only when the SDK supplies a UiError, while
			// onFinish below runs in every case.
			if(listener != null && e != null) {
				listener.onShareError(shareData.getShareId(), new ErrorMsg(e.errorCode, String.format("msg : %s, detail : %s", e.errorMessage, e.errorDetail)));
			}
			
			if(e != null) {
				// Only error code -15 shows the SDK's own message as a toast; other errors are
				// logged and reported without one.
				if(e.errorCode == -15) {
					showToast(e.errorMessage);
				}
			}
			
			onFinish();
		}
		
		@Override
		public void onComplete(Object response) {
			if(listener != null) {
				// Success means the response text is exactly {"ret":0}; any other payload, even
				// one with extra fields, is reported as not successful.
				boolean isSuccess = "{\"ret\":0}".equals(response.toString());
				listener.onShareComplete(shareData.getShareId(), isSuccess);
				showToast(R.string.share_code_success);
			}
		}
		
		@Override
		public void onCancel() {
			if(listener != null) {
				listener.onShareStart(shareData.getShareId());
			}
		}
	};
	
	private void shareWebPage(Activity activity, ShareDataWrapper shareData) {
		Runnable runnable = new QzoneShareWebPageTask(this, activity, shareData);
		Thread thread = new Thread(runnable, "QZoneShare");
		thread.start();
	}
	
	private void shareImage(Activity activity, ShareDataWrapper shareData) {
		Runnable runnable = new QzoneShareImageTask(this, activity, shareData);
		Thread thread = new Thread(runnable, "QZoneShare");
		thread.start();
	}
	
	@Override
	public void share(Activity activity) {
		// A new Tencent instance is created on each share, before the worker thread starts, so the
		// tasks never read an unset tencent.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
		ShareDataWrapper shareData = getShareData();
		// Share types other than Image and WebPage start no thread and do nothing.
		switch (shareData.getShareType()) {
		case Image:
			shareImage(activity, shareData);
			break;
		case WebPage:
			shareWebPage(activity, shareData);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Only request codes 10103 and 10104 are routed to the SDK with uiListener; all others
		// stop after the base call.
		case 10103:
		case 10104:
			Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
			break;

		default:
			break;
		}
	}
	
	public QzoneShareHandler(ShareDataWrapper shareData) {
		super(shareData);
	}
}
