package com.pritevik.navi.keyguard.appdownload;

/**
 * Single no-argument hook; implementers re-read whatever state they display.
 */
public interface DownloadRefreshCallback {
	public void refresh();
}
