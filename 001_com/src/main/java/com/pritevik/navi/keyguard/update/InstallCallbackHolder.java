/*
 * Abstract SDK install callback that carries a tagged value plus an install path. The path starts
 * empty rather than null, and setInstallPath stores whatever it is given.
 */
package com.pritevik.navi.keyguard.update;

import com.evbeto.appupgrade.sdk.logic.InstallManager;

abstract class InstallCallbackHolder extends TaggedHolder implements InstallManager.InstallCallBack {

	private String installPath = "";
	
	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}
	
	public String getInstallPath() {
		return installPath;
	}
}
