/*
 * Callback that WebPositionHelper fires once a saved scroll position above zero is ready.
 */
package com.pritevik.navi.keyguard.details.assist;

public interface PagePositionListener {
	void onPositionReady();
}
