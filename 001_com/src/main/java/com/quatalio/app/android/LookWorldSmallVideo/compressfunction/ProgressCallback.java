/*
 * Receives a progress fraction from 0 to 1 and a position label like "2/5".
 */
package com.quatalio.app.android.LookWorldSmallVideo.compressfunction;

public interface ProgressCallback {
	void setPercentDone(float percent, String progressCount);
}
