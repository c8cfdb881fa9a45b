/*
 * Callback that reports whether a web page finished loading or failed.
 */
package com.pritevik.navi.keyguard.details.assist;

public interface WebPageCallback {
	void onPageLoaded();
	
	void onPageError(String description);
}
