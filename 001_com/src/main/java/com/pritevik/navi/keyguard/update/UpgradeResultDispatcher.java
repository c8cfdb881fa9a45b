/*
 * Turns result broadcasts into UpgradeCallback calls on the main thread. notifyUpgradeCheckResult
 * runs on UpgradeCheckManager's worker, drops a negative or missing code, and posts the rest to a
 * main-looper Handler. There, code 300 hands the attached NewVersionInfo to every callback, and
 * other codes go through dispatchUpgradeResult to the matching callback method.
 */
package com.pritevik.navi.keyguard.update;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.navi.keyguard.update.UpgradeCheckManager.UpgradeCallback;
import com.pritevik.storylocker.debug.DebugLogUtil;

import java.io.Serializable;
import java.util.List;

public class UpgradeResultDispatcher {

	private Handler handler = null;
	
	public UpgradeResultDispatcher() {
		// Bound to the main looper, so every callback runs on the UI thread, whichever thread
		// calls notifyUpgradeCheckResult.
		handler = new Handler(Looper.getMainLooper());
	}
	
	public void notifyUpgradeCheckResult(Intent intent, List<UpgradeCheckManager.UpgradeCallback> callbacks) {
		int upgradeResult = intent.getIntExtra("upgrade_result", -1);
		DebugLogUtil.d("ApkUpgradeManager", "notifyUpgradeCheckResult upgradeResult=" + upgradeResult);
		// A -1 from a missing extra, or any other negative code, produces no callback.
		if (upgradeResult < 0) {
			return;
		}
			
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (callbacks != null && callbacks.size() > 0) {
					// 300: new version info is attached to the intent
					if (upgradeResult == 300) {
						Serializable serializableExtra = intent.getSerializableExtra("version_info");
						NewVersionInfo info = null;

						// A missing or wrongly typed extra leaves info null, and then no callback
						// is called.
						if (serializableExtra instanceof NewVersionInfo) {
							info = (NewVersionInfo) serializableExtra;
						}
						DebugLogUtil.d("ApkUpgradeManager", "notifyUpgradeCheckResult NewVersionInfo " + (info != null));
						if (info != null) {
							for (UpgradeCallback callback : callbacks) {
								dispatchVersionInfo(callback, info);
							}
						}
					} else {
						for (UpgradeCallback callback : callbacks) {
							dispatchUpgradeResult(callback, upgradeResult);
						}
					}
				}
			}
		});
	}

	private void dispatchVersionInfo(UpgradeCallback callback, NewVersionInfo info) {
		if (callback == null) {
			return;
		}
		callback.onNewVersionFound(info);		
	}
	
	/**
	 * Unlisted codes, such as 300 or 202, are ignored. Example: 212 from sendDownloadStart becomes
	 * onDownloadStateChanged(201).
	 */
	private void dispatchUpgradeResult(UpgradeCallback callback, int upgradeResult) {
		if (callback == null) {
			return;
		}
		// maps broadcast result codes to callback states
		switch (upgradeResult) {
		case 201:
			callback.onCheckFailed();
			break;
		case 230:
			callback.onUpgradeStart();
			break;
		case 231:
			callback.onInstallStart();
			break;
		case 203:
			callback.onCheckStateChanged(101);
			break;
		case 204:
			callback.onCheckStateChanged(103);
			break;
		case 205:
			callback.onCheckStateChanged(104);
			break;
		case 206:
			callback.onCheckStateChanged(106);
			break;
		case 210:
			callback.onInstallFinished();
			break;
		case 211:
			callback.onDownloadStateChanged(209);
			break;
		case 212:
			callback.onDownloadStateChanged(201);
			break;
		case 213:
			callback.onDownloadStateChanged(202);
			break;
		case 214:
			callback.onDownloadStateChanged(203);
			break;
		default:
			break;
		}		
	}

}
