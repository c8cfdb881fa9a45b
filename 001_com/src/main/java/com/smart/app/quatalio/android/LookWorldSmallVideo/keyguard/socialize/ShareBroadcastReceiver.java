/*
 * Handles share result broadcasts by action. On completion it may call runLockByOtherApp and then
 * runs ShareManager's after-share step for the current params' type. An error with id 2 shows a
 * toast, and a cancel is only logged. Every broadcast, matched or not, ends with
 * ShareManager.clearState, so the current params must be read before that call, as the handlers
 * here do.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.socialize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.KeyguardViewHostManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardToast;
import com.smart.system.keyguard.R;

import share.ShareManager;

import logging.Logger;

public class ShareBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	final String action = intent.getAction();
    	Logger.d("share", "ShareBroadcastReceiver  action = " + action);
    	boolean isBackApp;
        // share_id is -1 when absent; only onShareError reads it.
        int id = intent.getIntExtra("share_id", -1);
        
        if (action.equals("com.pritevik.keyguard.SHARE_COMPLETE")) {
        	isBackApp = intent.getBooleanExtra("back_app", false);
        	onShareComplete(context, id, isBackApp);
        } else if (action.equals("com.pritevik.keyguard.SHARE_CANCEL")) {
        	onShareCancel();
        } else if (action.equals("com.pritevik.keyguard.SHARE_ERROR")) {
        	onShareError(context, id);
        }
        ShareManager.clearState(context);
    }
        
    private void onShareComplete(Context context, int id, boolean backApp) {
        Logger.d("share", String.format("MyShareListener onComplete backApp[%s]", backApp));
		// runLockByOtherApp is called only when the sender set back_app true and the current share
		// is an Image.
		if(backApp){
			if(ShareManager.getCurrentParams().getShareType() == ShareType.Image){
				KeyguardViewHostManager.getInstance().runLockByOtherApp();
			}
		}
		
		// The same current params pick the after-share step and supply its content; other types
		// get no follow-up.
		switch (ShareManager.getCurrentParams().getShareType()) {
		case Image:
			ShareManager.afterImageShare(context, ShareManager.getCurrentParams().getShareContent());
			break;
		case WebPage:
			ShareManager.afterWebPageShare(context, ShareManager.getCurrentParams().getShareContent());
			break;
		default:
			break;
		}
    }
    
    private void onShareError(Context context, int id) {
    	Logger.d("share", "MyShareListener shareError");
    	// Only id 2 produces a toast; other error ids are just logged.
    	if (id == 2) {
			KeyguardToast.show(context, R.string.share_code_error);
		}
    }
    
    private void onShareCancel() {
    	Logger.d("share", "MyShareListener shareCancel");
    }
    
}
