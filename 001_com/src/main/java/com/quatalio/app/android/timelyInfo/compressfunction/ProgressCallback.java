/*
 * Receives a completion fraction from 0 to 1 and a count label.
 */
package com.quatalio.app.android.timelyInfo.compressfunction;

public interface ProgressCallback {
	public void setPercentDone(float percent, String countInfo);
}
