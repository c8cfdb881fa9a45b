/*
 * No-op implementation of every UpgradeCallback method, so a listener can extend it and override
 * only the events it needs.
 */
package com.pritevik.navi.keyguard.update;

import com.pritevik.navi.keyguard.entity.NewVersionInfo;

public class UpgradeCallbackAdapter implements UpgradeCheckManager.UpgradeCallback {

	
	@Override
	public void onCheckStateChanged(int state) {

	}

	@Override
	public void onNewVersionFound(NewVersionInfo versionInfo) {

	}

	@Override
	public void onCheckFailed() {

	}

	@Override
	public void onDownloadStateChanged(int state) {

	}

	@Override
	public void onInstallStart() {

	}

	@Override
	public void onInstallFinished() {

	}

	@Override
	public void onUpgradeStart() {

	}

}
