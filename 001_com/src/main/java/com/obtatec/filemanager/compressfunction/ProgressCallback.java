package com.obtatec.filemanager.compressfunction;

/**
 * ZipCompress passes an "n/total" file count as describe.
 */
public interface ProgressCallback {
    /** @param percent: (0.0 ~ 1.0); describe: message to display describe*/
	public void setPercentDone(float percent, String describe);
}
