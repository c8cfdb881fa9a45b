/*
 * Handles broadcasts from the update notification. It reads a click type and a NewVersionInfo from
 * the intent and forwards the matching action to the KeyguardUpdateManager singleton. A missing
 * click type reads as -1 and, like any unlisted code, does nothing.
 */
package com.pritevik.navi.keyguard.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritevik.navi.keyguard.entity.NewVersionInfo;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.smart.system.keyguard.R;
import com.evbeto.appupgrade.sdk.IDownloadManager;

public class UpdateNotifictionClickReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyguardUpdateManager manager = KeyguardUpdateManager.getInstance(context.getApplicationContext());
    	IDownloadManager downloadManager = manager.getDownloadManager();
		// The version info is null if the extra is absent, and it is passed on unchanged to the
		// restart, install and dialog actions.
		NewVersionInfo info = (NewVersionInfo) intent.getSerializableExtra("noti_version");
    	int clickType = intent.getIntExtra("noti_click_type", -1);
		DebugLogUtil.d("UpdateNotifictionClickReceiver", "test NotiClickReceiver onReceive clickType：" + clickType + "---mDownloadManager:" + downloadManager);
		switch (clickType) {
		case 1:
			manager.downloadApkWhenClickNotificationOnlyWifi();
			break;
		case 7:
			manager.pauseDownload();
			break;
		case 2:
			// Pausing needs the SDK download manager. If none exists yet, the click is ignored and
			// the notification text stays as it was.
			if(downloadManager != null) {
				downloadManager.pause();
				manager.updateNotificationText(R.string.notification_pause, 3, info);
			}
			break;
		case 3:
			manager.restartDownload(info);
			break;
		case 8:
			manager.downloadApkWhenClickNotificationOnlyWifiInterrupted();
			break;
		case 12:
			manager.installDownloadedApk(info);
			// After the install starts, an analytics event is logged with code 2050003.
			HKAgent.onCommonEvent(context, 2050003);
			break;
		case 9:
			manager.downloadApkWhenClickNotificationOnlyWifiPaused();
			break;
		case 5:
			manager.showUpgradeDialog(info, true, false);
			break;
		case 10:
			manager.checkNewVersionManually();
			break;
		default:
			break;
		}
	}

}
