/*
 * Holds one URL parsed from a test config entry.
 */
package com.pritevik.navi.keyguard.webviewtest;

public class WebViewItem {
	public String url;

}
