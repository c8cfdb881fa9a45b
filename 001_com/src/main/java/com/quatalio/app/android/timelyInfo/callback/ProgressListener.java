/*
 * Callback contract for copying or moving one file, reporting start, size progress, completion or
 * an error code with a message, each with a caller-supplied object.
 */
package com.quatalio.app.android.timelyInfo.callback;

public interface ProgressListener {
	public void onStart(String srcFilePath, String destFilePath,
			boolean moveFile, Object object);

	public void onProgress(String srcFilePath, String destFilePath,
			boolean moveFile, long pTotalSize, long pProgressSize, Object object);

	public void onCompleted(String srcFilePath, String destFilePath,
			boolean moveFile, Object object);

	public void onError(String srcFilePath, String destFilePath,
			boolean moveFile, int errid, String errmsg, Object object);
}
