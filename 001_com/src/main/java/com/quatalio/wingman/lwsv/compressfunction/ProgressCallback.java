/*
 * Receives progress as a float plus a counter string such as "2/5".
 */
package com.quatalio.wingman.lwsv.compressfunction;

public interface ProgressCallback {
	public void setPercentDone(float percentDone,String progressCount);
}
