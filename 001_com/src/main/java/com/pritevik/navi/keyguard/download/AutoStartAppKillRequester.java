/*
 * Fetches the auto-start app kill settings from the server when the stored server and local
 * versions disagree, then saves them, loads them into Config and starts or stops the matching
 * watchers. requestAutoStartAppKill is the only public entry: it checks network access, then
 * needRequestFromNet, then requests, saves and applies. Both versions are written last, so any
 * exception before that point leaves them unchanged and the next call requests again.
 */
package com.pritevik.navi.keyguard.download;

import android.content.Context;

import com.pritevik.navi.keyguard.appmanage.AutoStartAppKillManager;
import com.pritevik.storylocker.config.Config;
import com.pritevik.storylocker.config.ServerSettingsPreference;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.InternetManager;
import com.pritevik.storylocker.network.entity.AutoStartAppKillResponseData;

/**
 * Only one instance exists, and it keeps the Context from the first getInstance call; Context
 * arguments on later calls are ignored.
 */
class AutoStartAppKillRequester {

	private static final String TAG = "RequestAutoStartAppKill";

	private Context context;

	// 单例
	private static volatile AutoStartAppKillRequester instance;
	
	private AutoStartAppKillRequester(Context context) {
		this.context = context;
	}
	
	/**
	 * Double-checked locking: the volatile field lets the unlocked null check see a fully built
	 * instance, and the second check inside the lock stops two racing threads from each creating
	 * one.
	 */
	public static AutoStartAppKillRequester getInstance(Context context) {
		if (null == instance) {
			synchronized (AutoStartAppKillRequester.class) {
				if (null == instance) {
					instance = new AutoStartAppKillRequester(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 保存列表配置
	 * @param data
	 */
	private void saveServerSettings(AutoStartAppKillResponseData data) {
		// Persists all six server values, while applyConfig loads the same values into Config, so
		// a new field has to be handled in both places.
		ServerSettingsPreference.setScreenOffAutoStartKillBlackListStr(context, data.getScreenOffBlacklistStr());
		ServerSettingsPreference.setUnlockAutoStartKillBlackListStr(context, data.getUnlockBlacklistStr());
		ServerSettingsPreference.setProcessChangeKillBlackListStr(context, data.getProcessChangeBlacklistStr());
		ServerSettingsPreference.setScreenOffAutoStartKillDelayTimesStr(context, data.getScreenOffDelayTimesStr());
		ServerSettingsPreference.setUnlockAutoStartKillDelayTimesStr(context, data.getUnlockDelayTimesStr());
		ServerSettingsPreference.setProcessChangeKillMinInterval(context, data.getProcessChangeMinInterval());
	}

	/**
	 * A stored -1 in either version means no fetch has completed, which forces a request;
	 * otherwise a request is made only when the two differ, e.g. server 7 and local 5 gives true,
	 * and 7 and 7 gives false.
	 */
	private boolean needRequestFromNet() {
		long serverVersion = AppMultiProcessPreferenceBase.getAutoStartAppKillServerVersion(context);
		long localVersion = AppMultiProcessPreferenceBase.getAutoStartAppKillLocalVersion(context);
		DebugLogUtil.d(TAG, String.format("--needRequestFromNet--,serverVersion=%d,localVersion=%d",serverVersion,localVersion));
		return (-1 == serverVersion
				|| -1 == localVersion
				|| serverVersion != localVersion);
	}
	public void requestAutoStartAppKill() {
		// permission | keyguard enabled | network available
		int scene = 0x01
				| 0x02
				| 0x10;
		// 0x01 | 0x02 | 0x10 is 0x13: permission, keyguard enabled and network available, checked
		// in that order, with no Wi-Fi requirement.
		if (!NetAccessUtils.checkAccess(context, scene)) {
			DebugLogUtil.d(TAG, "request abort, because of accessToNetwork.");
			return;
		}
		
		if (!needRequestFromNet()) {
			DebugLogUtil.d(TAG, "needRequestFromNet is false, return.");
			return;
		}
		
		try {
			// Any exception from the request, saving or applying is printed and swallowed, and the
			// version writes below are skipped with it.
			AutoStartAppKillResponseData responseData = InternetManager.getInstance(context).getAutoStartAppKillList();
			// 保存列表信息的相关配置
			saveServerSettings(responseData);
			
			applyConfig(responseData);
			
			// Setting both versions to the response version makes needRequestFromNet return false
			// on later calls while the stored values stay equal.
			AppMultiProcessPreferenceBase
					.setAutoStartAppKillServerVersion(context, responseData.getRequestVersion());
			AppMultiProcessPreferenceBase
					.setAutoStartAppKillLocalVersion(context, responseData.getRequestVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Each emptiness check runs after the matching Config setter call, and its result decides
	 * whether the related watcher is registered or released.
	 */
	private void applyConfig(AutoStartAppKillResponseData responseData) {
		String screenOffBlacklistStr = responseData.getScreenOffBlacklistStr();
		Config.setScreenOffAutoStartKillBlackListStr(screenOffBlacklistStr);
		
		String unlockBlacklistStr = responseData.getUnlockBlacklistStr();
		Config.setUnlockAutoStartKillBlackListStr(unlockBlacklistStr);
		
		String processChangeBlacklistStr = responseData.getProcessChangeBlacklistStr();
		Config.setProcessChangeKillBlackListStr(processChangeBlacklistStr);
		
		if (Config.getProcessChangeKillBlackListFromCache(context).isEmpty()) {
			// 黑名单为空，停止轮询
			AutoStartAppKillManager.getInstance(context).releaseProcessObserver();
		} else {
			// 开启轮询
			AutoStartAppKillManager.getInstance(context).registerProcessObserver();
		}

		// Only the process-change blacklist and the unlock delay times toggle a watcher; the
		// screen-off values and the minimum interval are only stored.
		String screenOffDelayTimesStr = responseData.getScreenOffDelayTimesStr();
		Config.setScreenOffAutoStartKillDelayTimesStr(screenOffDelayTimesStr);
		
		String unlockDelayTimesStr = responseData.getUnlockDelayTimesStr();
		Config.setUnlockAutoStartKillDelayTimesStr(unlockDelayTimesStr);
		
		if (Config.getUnlockAutoStartKillDelayTimesFromCache(context).isEmpty()) {
			// 延迟时间为空，注销广播监听
			AutoStartAppKillManager.getInstance(context).unregisterUnlockReceiver();
		} else {
			// 注册广播监听
			AutoStartAppKillManager.getInstance(context).registerUnlockReceiver();
		}
		
		int processChangeMinInterval = responseData.getProcessChangeMinInterval();
		Config.setProcessChangeKillMinInterval(processChangeMinInterval);
		
	}
}
