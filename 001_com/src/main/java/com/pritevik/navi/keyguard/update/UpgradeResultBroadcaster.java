/*
 * Static senders for upgrade result broadcasts. Each one sends the ACTION_CHECK_RESULT action with
 * an upgrade_result code, which UpgradeCheckManager's receiver passes on to
 * UpgradeResultDispatcher. Code 300 carries a NewVersionInfo under version_info, and the
 * dispatcher maps the other codes to callback methods.
 */
package com.pritevik.navi.keyguard.update;

import android.content.Context;
import android.content.Intent;

import com.pritevik.navi.keyguard.entity.NewVersionInfo;

public class UpgradeResultBroadcaster {

	/**
	 * 发送版本检测结果
	 * 
	 * @param context
	 * @param info
	 */
	public static void sendCheckResult(Context context, NewVersionInfo info) {
		sendNewVersionInfo(context, info);

	}

	/**
	 * 发送升级动作结果
	 * 
	 * @param context
	 * @param result
	 */
	public static void sendUpgradeResult(Context context, int result) {
		sendBroadcastCode(context, result);
	}

	public static void sendDownloadFailed(Context context) {
		sendBroadcastCode(context, 213);
	}

	public static void sendDownloadCancel(Context context) {
		sendBroadcastCode(context, 214);
	}

	public static void sendInstallFinished(Context context) {
		sendBroadcastCode(context, 210);
	}

	public static void sendInstallStart(Context context) {
		sendBroadcastCode(context, 231);
	}

	public static void sendUpgradeStart(Context context) {
		sendBroadcastCode(context, 230);
	}

	public static void sendCheckFailed(Context context) {
		sendBroadcastCode(context, 201);
	}

	public static void sendDownloadProgress(Context context) {
		sendBroadcastCode(context, 211);
	}

	public static void sendDownloadStart(Context context) {
		sendBroadcastCode(context, 212);
	}

	/**
	 * A null context or the code -1 sends nothing; -1 is also what the dispatcher reads when the
	 * extra is missing.
	 */
	private static void sendBroadcastCode(Context context, int result) {
		if (context == null) {
			return;
		}
		if (result == -1) {
			return;
		}
		Intent intent = createCheckResultIntent(result);
		context.sendBroadcast(intent);
	}
	/**
	 * 发送与新版本升级映射的结果编码
	 * @param context 应用环境
	 * @param checkCode 新版本升级返回的结果代码
	 */
	public static void sendMappedUpgradeCode(Context context, int checkCode) {
		// Example: 2001 maps to 204, which the dispatcher turns into onCheckStateChanged(103).
		sendBroadcastCode(context, mapUpgradeCode(checkCode));
	}
	
	private static void sendNewVersionInfo(Context context, NewVersionInfo info) {
		if (context == null) {
			return;
		}

		Intent intent = createCheckResultIntent(300);
		intent.putExtra("version_info", info);
		context.sendBroadcast(intent);
	}
	
	/**
	 * The action string has to stay equal to UpgradeCheckManager's ACTION_CHECK_RESULT, or the
	 * receiver will not get the results.
	 */
	private static Intent createCheckResultIntent(int result) {
		Intent intent = new Intent("com.pritevik.keyguard.upgrade_ACTION_CHECK_RESULT");
		intent.putExtra("upgrade_result", result);

		return intent;
	}

	/**
	 * Maps 1001, 2001 and 2002 to 203, 204 and 205. Any other code, including 0, falls back to
	 * 206.
	 */
	public static int mapUpgradeCode(int code) {
		int result = 206;
		switch(code) {
			case 1001:
				result = 203;
				break;
				
			case 2001:
				result = 204;
				break;	
				
			case 2002:
				result = 205;
				break;	
		}
		return result;
	}
	
}
