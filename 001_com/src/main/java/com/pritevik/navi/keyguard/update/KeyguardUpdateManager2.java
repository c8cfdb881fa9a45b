/*
 * Hands a downloaded update to an install route and reports whether that kind of install is
 * supported. Whether a KeyguardViewHostManager instance exists picks the route. With it,
 * PackageAddManager runs or reports its post-install task. Without it, RomCrossActivityManager is
 * notified and UpgradePrefs answers the support question. installApk stores the upgrade info in
 * UpgradePrefs and only then triggers that notification step.
 */
package com.pritevik.navi.keyguard.update;

import android.content.Context;

import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.PackageAddManager;
import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.navi.keyguard.settings2.UpgradePrefs;
import com.pritevik.storylocker.debug.DebugLogUtil;

/**
 * 用于发送安装通知
 */
public class KeyguardUpdateManager2 {
	
	private static KeyguardUpdateManager2 instance = null;
	private Context context = null;
	private boolean supportInstall = false;
	

	/**
	 * Lazy singleton: the context passed on the first call is kept for its lifetime, and contexts
	 * passed on later calls are ignored.
	 */
	public static KeyguardUpdateManager2 getInstance(Context context) {
		if(instance == null) {
			instance = new KeyguardUpdateManager2(context);
		}
		return instance;
	}
	private KeyguardUpdateManager2(Context context) {
		this.context = context;
	}
	
	/**
	 * Caches only a positive answer. Once UpgradePrefs reports true it is never queried again,
	 * while a false result is read again on every call.
	 */
	private boolean checkSupportInstall() {
		if (!supportInstall) {
			supportInstall = UpgradePrefs.isInstallStorylockerApkSupported(context);
		} else {
			return supportInstall;
		}
		return supportInstall;
	}
	
	/** 安装第二步 */
	private void notifyInstallApk() {
		if (KeyguardViewHostManager.getInstance() != null) {
			PackageAddManager.runPostInstallTask();
		} else {
			RomCrossActivityManager.getInstance().notifyInstallApk(context);
		}
	}
	
	/**  安装第一步 */
	public void installApk(String downloadPath, String versionName, String downloadUrl) {
		UpgradePrefs.saveUpgradeInfo(context, downloadPath, versionName, downloadUrl);
		notifyInstallApk();
	}
	
	public boolean isSupportInstallStoryLockerApkOnSystemUI() {
		// This branch overwrites the cached flag with PackageAddManager's answer, so the flag can
		// go from true back to false.
		if (KeyguardViewHostManager.getInstance() != null) {
			supportInstall = PackageAddManager.hasPostInstallTask();
		} else {
			checkSupportInstall();
		}
		
		DebugLogUtil.d("KeyguardUpdateManager", String.format("isSupportInstallStoryLockerApkOnSystemUI = %s", supportInstall));
		return supportInstall;
	}
}
