/*
 * Declares a single no-argument callback, perform, that returns nothing.
 */
package com.pritevik.navi.keyguard.appdownload.statistics;

public interface StatisticsCallback {
	void perform();
}
